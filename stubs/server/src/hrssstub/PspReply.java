// Stand-in for the HRSS service platform (the app's server): one PSP reply (status + pspbody data).
package hrssstub;

import java.util.Collection;
import java.util.Map;

import org.json.JSONObject;

/**
 * The outcome of a PSP service: statuscode/statusmessage for the pilot, the pspbody "data" object
 * and an optional desmsgid for the plain reply header. Every scalar is turned into a JSON string when
 * the envelope is written (null becomes "").
 */
public final class PspReply {
	/** Success, everywhere in the client. */
	public static final String SUCCESS = "900000";
	/** "Not bound to this insurance": the client opens the binding screen. */
	public static final String NOT_BOUND = "900400";
	/** "Already paid" (8008020009 / 8008020019), treated like success. */
	public static final String ALREADY_PAID = "980080";
	/** Generic business failure; the client shows statusmessage. */
	public static final String FAILED = "900001";
	/** Session key unknown / body could not be decrypted. */
	public static final String KEY_INVALID = "900002";
	/** Malformed request (header not decryptable, ...). */
	public static final String BAD_REQUEST = "900003";
	/** Wrong or missing user token / not logged in. */
	public static final String AUTH_FAILED = "900004";
	/** No service registered for the serviceid. */
	public static final String NO_SERVICE = "900404";

	private final String statuscode;
	private final String statusmessage;
	private final JSONObject data = new JSONObject();
	private String desmsgid;

	private PspReply(String statuscode, String statusmessage) {
		this.statuscode = statuscode;
		this.statusmessage = statusmessage;
	}

	/** Success with an empty data object (add values with {@link #put}). */
	public static PspReply ok() {
		return new PspReply(SUCCESS, "成功");
	}

	/** Success whose data object holds the given map's entries (no "rows": the client sees one row = data). */
	public static PspReply ok(Map<String, ?> data) {
		PspReply reply = ok();
		for (Map.Entry<String, ?> e : data.entrySet()) {
			reply.put(e.getKey(), e.getValue());
		}
		return reply;
	}

	/** Success with data {"rows":[...]} (an empty collection gives "rows":[]). Rows: Maps or JSONObjects. */
	public static PspReply rows(Collection<?> rows) {
		return ok().put("rows", rows);
	}

	/** Failure with a code of this class (or any other non-900000 code) and the message the client shows. */
	public static PspReply fail(String statuscode, String statusmessage) {
		return new PspReply(statuscode, statusmessage);
	}

	/** Generic business failure ({@link #FAILED}). */
	public static PspReply fail(String statusmessage) {
		return new PspReply(FAILED, statusmessage);
	}

	/** Adds a value to the data object (String, Map, Collection, JSONObject, JSONArray; numbers become strings). */
	public PspReply put(String key, Object value) {
		try {
			data.put(key, Json.strings(value));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		return this;
	}

	/** Sets the desmsgid sent in the plain reply header. */
	public PspReply desmsgid(String desmsgid) {
		this.desmsgid = desmsgid;
		return this;
	}

	public String statuscode() {
		return statuscode;
	}

	public String statusmessage() {
		return statusmessage;
	}

	public boolean isSuccess() {
		return SUCCESS.equals(statuscode);
	}

	/** The data object (live). */
	public JSONObject data() {
		return data;
	}

	/** The desmsgid set by the service, or null. */
	public String desmsgid() {
		return desmsgid;
	}

	@Override
	public String toString() {
		return statuscode + " " + statusmessage + " " + data;
	}
}
