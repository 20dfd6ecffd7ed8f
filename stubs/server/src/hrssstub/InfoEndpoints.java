// Stand-in for the HRSS service platform (the app's server): the news CMS (util.Constant.hrssURL,
// hr12333URL), the public query menu (commonQURL), the jobs service (zkzpURL) and the static pages
// (jycyURL, ssCardURL), with the news pages and pictures and the query pages they link to.
package hrssstub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * Information services, all read from the seed (sections news, jobs, commonQuery):
 * <ul>
 * <li>POST /news/hrss, /news/12333: form body (values not URL-encoded). CommandID 100002 lists the
 * categories of a ParentID; 100003 (hrss) and 100004 (12333) list the news of a ClassID whose title holds
 * KeyWord, newest first, paged by PageNumber (from 1) and PageSize. Reply {"Body":{..Response:[..]}}.
 * Each news item gets NewsContentURL = /news/page/ID; a seeded ThemePic "/..." is given relative to
 * this server.</li>
 * <li>GET /news/page/ID: the article (with load_night()/load_day()); /news/pic/ID: its picture (PNG).</li>
 * <li>POST /commonquery {"userid","uri"}: {"childMenu":[{title,iconName,url}]} of the entries of that
 * menu; GET /commonquery/page/ID: the entry's query page (asks androidObject.queryInfo for the user).</li>
 * <li>POST /zkzp?rsnumb=0&amp;mod=w3.iface.getdata&amp;data=JSON: cn zplist (postings whose gwmc holds gwm),
 * getzp (employer did and its post zid), qzlist (seekers of sex xb whose qzyx holds gw), getqz
 * (résumé id); lists paged by sp (offset) and len.</li>
 * <li>GET /jycy.html: the employment portal (the postings); /sscard.html: the social security card page.</li>
 * </ul>
 */
final class InfoEndpoints {
	private InfoEndpoints() {
	}

	static void register(final HrssServer s) {
		s.handle("/news/hrss", "news CMS, CommandID 100002/100003 (POST form)", ex -> answer(ex, () -> news(s, "hrss", form(ex))));
		s.handle("/news/12333", "12333 hot questions, CommandID 100004 (POST form)", ex -> answer(ex, () -> news(s, "12333", form(ex))));
		s.handle("/news/page/", "news article pages (GET)", ex -> answer(ex, () -> newsPage(s, tail(ex))));
		s.handle("/news/pic/", "news pictures (GET)", ex -> picture(ex));
		s.handle("/commonquery", "public query menu (POST JSON), pages under /commonquery/page/", ex -> answer(ex,
				() -> ex.getRequestURI().getPath().startsWith("/commonquery/page/") ? queryPage(s, tail(ex)) : menu(s, ex)));
		s.handle("/zkzp", "jobs: zplist/getzp/qzlist/getqz (POST, query string)", ex -> answer(ex, () -> jobs(s, ex)));
		s.handle("/jycy.html", "employment portal page (GET)", ex -> answer(ex, () -> portal(s)));
		s.handle("/sscard.html", "social security card page (GET)", ex -> answer(ex,
				() -> html("社保卡", "<p>社会保障卡申领、挂失、补换请到各社保卡服务网点办理，咨询电话12333。</p>")));
	}

	/** A reply: status, content type, body. */
	private interface Reply {
		String[] get() throws Exception;
	}

	private static void answer(HttpExchange ex, Reply reply) {
		try {
			String[] r = reply.get();
			HrssServer.send(ex, Integer.parseInt(r[0]), r[1], r[2]);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				HrssServer.send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e));
			} catch (IOException ignored) {
				// connection gone
			}
		} finally {
			ex.close();
		}
	}

	private static String[] json(Object o) {
		return new String[] { "200", "application/json; charset=UTF-8", o.toString() };
	}

	private static String[] notFound(String what) {
		return new String[] { "404", "text/plain; charset=UTF-8", what + " not found" };
	}

	private static String[] html(String title, String body) {
		return html(title, body, "");
	}

	private static String[] html(String title, String body, String script) {
		return new String[] { "200", "text/html; charset=UTF-8", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>"
				+ esc(title) + "</title><script>" + script + "</script></head>\n<body><h3>" + esc(title) + "</h3>\n" + body
				+ "\n</body></html>\n" };
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The last part of the request path (the id after the handler's prefix). */
	private static String tail(HttpExchange ex) {
		String p = ex.getRequestURI().getPath();
		return p.substring(p.lastIndexOf('/') + 1);
	}

	/** key=value&amp;.. of the body, values taken as sent (the client does not encode them). */
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : HrssServer.readBody(ex).trim().split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return map;
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return otherwise;
		}
	}

	/** The items from offset start, at most len of them. */
	private static List<JSONObject> page(List<JSONObject> all, int start, int len) {
		int from = Math.max(0, Math.min(start, all.size()));
		return all.subList(from, Math.max(from, Math.min(all.size(), from + Math.max(0, len))));
	}

	private static List<JSONObject> select(JSONArray a, Predicate<JSONObject> p) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			if (p.test(a.optJSONObject(i))) {
				out.add(a.optJSONObject(i));
			}
		}
		return out;
	}

	private static JSONObject copy(JSONObject o, String... keys) throws Exception {
		JSONObject out = new JSONObject();
		for (String k : keys) {
			out.put(k, o.optString(k));
		}
		return out;
	}

	// ---- news ----

	private static String[] news(HrssServer s, String site, Map<String, String> f) throws Exception {
		JSONObject news = s.state().seedObject("news");
		String command = f.getOrDefault("CommandID", "");
		int size = number(f.getOrDefault("PageSize", ""), 20);
		int start = (Math.max(1, number(f.getOrDefault("PageNumber", ""), 1)) - 1) * size;
		JSONObject body = new JSONObject();
		if ("100002".equals(command) && "hrss".equals(site)) {
			String parent = f.getOrDefault("ParentID", "0");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject c : page(select(news.getJSONArray("categories"), c -> parent.equals(c.optString("ParentID"))), start, size)) {
				rows.add(copy(c, "ClassID", "ClassName"));
			}
			body.put("CategoryListResponse", new JSONArray(rows));
		} else if ("100003".equals(command) && "hrss".equals(site) || "100004".equals(command) && "12333".equals(site)) {
			String classId = f.getOrDefault("ClassID", "");
			String keyword = f.getOrDefault("KeyWord", "").trim();
			List<JSONObject> found = select(news.getJSONArray(site),
					n -> classId.equals(n.optString("ClassID")) && n.optString("NewsTitle").contains(keyword));
			found.sort(Comparator.comparing((JSONObject n) -> n.optString("NewsTime")).reversed());
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject n : page(found, start, size)) {
				JSONObject row = copy(n, "NewsID", "ClassID", "NewsTitle", "NewsTime");
				row.put("NewsContentURL", s.baseUrl() + "/news/page/" + n.optString("NewsID"));
				String pic = n.optString("ThemePic");
				row.put("ThemePic", pic.startsWith("/") ? s.baseUrl() + pic : pic);
				rows.add(row);
			}
			body.put("NewsListResponse", new JSONArray(rows));
		} else {
			return new String[] { "400", "text/plain; charset=UTF-8", "unknown CommandID " + command + " for " + site };
		}
		return json(new JSONObject().put("Body", body));
	}

	private static JSONObject newsItem(HrssServer s, String id) throws Exception {
		JSONObject news = s.state().seedObject("news");
		for (String site : new String[] { "hrss", "12333" }) {
			List<JSONObject> found = select(news.getJSONArray(site), n -> id.equals(n.optString("NewsID")));
			if (!found.isEmpty()) {
				return found.get(0);
			}
		}
		return null;
	}

	private static String[] newsPage(HrssServer s, String id) throws Exception {
		JSONObject n = newsItem(s, id);
		if (n == null) {
			return notFound("news " + id);
		}
		return html(n.optString("NewsTitle"), "<p>" + esc(n.optString("NewsTime")) + "</p>\n<p>"
				+ esc(n.optString("Content", n.optString("NewsTitle"))) + "</p>",
				"function load_night(){document.body.style.background='#222';document.body.style.color='#ccc';}"
						+ "function load_day(){document.body.style.background='#fff';document.body.style.color='#000';}");
	}

	/** A plain picture for a news item with a ThemePic: one colour, taken from its id. */
	private static void picture(HttpExchange ex) throws IOException {
		try {
			String id = tail(ex);
			BufferedImage img = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D g = img.createGraphics();
			g.setColor(new Color(Color.HSBtoRGB((id.hashCode() & 0xff) / 255f, 0.5f, 0.8f)));
			g.fillRect(0, 0, 64, 32);
			g.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			ex.getResponseHeaders().set("Content-Type", "image/png");
			ex.sendResponseHeaders(200, png.size());
			try (OutputStream out = ex.getResponseBody()) {
				png.writeTo(out);
			}
		} finally {
			ex.close();
		}
	}

	// ---- public query menu ----

	private static String[] menu(HrssServer s, HttpExchange ex) throws Exception {
		String uri = new JSONObject(HrssServer.readBody(ex)).optString("uri");
		JSONArray menu = new JSONArray();
		for (JSONObject e : select(s.state().seedArray("commonQuery"), e -> uri.equals(e.optString("uri")))) {
			menu.put(copy(e, "title", "iconName").put("url", s.baseUrl() + "/commonquery/page/" + e.optString("id")));
		}
		return json(new JSONObject().put("childMenu", menu));
	}

	private static String[] queryPage(HrssServer s, String id) throws Exception {
		List<JSONObject> found = select(s.state().seedArray("commonQuery"), e -> id.equals(e.optString("id")));
		if (found.isEmpty()) {
			return notFound("query page " + id);
		}
		JSONObject e = found.get(0);
		return html(e.optString("title"), "<p>" + esc(e.optString("content")) + "</p>\n<p id=\"user\"></p>\n"
				+ "<input id=\"no\"> <button onclick=\"androidObject.showInfo(JSON.stringify({message:'未查询到'"
				+ "+document.getElementById('no').value+'的记录'}))\">查询</button>",
				"window.onload=function(){var u=JSON.parse(androidObject.queryInfo('{}'));"
						+ "document.getElementById('user').innerText=u.userId?'当前用户：'+u.userId:'未登录';};");
	}

	// ---- jobs ----

	private static String[] jobs(HrssServer s, HttpExchange ex) throws Exception {
		Map<String, String> q = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		JSONObject data;
		try {
			data = new JSONObject(q.getOrDefault("data", ""));
		} catch (Exception e) {
			return json(error("请求参数错误"));
		}
		if (!"w3.iface.getdata".equals(q.get("mod"))) {
			return json(error("未知的模块"));
		}
		JSONObject jobs = s.state().seedObject("jobs");
		int sp = number(data.optString("sp"), 0);
		int len = number(data.optString("len"), 10);
		switch (data.optString("cn")) {
		case "zplist": {
			String gwm = data.optString("gwm").trim();
			List<JSONObject> found = select(jobs.getJSONArray("postings"), z -> z.optString("gwmc").contains(gwm));
			JSONArray list = new JSONArray();
			for (JSONObject z : page(found, sp, len)) {
				JSONObject dw = employer(jobs, z.optString("did"));
				list.put(copy(z, "gwmc", "dy", "xl", "nl", "did", "zid").put("mc", dw == null ? "" : dw.optString("mc")));
			}
			return json(new JSONObject().put("status", "OK").put("count", String.valueOf(found.size())).put("list", list));
		}
		case "getzp": {
			JSONObject dw = employer(jobs, data.optString("did"));
			if (dw == null) {
				return json(error("未找到该单位"));
			}
			String zid = data.optString("zid");
			JSONArray list = new JSONArray();
			for (JSONObject z : select(jobs.getJSONArray("postings"),
					z -> dw.optString("did").equals(z.optString("did")) && (zid.isEmpty() || zid.equals(z.optString("zid"))))) {
				list.put(copy(z, "gwmc", "xl", "nl", "xb", "dy", "zprs", "bz"));
			}
			return json(new JSONObject().put("status", "OK").put("dw", copy(dw, "did", "mc", "dwxz", "lxr", "lxdh", "dz", "bz"))
					.put("list", list));
		}
		case "qzlist": {
			String xb = data.optString("xb");
			String gw = data.optString("gw").trim();
			List<JSONObject> found = select(jobs.getJSONArray("seekers"),
					p -> (xb.isEmpty() || xb.equals(p.optString("xb"))) && p.optString("qzyx").contains(gw));
			JSONArray list = new JSONArray();
			for (JSONObject p : page(found, sp, len)) {
				list.put(copy(p, "id", "xm", "xl", "qzyx", "xzqw"));
			}
			return json(new JSONObject().put("status", "OK").put("count", String.valueOf(found.size())).put("list", list));
		}
		case "getqz": {
			List<JSONObject> found = select(jobs.getJSONArray("seekers"), p -> data.optString("id").equals(p.optString("id")));
			return json(found.isEmpty() ? error("未找到该简历")
					: new JSONObject().put("status", "OK").put("jl", Json.strings(found.get(0))));
		}
		default:
			return json(error("未知的查询 " + data.optString("cn")));
		}
	}

	private static JSONObject error(String msg) throws Exception {
		return new JSONObject().put("status", "ERROR").put("msg", msg);
	}

	private static JSONObject employer(JSONObject jobs, String did) throws Exception {
		List<JSONObject> found = select(jobs.getJSONArray("employers"), d -> did.equals(d.optString("did")));
		return found.isEmpty() ? null : found.get(0);
	}

	private static String[] portal(HrssServer s) throws Exception {
		JSONObject jobs = s.state().seedObject("jobs");
		StringBuilder sb = new StringBuilder("<p>最新招聘岗位</p>\n<ul>");
		for (JSONObject z : select(jobs.getJSONArray("postings"), z -> true)) {
			JSONObject dw = employer(jobs, z.optString("did"));
			sb.append("<li>").append(esc(z.optString("gwmc"))).append(" - ").append(esc(dw == null ? "" : dw.optString("mc")))
					.append(" (").append(esc(z.optString("dy"))).append(")</li>");
		}
		return html("就业创业", sb.append("</ul>").toString());
	}
}
