// Stand-in for the HRSS service platform (the app's server): the version file (util.Constant.updateURL).
package hrssstub;

/**
 * GET /version.xml: {@code <info><version/><url/><description/></info>} from the state's version
 * (seed section "version"; tests change it with server.state().setVersion(..)). A url starting with "/"
 * is given relative to this server.
 */
final class VersionFile {
	private VersionFile() {
	}

	static void register(final HrssServer server) {
		server.handle("/version.xml", "version file (GET)", ex -> {
			try {
				ServerState s = server.state();
				String url = s.getVersionUrl();
				if (url.startsWith("/")) {
					url = server.baseUrl() + url;
				}
				String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<info>\n"
						+ "\t<version>" + escape(s.getVersion()) + "</version>\n"
						+ "\t<url>" + escape(url) + "</url>\n"
						+ "\t<description>" + escape(s.getVersionDescription()) + "</description>\n"
						+ "</info>\n";
				HrssServer.send(ex, 200, "text/xml; charset=UTF-8", xml);
			} finally {
				ex.close();
			}
		});
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
