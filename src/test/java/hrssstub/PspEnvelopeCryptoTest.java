package hrssstub;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.neusoft.hrssapp.util.SigEncUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The PSP envelope's crypto round trip between the app's SigEncUtil profile and the server stand-in:
 * key exchange (RSA body, plain reply), then a mode-2 call (DES body, DES reply with that key).
 */
public class PspEnvelopeCryptoTest {
	private HrssServer server;
	private PublicKey serverKey;

	@Before
	public void start() throws Exception {
		server = new HrssServer(0);
		server.start();
		// The path is relative, so the test must run from the directory that holds assets/.
		try (InputStream in = new FileInputStream("assets/" + SigEncUtil.crt_file_path)) {
			serverKey = CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey();
		}
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void keyExchangeThenDesCall() throws Exception {
		byte[] des = SigEncUtil.getDESKey();
		String key64 = Base64.encodeToString(des, Base64.NO_WRAP);

		// Mode 1 is needed here because the server holds no session key yet. The des argument is
		// null because post() uses it only outside mode 1.
		JSONObject reply = post("9001010001", "1", "x",
				new JSONObject().put("secretkey", key64).put("machineid", ""), null);
		JSONObject pilot = reply.getJSONObject("psppilot");
		assertEquals("900000", pilot.getString("statuscode"));
		assertEquals("0", pilot.getString("bodyencryptedflag"));
		String keyid = reply.getJSONObject("pspbody").getJSONObject("data").getString("secretkeyid");
		// The key the server stored under the returned id must equal, byte for byte, the key that
		// was sent.
		assertEquals(key64, Base64.encodeToString(server.state().sessionKey(keyid), Base64.NO_WRAP));

		// a mode-2 call: the same key exchange again, body and reply DES-encrypted with the session key
		reply = post("9001010001", "2", keyid, new JSONObject().put("secretkey", key64).put("machineid", "m"), des);
		pilot = reply.getJSONObject("psppilot");
		assertEquals("900000", pilot.getString("statuscode"));
		assertEquals("1", pilot.getString("bodyencryptedflag"));
		assertEquals("2", pilot.getString("encryptkeymode"));
		String enc = reply.getJSONObject("pspbody").getString("encrypteddata");
		// The reply body must decrypt with the same DES key that encrypted the request, which
		// proves the server looked it up by keyid.
		JSONObject inner = new JSONObject(new String(SigEncUtil.decryptDes(Base64.decode(enc, Base64.NO_WRAP), des), "UTF-8"));
		String second = inner.getJSONObject("data").getString("secretkeyid");
		// The second exchange adds its own session entry, which keeps the machineid sent with it.
		assertEquals("m", server.state().sessionKeys().get(second).machineid);

		// a service nobody serves yet
		reply = post("1234567890", "2", keyid, null, des);
		// An unknown serviceid still returns a parsed envelope; the failure shows only in
		// statusmessage.
		assertEquals("no such service 1234567890", reply.getJSONObject("psppilot").getString("statusmessage"));
	}

	/** Builds the envelope as util.HttpRequestService does (header RSA; body RSA in mode 1, DES in mode 2). */
	private JSONObject post(String serviceid, String mode, String keyid, JSONObject data, byte[] des) throws Exception {
		JSONObject pilot = new JSONObject().put("version", "1").put("srcsysid", "10001").put("userid", "x")
				.put("serviceid", serviceid).put("encryptkeymode", mode).put("headerencryptedflag", "1")
				.put("bodyencryptedflag", "1").put("districtid", "");
		JSONObject header = new JSONObject().put("srcsysauthtype", "1").put("usertoken", "x").put("secretkeyid", keyid)
				.put("desmsgid", "x");
		// With null data, "data" holds the string "{}", not an empty JSON object.
		String inner = new JSONObject().put("data", data == null ? "{}" : data).toString();
		// Any mode other than "1" takes the DES branch, so des must then be non-null.
		byte[] body = "1".equals(mode) ? SigEncUtil.encryptByPublicKey(utf8(inner), serverKey) : SigEncUtil.encryptDes(utf8(inner), des);
		JSONObject env = new JSONObject()
				.put("psppilot", pilot)
				.put("pspheader", new JSONObject().put("encrypteddata",
						Base64.encodeToString(SigEncUtil.encryptByPublicKey(utf8(header.toString()), serverKey), Base64.NO_WRAP)))
				.put("pspbody", new JSONObject().put("encrypteddata", Base64.encodeToString(body, Base64.NO_WRAP)));

		HttpURLConnection conn = (HttpURLConnection) new URL(server.baseUrl() + "/psp").openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(utf8(new JSONObject().put("pspenv", env).toString()));
		}
		// HTTP status is 200 even for service errors; those are reported inside the envelope.
		assertEquals(200, conn.getResponseCode());
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		try (InputStream in = conn.getInputStream()) {
			in.transferTo(text);
		}
		// The reply is wrapped the same way as the request, so the pspenv object is unwrapped
		// before it is returned.
		return new JSONObject(new String(text.toByteArray(), StandardCharsets.UTF_8)).getJSONObject("pspenv");
	}

	private static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
