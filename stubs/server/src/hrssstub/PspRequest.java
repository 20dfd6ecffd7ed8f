// Stand-in for the HRSS service platform (the app's server): one decrypted PSP request.
package hrssstub;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

/** A PSP request after the envelope has been decrypted. All values are strings. */
public final class PspRequest {
	private final JSONObject pilot;
	private final Map<String, String> header;
	private final Map<String, String> data;
	private final byte[] sessionKey;

	PspRequest(JSONObject pilot, Map<String, String> header, Map<String, String> data, byte[] sessionKey) {
		this.pilot = pilot;
		this.header = Collections.unmodifiableMap(header);
		this.data = Collections.unmodifiableMap(data);
		this.sessionKey = sessionKey;
	}

	/** pspbody data (empty when the client sent "data":"{}"). */
	public Map<String, String> data() {
		return data;
	}

	/** One body value, "" when absent. */
	public String get(String key) {
		String v = data.get(key);
		return v == null ? "" : v;
	}

	/** The plain psppilot object as sent. */
	public JSONObject pilot() {
		return pilot;
	}

	/** The decrypted pspheader (srcsysauthtype, srcsystoken, userauthtype, usertoken, secretkeyid, batchno, srcmsgid, desmsgid). */
	public Map<String, String> header() {
		return header;
	}

	/** One header value, "" when absent. */
	public String header(String key) {
		String v = header.get(key);
		return v == null ? "" : v;
	}

	public String serviceid() {
		return pilot.optString("serviceid");
	}

	/** psppilot userid (the account id, or the typed login id / ID number on some screens). */
	public String userid() {
		return pilot.optString("userid");
	}

	/** pspheader usertoken (opaque password hash). */
	public String usertoken() {
		return header("usertoken");
	}

	/** The session (DES) key of the header's secretkeyid, or null when the id is unknown. */
	public byte[] sessionKey() {
		return sessionKey;
	}
}
