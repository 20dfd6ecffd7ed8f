// Stand-in for the HRSS service platform (the app's server): the state it keeps, seeded from
// data/seed.json.
package hrssstub;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared server state: the seed data (read-only sections of seed.json), session keys, SMS codes,
 * ids, the version file, and one store object per service group ({@link #store(Class, Supplier)}).
 * Thread-safe; the server answers requests on several threads.
 */
public final class ServerState {
	private final JSONObject seed;
	private final Map<String, SessionKey> sessionKeys = new ConcurrentHashMap<String, SessionKey>();
	private final Map<String, String> lastSms = new ConcurrentHashMap<String, String>();
	private final Map<Class<?>, Object> stores = new ConcurrentHashMap<Class<?>, Object>();
	private final AtomicLong ids = new AtomicLong(1000);
	private final Random random = new Random();
	private volatile String version;
	private volatile String versionUrl;
	private volatile String versionDescription;

	/** A session (DES) key registered by 9001010001. */
	public static final class SessionKey {
		public final String secretkeyid;
		public final byte[] key;
		public final String machineid;
		public final long created;

		SessionKey(String secretkeyid, byte[] key, String machineid, long created) {
			this.secretkeyid = secretkeyid;
			this.key = key;
			this.machineid = machineid;
			this.created = created;
		}
	}

	ServerState(JSONObject seed) {
		this.seed = seed;
		reset();
	}

	/**
	 * Back to the seed: drops every group store, session key and SMS code and restores the version
	 * file. Groups therefore look their store up on each request instead of keeping it.
	 */
	public void reset() {
		stores.clear();
		sessionKeys.clear();
		lastSms.clear();
		JSONObject v = seed.optJSONObject("version");
		if (v == null) {
			v = new JSONObject();
		}
		version = v.optString("version");
		versionUrl = v.optString("url");
		versionDescription = v.optString("description");
	}

	/** Reads data/seed.json (class path resource or file, see {@link HrssServer#openData}). */
	static ServerState fromSeedFile() {
		try (InputStream in = HrssServer.openData("seed.json")) {
			return new ServerState(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException("cannot read seed.json", e);
		}
	}

	// ---- seed data ----

	/** The whole seed (do not modify; copy what you change into your group's store). */
	public JSONObject seed() {
		return seed;
	}

	/** A top-level seed section that is an array (empty when absent). */
	public JSONArray seedArray(String section) {
		JSONArray a = seed.optJSONArray(section);
		return a == null ? new JSONArray() : a;
	}

	/** A top-level seed section that is an object (empty when absent). */
	public JSONObject seedObject(String section) {
		JSONObject o = seed.optJSONObject(section);
		return o == null ? new JSONObject() : o;
	}

	// ---- per-group stores ----

	/**
	 * The store object of a service group, created on first use. A group keeps its mutable state
	 * (accounts, bindings, orders, ...) in its own class, looks it up on each request (reset() drops it)
	 * and reaches other groups' stores the same way; tests read it with server.state().store(TheStore.class).
	 */
	@SuppressWarnings("unchecked")
	public <T> T store(Class<T> type, Supplier<T> factory) {
		return (T) stores.computeIfAbsent(type, k -> factory.get());
	}

	/** An existing store, or null when no group has created it yet. */
	public <T> T store(Class<T> type) {
		return type.cast(stores.get(type));
	}

	// ---- ids ----

	/** A new id unique within this server: prefix + number (e.g. nextId("M") -> "M1001"). */
	public String nextId(String prefix) {
		return prefix + ids.incrementAndGet();
	}

	// ---- session keys (9001010001) ----

	/** Registers a session key and returns its new secretkeyid. */
	public String addSessionKey(byte[] key, String machineid) {
		String id = nextId("K");
		sessionKeys.put(id, new SessionKey(id, key.clone(), machineid == null ? "" : machineid, System.currentTimeMillis()));
		return id;
	}

	/** The key bytes of a secretkeyid, or null when unknown. */
	public byte[] sessionKey(String secretkeyid) {
		SessionKey k = secretkeyid == null ? null : sessionKeys.get(secretkeyid);
		return k == null ? null : k.key.clone();
	}

	/** All registered session keys by secretkeyid (a copy). */
	public Map<String, SessionKey> sessionKeys() {
		return new LinkedHashMap<String, SessionKey>(sessionKeys);
	}

	// ---- SMS ----

	/** "Sends" a new 6-digit code to a phone: prints it on the console and remembers it as that phone's last code. */
	public String issueSmsCode(String phone) {
		String code;
		synchronized (random) {
			code = String.format("%06d", random.nextInt(1000000));
		}
		lastSms.put(phone, code);
		System.out.println("[hrss-stub] SMS to " + phone + ": verification code " + code);
		return code;
	}

	/** The last code sent to a phone, or null. */
	public String lastSmsCode(String phone) {
		return lastSms.get(phone);
	}

	// ---- version file ----

	public String getVersion() {
		return version;
	}

	/** Changes the version served at /version.xml. */
	public void setVersion(String version) {
		this.version = version;
	}

	/** The download url as in the seed ("/..." is served relative to this server). */
	public String getVersionUrl() {
		return versionUrl;
	}

	public void setVersionUrl(String url) {
		this.versionUrl = url;
	}

	public String getVersionDescription() {
		return versionDescription;
	}

	public void setVersionDescription(String description) {
		this.versionDescription = description;
	}
}
