// Stand-in for the HRSS service platform (the app's server, reached through util.Constant's URLs):
// plain Java on the JDK's com.sun.net.httpserver.
package hrssstub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The server stand-in. Endpoints (paths as in util.Constant): /psp (the PSP envelope, services by
 * serviceid), /version.xml, and whatever the service groups add. Each group of services is a class
 * with one static {@code register(HrssServer)} method, listed in the constructor.
 *
 * Start: {@code java -cp <test class path> hrssstub.HrssServer} (port from -Dhrss.port, default 8088).
 * In tests: {@code new HrssServer(0)}, {@code start()}, {@code getPort()}, {@code stop()}.
 */
public class HrssServer {
	private final HttpServer http;
	private final ExecutorService executor;
	private final ServerState state;
	private final Map<String, PspService> services = new ConcurrentHashMap<String, PspService>();
	private final Map<String, String> endpoints = new TreeMap<String, String>();

	/** @param port the port to listen on (127.0.0.1); 0 picks a free port */
	public HrssServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "hrss-stub");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		state = ServerState.fromSeedFile();
		handle("/psp", "PSP envelope (POST)", new PspEndpoint(this));

		// ---- service groups: one line each ----
		SessionServices.register(this);
		VersionFile.register(this);
		AccountServices.register(this);
		InsuranceServices.register(this);
		InfoEndpoints.register(this);
		AgencyComplaintServices.register(this);
		SocialPayServices.register(this);
		MedicalServices.register(this);
	}

	// ---- API for service groups ----

	/** Registers the service for a PSP serviceid (replaces an earlier one). */
	public void psp(String serviceid, PspService service) {
		services.put(serviceid, service);
	}

	/** The service registered for a serviceid, or null. */
	public PspService pspService(String serviceid) {
		return serviceid == null ? null : services.get(serviceid);
	}

	/** Serves another endpoint (a path of util.Constant, e.g. "/paywithoutcard"); what = one line for the console. */
	public void handle(String path, String what, HttpHandler handler) {
		http.createContext(path, handler);
		synchronized (endpoints) {
			endpoints.put(path, what);
		}
	}

	/** The shared state (seed data, session keys, SMS codes, group stores, version). */
	public ServerState state() {
		return state;
	}

	/** The last SMS code "sent" to a phone, or null. */
	public String lastSmsCode(String phone) {
		return state.lastSmsCode(phone);
	}

	// ---- lifecycle ----

	/** Brings the state back to the seed (see {@link ServerState#reset()}); services stay registered. */
	public void reset() {
		state.reset();
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** "http://127.0.0.1:PORT": the value for the app's system property hrss.server. */
	public String baseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	/** What the server serves, one item per line. */
	public String describe() {
		StringBuilder sb = new StringBuilder();
		synchronized (endpoints) {
			for (Map.Entry<String, String> e : endpoints.entrySet()) {
				sb.append(baseUrl()).append(e.getKey()).append("  ").append(e.getValue()).append('\n');
			}
		}
		sb.append("PSP services: ").append(new TreeSet<String>(services.keySet())).append('\n');
		return sb.toString();
	}

	public static void main(String[] args) throws IOException {
		HrssServer server = new HrssServer(Integer.getInteger("hrss.port", 8088));
		server.start();
		System.out.println("HRSS server stand-in listening on " + server.baseUrl()
				+ " (start the app with -Dhrss.server=" + server.baseUrl() + ")");
		System.out.print(server.describe());
	}

	// ---- helpers for handlers ----

	/** The request body as UTF-8 text. */
	public static String readBody(HttpExchange ex) throws IOException {
		try (InputStream in = ex.getRequestBody()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	/** Sends a complete reply (UTF-8 text). */
	public static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * Opens a file of the data folder (stubs/server/data): as a class path resource (the folder is on
	 * the test class path), else from the directory in -Dhrss.data (default stubs/server/data).
	 */
	public static InputStream openData(String name) throws IOException {
		InputStream in = HrssServer.class.getResourceAsStream("/" + name);
		if (in != null) {
			return in;
		}
		return new FileInputStream(new File(System.getProperty("hrss.data", "stubs/server/data"), name));
	}
}
