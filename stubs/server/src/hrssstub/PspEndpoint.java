// Stand-in for the HRSS service platform (the app's server): the PSP envelope at /psp
// (util/HttpRequestService.sendHttpRequest and its decrypt helpers on the app side).
package hrssstub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Request: {"pspenv":{"psppilot":{..}, "pspheader":{"encrypteddata":RSA}, "pspbody":..}}. The header is
 * always RSA; the body is RSA (encryptkeymode "1"), DES with the header's secretkeyid key
 * (encryptkeymode "2") when bodyencryptedflag is "1", else plain {"data":{..}|"{}"}.
 * Reply: pilot + plain pspheader {"desmsgid"} (headerencryptedflag "0") + pspbody. Replies to mode-2
 * calls whose key is known are DES-encrypted with that key (bodyencryptedflag "1", encryptkeymode "2");
 * all others (the mode-1 key exchange included) are plain {"data":{..}}.
 */
final class PspEndpoint implements HttpHandler {
	private final HrssServer server;

	PspEndpoint(HrssServer server) {
		this.server = server;
	}

	@Override
	public void handle(HttpExchange ex) {
		try {
			JSONObject env;
			try {
				env = new JSONObject(HrssServer.readBody(ex)).getJSONObject("pspenv");
			} catch (Exception e) {
				HrssServer.send(ex, 400, "text/plain; charset=UTF-8", "not a PSP envelope: " + e.getMessage());
				return;
			}
			HrssServer.send(ex, 200, "application/json; charset=UTF-8", answer(env).toString());
		} catch (Exception e) {
			e.printStackTrace();
			try {
				HrssServer.send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e));
			} catch (Exception ignored) {
				// connection gone
			}
		} finally {
			ex.close();
		}
	}

	/** Decrypts, dispatches and builds the reply envelope ({"pspenv":..}). */
	JSONObject answer(JSONObject env) throws Exception {
		JSONObject pilot = env.optJSONObject("psppilot");
		if (pilot == null) {
			pilot = new JSONObject();
		}
		String serviceid = pilot.optString("serviceid");
		String mode = pilot.optString("encryptkeymode");

		Map<String, String> header;
		try {
			String enc = env.getJSONObject("pspheader").getString("encrypteddata");
			header = Json.stringMap(new JSONObject(Crypto.rsaDecryptText(enc, Crypto.pspKey())));
		} catch (Exception e) {
			return envelope(pilot, new LinkedHashMap<String, String>(), null,
					PspReply.fail(PspReply.BAD_REQUEST, "报文头解密失败"));
		}
		byte[] key = server.state().sessionKey(header.get("secretkeyid"));
		byte[] replyKey = "2".equals(mode) ? key : null;

		Map<String, String> data;
		try {
			data = body(env.optJSONObject("pspbody"), pilot, key);
		} catch (Exception e) {
			return envelope(pilot, header, replyKey, PspReply.fail(PspReply.KEY_INVALID, "密钥失效,请重新打开应用"));
		}

		PspReply reply;
		PspService service = server.pspService(serviceid);
		if (service == null) {
			reply = PspReply.fail(PspReply.NO_SERVICE, "no such service " + serviceid);
		} else {
			try {
				reply = service.handle(new PspRequest(pilot, header, data, key));
			} catch (Exception e) {
				e.printStackTrace();
				reply = PspReply.fail(PspReply.FAILED, "服务处理异常: " + e);
			}
		}
		System.out.println("[hrss-stub] psp " + serviceid + " -> " + reply.statuscode() + " " + reply.statusmessage());
		return envelope(pilot, header, replyKey, reply);
	}

	/** The request's body data map; throws when an encrypted body cannot be decrypted. */
	private static Map<String, String> body(JSONObject pspbody, JSONObject pilot, byte[] key) throws Exception {
		if (pspbody == null) {
			throw new IllegalArgumentException("no pspbody");
		}
		JSONObject inner;
		if ("1".equals(pilot.optString("bodyencryptedflag"))) {
			String enc = pspbody.getString("encrypteddata");
			String mode = pilot.optString("encryptkeymode");
			String text;
			if ("1".equals(mode)) {
				text = Crypto.rsaDecryptText(enc, Crypto.pspKey());
			} else if ("2".equals(mode)) {
				if (key == null) {
					throw new IllegalArgumentException("unknown secretkeyid");
				}
				text = Crypto.desDecryptText(enc, key);
			} else {
				throw new IllegalArgumentException("encryptkeymode " + mode);
			}
			inner = new JSONObject(text);
		} else {
			if (!pspbody.has("data")) {
				throw new IllegalArgumentException("no data");
			}
			inner = pspbody;
		}
		Object d = inner.opt("data");
		if (d instanceof JSONObject) {
			return Json.stringMap((JSONObject) d);
		}
		// dataMap == null on the client side: "data":"{}"
		String s = d == null ? "" : d.toString().trim();
		return s.startsWith("{") ? Json.stringMap(new JSONObject(s)) : new LinkedHashMap<String, String>();
	}

	private static JSONObject envelope(JSONObject reqPilot, Map<String, String> reqHeader, byte[] key, PspReply reply)
			throws Exception {
		JSONObject pilot = new JSONObject();
		pilot.put("version", "1");
		pilot.put("srcsysid", reqPilot.optString("srcsysid", "10001"));
		pilot.put("userid", reqPilot.optString("userid"));
		pilot.put("serviceid", reqPilot.optString("serviceid"));
		pilot.put("invokedatetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		pilot.put("headerencryptedflag", "0");
		pilot.put("statuscode", reply.statuscode());
		pilot.put("statusmessage", reply.statusmessage() == null ? "" : reply.statusmessage());
		pilot.put("districtid", reqPilot.optString("districtid"));

		JSONObject header = new JSONObject();
		String desmsgid = reply.desmsgid();
		if (desmsgid == null) {
			desmsgid = reqHeader.get("desmsgid") == null ? "" : reqHeader.get("desmsgid");
		}
		header.put("desmsgid", desmsgid);

		JSONObject inner = new JSONObject().put("data", reply.data());
		JSONObject body = new JSONObject();
		if (key != null) {
			pilot.put("encryptkeymode", "2");
			pilot.put("bodyencryptedflag", "1");
			body.put("encrypteddata", Crypto.desEncryptText(inner.toString(), key));
		} else {
			pilot.put("encryptkeymode", reqPilot.optString("encryptkeymode", "0"));
			pilot.put("bodyencryptedflag", "0");
			body = inner;
		}
		return new JSONObject().put("pspenv",
				new JSONObject().put("psppilot", pilot).put("pspheader", header).put("pspbody", body));
	}
}
