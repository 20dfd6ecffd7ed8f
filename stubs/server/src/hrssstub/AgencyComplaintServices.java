// Stand-in for the HRSS service platform (the app's server): nearby agencies and labour-rights complaints.
package hrssstub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

/**
 * Agency and complaint services: agencies (seed "agencies") near a position, one agency's detail, the district
 * tree (seed "complaintOrgs"), and the complaints filed for a user's phone.
 */
public final class AgencyComplaintServices {
	/** Rows of one page of 9007020010 (the client asks for the next page after a full one). */
	static final int PAGE_SIZE = 20;
	/** agencytype -> agencytypename. */
	static final String[] TYPE_NAMES = { "", "人社机构", "定点医院", "定点药店" };

	private AgencyComplaintServices() {
	}

	/** The complaints filed so far, oldest first; each holds the 9007010010 body and complaint_date. */
	public static final class Complaints {
		public final List<Map<String, String>> list = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	}

	/** The complaint store of a server (tests read and add to it). */
	public static Complaints complaints(ServerState state) {
		return state.store(Complaints.class, Complaints::new);
	}

	static void register(HrssServer s) {
		final ServerState state = s.state();
		// agencies of a type (all types for ""), by keyword, nearest first, one page
		s.psp("9007020010", req -> {
			String type = req.get("agencytype");
			String keyword = req.get("keyword").trim();
			int page;
			try {
				page = Integer.parseInt(req.get("pagenum"));
			} catch (NumberFormatException e) {
				return PspReply.fail("页码错误");
			}
			double[] me = position(req.get("mylat"), req.get("mylng"));
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			JSONArray seed = state.seedArray("agencies");
			for (int i = 0; i < seed.length(); i++) {
				Map<String, String> a = Json.stringMap(seed.optJSONObject(i));
				String typeName = typeName(a.get("agencytype"));
				if (!type.isEmpty() && !type.equals(a.get("agencytype"))) {
					continue;
				}
				if (!keyword.isEmpty() && !a.get("agencyname").contains(keyword) && !typeName.contains(keyword)) {
					continue;
				}
				double km = me == null ? 0 : distanceKm(me[0], me[1], Double.parseDouble(a.get("lat")),
						Double.parseDouble(a.get("lng")));
				found.add(Json.row("agencyid", a.get("agencyid"), "agencyname", a.get("agencyname"),
						"agencytypename", typeName, "distance", me == null ? "" : String.format(Locale.ROOT, "%.2f", km), "km", km));
			}
			// without a position the seed order stays (the sort is stable)
			found.sort(Comparator.comparingDouble(r -> (Double) r.get("km")));
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (int i = page * PAGE_SIZE; i >= 0 && i < found.size() && i < (page + 1) * PAGE_SIZE; i++) {
				Map<String, Object> row = found.get(i);
				row.remove("km");
				rows.add(row);
			}
			return PspReply.rows(rows);
		});
		// one agency
		s.psp("9007020011", req -> {
			Map<String, String> a = agency(state, req.get("agencyid"));
			if (a == null) {
				return PspReply.fail("机构不存在");
			}
			return PspReply.ok(Json.row("agencyname", a.get("agencyname"), "phone", a.get("phone"),
					"address", a.get("address"), "lng", a.get("lng"), "lat", a.get("lat")));
		});
		// the district tree of the complaint form
		s.psp("9007010001", req -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			JSONArray seed = state.seedArray("complaintOrgs");
			for (int i = 0; i < seed.length(); i++) {
				rows.add(Json.stringMap(seed.optJSONObject(i)));
			}
			return PspReply.rows(rows);
		});
		// file a complaint for the logged-in user's phone
		s.psp("9007010010", req -> {
			if (AccountServices.loggedIn(state, req) == null) {
				return PspReply.fail(PspReply.AUTH_FAILED, "用户未登录");
			}
			if (req.get("user_phone").isEmpty()) {
				return PspReply.fail("该业务需先绑定手机号");
			}
			if (!"1".equals(req.get("complaint_type")) && !"2".equals(req.get("complaint_type"))) {
				return PspReply.fail("请选择投诉或举报");
			}
			if (districtName(state, req.get("distict_code")) == null) {
				return PspReply.fail("单位所在地不存在");
			}
			Map<String, String> c = new LinkedHashMap<String, String>();
			for (String k : new String[] { "complaint_type", "unit_name", "distict_code", "item_type", "unit_addr",
					"complaint_msg", "user_phone" }) {
				c.put(k, req.get(k));
			}
			c.put("complaint_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			complaints(state).list.add(c);
			return PspReply.ok();
		});
		// the complaints filed for the logged-in user's bound phone
		s.psp("9007010011", req -> {
			AccountServices.Account a = AccountServices.loggedIn(state, req);
			if (a == null) {
				return PspReply.fail(PspReply.AUTH_FAILED, "用户未登录");
			}
			Map<String, String> phoneBinding = a.bindings.get("09");
			String phone = phoneBinding == null ? "" : phoneBinding.getOrDefault("mphonenum", "");
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			synchronized (complaints(state).list) {
				for (Map<String, String> c : complaints(state).list) {
					if (!phone.isEmpty() && phone.equals(c.get("user_phone"))) {
						String district = districtName(state, c.get("distict_code"));
						rows.add(Json.row("complaint_type", c.get("complaint_type"), "unit_name", c.get("unit_name"),
								"distict_name", district, "item_type", c.get("item_type"), "unit_addr",
								c.get("unit_addr"), "complaint_msg", c.get("complaint_msg"), "complaint_date",
								c.get("complaint_date")));
					}
				}
			}
			return PspReply.rows(rows);
		});
	}

	static String typeName(String agencytype) {
		for (int i = 1; i < TYPE_NAMES.length; i++) {
			if (String.valueOf(i).equals(agencytype)) {
				return TYPE_NAMES[i];
			}
		}
		return "";
	}

	/** {latitude, longitude}, or null when either is missing or not a number. */
	static double[] position(String lat, String lng) {
		try {
			return new double[] { Double.parseDouble(lat), Double.parseDouble(lng) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Great-circle distance in km. */
	static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	static Map<String, String> agency(ServerState state, String agencyid) {
		JSONArray seed = state.seedArray("agencies");
		for (int i = 0; i < seed.length(); i++) {
			if (agencyid.equals(seed.optJSONObject(i).optString("agencyid"))) {
				return Json.stringMap(seed.optJSONObject(i));
			}
		}
		return null;
	}

	/** The name of a district of the tree, or null when the code is not in it. */
	static String districtName(ServerState state, String code) {
		JSONArray seed = state.seedArray("complaintOrgs");
		for (int i = 0; i < seed.length(); i++) {
			if (code.equals(seed.optJSONObject(i).optString("distictcode"))) {
				return seed.optJSONObject(i).optString("distictname");
			}
		}
		return null;
	}
}
