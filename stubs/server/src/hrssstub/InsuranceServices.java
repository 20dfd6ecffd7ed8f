// Stand-in for the HRSS service platform (the app's server): personal insurance queries (我的社保).
package hrssstub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Insurance services: the logged-in user's insurance records. The person is found from the pilot
 * userid → account → ID number (aac002) → the account's binding of that insurance (busitype 01 staff
 * pension, 02 unemployment, 03 medical, 04 institution pension) → the record of seed "insurance" with
 * that person and number. Residents' pension has no binding: its record is the person's own. A
 * medical record with a "busipass" (the medical password of its area) answers only a request that
 * sends it. Record lists are answered newest first, within the request's period (aae030/aae031),
 * medical category (aka130) and page (pageno, 10 rows a page) where the request names them.
 */
final class InsuranceServices {
	private InsuranceServices() {
	}

	private static final int PAGE_SIZE = 10;

	/** The medical categories (aka130) of the payment menu, as the payment rows show them. */
	private static final Map<String, String> AKA130 = new LinkedHashMap<String, String>();
	static {
		AKA130.put("11", "普通门诊");
		AKA130.put("12", "特殊病门诊");
		AKA130.put("14", "定点药店购药");
		AKA130.put("16", "急诊抢救");
		AKA130.put("17", "门诊特殊检查");
		AKA130.put("18", "慢性病门诊");
		AKA130.put("21", "普通住院");
	}

	/** The person and record a request is about, or the reply that refuses it. */
	private static final class Insured {
		Map<String, String> person;
		JSONObject record;
		PspReply refusal;
	}

	/**
	 * The logged-in person's record in one seed section; with a busitype, the record of the number
	 * bound under it (none bound: 900400).
	 */
	private static Insured insured(ServerState state, PspRequest req, String busitype, String section, String name) {
		Insured in = new Insured();
		AccountServices.Account a = AccountServices.loggedIn(state, req);
		if (a == null) {
			in.refusal = PspReply.fail(PspReply.AUTH_FAILED, "用户未登录");
			return in;
		}
		String aac002 = a.fields.get("aac002");
		String bac001 = null;
		if (busitype != null) {
			Map<String, String> binding = a.bindings.get(busitype);
			bac001 = binding == null ? "" : binding.getOrDefault("bac001", "");
			if (bac001.isEmpty()) {
				in.refusal = PspReply.fail(PspReply.NOT_BOUND, "您尚未绑定" + name + "，请先绑定");
				return in;
			}
		}
		JSONArray records = state.seedObject("insurance").optJSONArray(section);
		for (int i = 0; records != null && i < records.length(); i++) {
			JSONObject r = records.optJSONObject(i);
			if (aac002.equals(r.optString("aac002")) && (bac001 == null || bac001.equals(r.optString("bac001")))) {
				in.record = r;
			}
		}
		if (in.record == null) {
			in.refusal = PspReply.fail("未查询到您的" + name + "参保信息");
			return in;
		}
		in.person = AccountServices.person(state, aac002);
		return in;
	}

	/** The medical record, refused when its area's medical password is not the request's busipass. */
	private static Insured medical(ServerState state, PspRequest req) {
		Insured in = insured(state, req, "03", "medical", "医疗保险");
		if (in.refusal == null) {
			String password = in.record.optString("busipass");
			if (!password.isEmpty() && !password.equals(req.get("busipass"))) {
				in.refusal = PspReply.fail("医保密码错误");
			}
		}
		return in;
	}

	/** Name, sex (as text) and birth date of the person, then the named fields of the record. */
	private static Map<String, String> info(Insured in, String... keys) {
		Map<String, String> info = new LinkedHashMap<String, String>();
		info.put("aac003", in.person.get("aac003"));
		info.put("aac004", "1".equals(in.person.get("aac004")) ? "男" : "女");
		info.put("aac006", in.person.get("aac006"));
		for (String k : keys) {
			info.put(k, in.record.optString(k));
		}
		return info;
	}

	/**
	 * The rows of one list of the record whose dateKey (digits only) lies within the request's
	 * aae030..aae031 (an end not sent is open) and, with a matchKey, whose value of it is the
	 * request's; newest first, cut to the request's page if it names one.
	 */
	private static List<Map<String, String>> rows(Insured in, String list, String dateKey, String matchKey, PspRequest req) {
		String from = req.get("aae030");
		String to = req.get("aae031");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		JSONArray all = in.record.optJSONArray(list);
		for (int i = 0; all != null && i < all.length(); i++) {
			Map<String, String> row = Json.stringMap(all.optJSONObject(i));
			String date = row.getOrDefault(dateKey, "").replaceAll("\\D", "");
			if ((from.isEmpty() || date.compareTo(from) >= 0) && (to.isEmpty() || date.compareTo(to) <= 0)
					&& (matchKey == null || req.get(matchKey).equals(row.get(matchKey)))) {
				rows.add(row);
			}
		}
		rows.sort(Comparator.comparing((Map<String, String> r) -> r.getOrDefault(dateKey, "")).reversed());
		if (req.get("pageno").isEmpty()) {
			return rows;
		}
		int first = (Integer.parseInt(req.get("pageno")) - 1) * PAGE_SIZE;
		return first < 0 || first >= rows.size() ? new ArrayList<Map<String, String>>()
				: rows.subList(first, Math.min(first + PAGE_SIZE, rows.size()));
	}

	static void register(HrssServer s) {
		final ServerState state = s.state();
		// medical: basic info (MineActivity1 also sends it to check the medical password)
		s.psp("8005030001", req -> {
			Insured in = medical(state, req);
			return in.refusal != null ? in.refusal
					: PspReply.ok(info(in, "aab004", "bae047", "aae240", "akc300", "bae048", "aac012", "aac019", "aac031"));
		});
		// medical: contributions by month (aae002)
		s.psp("8005030002", req -> {
			Insured in = medical(state, req);
			return in.refusal != null ? in.refusal : PspReply.rows(rows(in, "contributions", "aae002", null, req));
		});
		// medical: account payments of one medical category by day of treatment (ake010)
		s.psp("8005030003", req -> {
			Insured in = medical(state, req);
			if (in.refusal != null) {
				return in.refusal;
			}
			List<Map<String, String>> rows = rows(in, "payments", "ake010", "aka130", req);
			for (Map<String, String> row : rows) {
				row.put("aka130", AKA130.getOrDefault(row.get("aka130"), row.get("aka130")));
			}
			return PspReply.rows(rows);
		});
		// medical: disease registrations
		s.psp("8005030004", req -> {
			Insured in = medical(state, req);
			return in.refusal != null ? in.refusal : PspReply.rows(rows(in, "diseases", "aae031", null, req));
		});
		// medical: the designated outpatient points of a residents' medical insurance
		s.psp("8005030005", req -> {
			Insured in = medical(state, req);
			return in.refusal != null ? in.refusal : PspReply.rows(rows(in, "points", "aae030", null, req));
		});
		// staff pension: basic info, contributions by month (aae002)
		s.psp("8005010001", req -> {
			Insured in = insured(state, req, "01", "staffPension", "职工养老保险");
			return in.refusal != null ? in.refusal : PspReply.ok(info(in, "aab004", "aic040", "aic042", "bae048"));
		});
		s.psp("8005010002", req -> {
			Insured in = insured(state, req, "01", "staffPension", "职工养老保险");
			return in.refusal != null ? in.refusal : PspReply.rows(rows(in, "contributions", "aae002", null, req));
		});
		// residents' pension (no binding: the person's own record): basic info, contributions by year (aae003)
		s.psp("8005010101", req -> {
			Insured in = insured(state, req, null, "residentPension", "城乡居民养老保险");
			if (in.refusal != null) {
				return in.refusal;
			}
			Map<String, String> info = info(in, "aab069", "aae245", "aae246", "aac066");
			info.put("aac002", in.person.get("aac002"));
			return PspReply.ok(info);
		});
		s.psp("8005010102", req -> {
			Insured in = insured(state, req, null, "residentPension", "城乡居民养老保险");
			return in.refusal != null ? in.refusal : PspReply.rows(rows(in, "contributions", "aae003", null, req));
		});
		// unemployment: basic info, contributions by month (aae002)
		s.psp("8005020001", req -> {
			Insured in = insured(state, req, "02", "unemployment", "失业保险");
			return in.refusal != null ? in.refusal
					: PspReply.ok(info(in, "aac030", "ajc052", "ajc054", "yjc055", "ajc055", "ajc092", "yjc001"));
		});
		s.psp("8005020002", req -> {
			Insured in = insured(state, req, "02", "unemployment", "失业保险");
			return in.refusal != null ? in.refusal : PspReply.rows(rows(in, "contributions", "aae002", null, req));
		});
		// institution pension: basic info as "resultset" and the contributions as rows, in one reply
		s.psp("8005010201", req -> {
			Insured in = insured(state, req, "04", "officePension", "机关事业单位养老保险");
			if (in.refusal != null) {
				return in.refusal;
			}
			Map<String, String> base = info(in, "aac001", "aae044", "aae240", "yad001_yl");
			base.put("aac002", in.person.get("aac002"));
			return PspReply.ok().put("resultset", base).put("rows", rows(in, "contributions", "aae003", null, req));
		});
	}
}
