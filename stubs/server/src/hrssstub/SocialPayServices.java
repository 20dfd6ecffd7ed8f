// Stand-in for the HRSS service platform (the app's server): social-security payment (社保缴费) of
// residents' pension (XNB, AAE140 "170") and residents' medical insurance (JMYB, AAE140 "31").
package hrssstub;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Social insurance payment services. Areas, years, XNB levels, JMYB rates (by area and year) and payment channels come
 * from seed.json "socialPay"; the insured persons are the seeded "persons" (aac002, aac003, areano); the
 * orders are kept in {@link Orders}. An order is UNFINISHED until the client reports the payment result
 * (8007010006: 3 paid, 4 failed, 5 cancelled) and keeps that result. The payment query (8007010008) lists
 * the persons the account has ordered payments for, whatever the result; the details (8007020005,
 * 8007010010) hold a person's paid orders only, so a person without one shows the client's
 * 当前缴费人员无缴费信息!.
 */
public final class SocialPayServices {
	private SocialPayServices() {
	}

	static final String XNB = "170";
	static final String JMYB = "31";
	/** paymentstatus of an order whose payment result has not been reported yet. */
	public static final String UNFINISHED = "1";
	/** paymentstatus of a paid order (the client's PAY_STATUS_3). */
	public static final String PAID = "3";

	/**
	 * Every order, oldest first. Keys: busiorderid, financeorderid, userid, AAE140, AAC001, AAC002, AAC003,
	 * AAF017 (area code), AAB301NAME (area name), AAE001 (year), AAZ289, AAA044, AAA041 (amount),
	 * paymenttypeid, paymenttypename, paymentstatus.
	 */
	public static final class Orders {
		public final List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	}

	public static Orders orders(ServerState state) {
		return state.store(Orders.class, Orders::new);
	}

	/** A service that needs the logged-in account. */
	private interface UserService {
		PspReply handle(PspRequest req, AccountServices.Account a) throws Exception;
	}

	private static void psp(HrssServer s, String serviceid, UserService service) {
		final ServerState state = s.state();
		s.psp(serviceid, req -> {
			AccountServices.Account a = AccountServices.loggedIn(state, req);
			return a == null ? PspReply.fail(PspReply.AUTH_FAILED, "用户未登录或登录已失效") : service.handle(req, a);
		});
	}

	private static JSONObject seed(ServerState state) {
		return state.seedObject("socialPay");
	}

	/** The seeded person with this ID number and name, insured in this area; null if none. */
	private static Map<String, String> insured(ServerState state, PspRequest req) {
		Map<String, String> p = AccountServices.person(state, req.get("AAC002"));
		return p != null && p.get("aac003").equals(req.get("AAC003")) && p.get("areano").equals(req.get("AAF017")) ? p : null;
	}

	/** The personal number (个人编号) of an insured person: area code and the end of the ID number. */
	private static String aac001(Map<String, String> person) {
		return person.get("areano") + person.get("aac002").substring(12);
	}

	private static PspReply notInsured() {
		return PspReply.fail("该参保地未查询到此参保人，请核对姓名和身份证号");
	}

	/** The seeded row of an array whose key has the value; null if none. */
	private static JSONObject find(JSONArray rows, String key, String value) {
		for (int i = 0; rows != null && i < rows.length(); i++) {
			if (value.equals(rows.optJSONObject(i).optString(key))) {
				return rows.optJSONObject(i);
			}
		}
		return null;
	}

	private static JSONArray areas(ServerState state, String aae140) {
		JSONArray a = seed(state).optJSONObject("areas").optJSONArray(aae140);
		return a == null ? new JSONArray() : a;
	}

	private static JSONArray years(ServerState state, String aae140) {
		JSONArray y = seed(state).optJSONObject("years").optJSONArray(aae140);
		return y == null ? new JSONArray() : y;
	}

	/** The JMYB rate of the request's area (AAF017) and year (AAE001); "" if none. */
	private static String rate(ServerState state, PspRequest req) {
		JSONObject rates = seed(state).optJSONObject("rates").optJSONObject(req.get("AAF017"));
		return rates == null ? "" : rates.optString(req.get("AAE001"));
	}

	/** Records a new unfinished order and answers with the next step: the plugin ("00") or none for 0 ("99"). */
	private static PspReply order(ServerState state, PspRequest req, AccountServices.Account a, String aae140,
			Map<String, String> person, String year, String amount, JSONObject level) {
		JSONObject channel = find(seed(state).optJSONArray("channels"), "paymenttypeid", req.get("paymenttypeid"));
		if (channel == null) {
			return PspReply.fail("请选择有效的缴费方式");
		}
		JSONObject area = find(areas(state, aae140), "areacode", req.get("AAF017"));
		Map<String, String> o = new LinkedHashMap<String, String>();
		o.put("busiorderid", state.nextId("SO"));
		o.put("financeorderid", state.nextId("TN"));
		o.put("userid", a.fields.get("userid"));
		o.put("AAE140", aae140);
		o.put("AAC001", aac001(person));
		o.put("AAC002", person.get("aac002"));
		o.put("AAC003", person.get("aac003"));
		o.put("AAF017", req.get("AAF017"));
		o.put("AAB301NAME", area == null ? person.get("areaname") : area.optString("areaname"));
		o.put("AAE001", year);
		o.put("AAZ289", level == null ? "" : level.optString("AAZ289"));
		o.put("AAA044", level == null ? "" : level.optString("AAA044"));
		o.put("AAA041", amount);
		o.put("paymenttypeid", channel.optString("paymenttypeid"));
		o.put("paymenttypename", channel.optString("paymenttypename"));
		o.put("paymentstatus", UNFINISHED);
		Orders orders = orders(state);
		synchronized (orders) {
			orders.list.add(o);
		}
		return PspReply.ok().put("nextstepguide", new BigDecimal(amount).signum() > 0 ? "00" : "99")
				.put("feature", Json.row("busiorderid", o.get("busiorderid"), "financeorderid", o.get("financeorderid")));
	}

	/** One person's paid orders of an insurance in an area: personal number, total and the rows (year, amount, channel). */
	private static PspReply paidDetail(ServerState state, PspRequest req, String aae140, String rowsKey, String areaKey) {
		Map<String, String> person = insured(state, req);
		if (person == null) {
			return notInsured();
		}
		BigDecimal total = BigDecimal.ZERO;
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		Orders orders = orders(state);
		synchronized (orders) {
			for (Map<String, String> o : orders.list) {
				if (aae140.equals(o.get("AAE140")) && person.get("aac002").equals(o.get("AAC002"))
						&& req.get("AAF017").equals(o.get("AAF017")) && PAID.equals(o.get("paymentstatus"))) {
					total = total.add(new BigDecimal(o.get("AAA041")));
					rows.add(Json.row(areaKey, o.get("AAB301NAME"), "AAE001", o.get("AAE001"), "AAA041", o.get("AAA041"),
							"AAA079", o.get("paymenttypename")));
				}
			}
		}
		return PspReply.ok().put("AAC001", aac001(person)).put("AAE240", total.toPlainString()).put(rowsKey, rows);
	}

	static void register(HrssServer s) {
		final ServerState state = s.state();
		// an unfinished order of this account for the insurance blocks a new payment
		psp(s, "8007010001", (req, a) -> {
			Orders orders = orders(state);
			synchronized (orders) {
				for (Map<String, String> o : orders.list) {
					if (a.fields.get("userid").equals(o.get("userid")) && req.get("AAE140").equals(o.get("AAE140"))
							&& UNFINISHED.equals(o.get("paymentstatus"))) {
						return PspReply.fail("您有未完成的缴费订单(" + o.get("busiorderid") + ")，请稍后再试");
					}
				}
			}
			return PspReply.ok();
		});
		// payable areas of the insurance
		psp(s, "8007010012", (req, a) -> PspReply.ok().put("rows", areas(state, req.get("AAE140"))));
		// payable years of the insurance
		psp(s, "8007020008", (req, a) -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			JSONArray years = years(state, req.get("AAE140"));
			for (int i = 0; i < years.length(); i++) {
				rows.add(Json.row("aae001", years.optString(i)));
			}
			return PspReply.rows(rows);
		});
		// XNB: the insured person's levels (of the current payable year) and the channels
		psp(s, "8007010002", (req, a) -> {
			Map<String, String> person = insured(state, req);
			if (person == null) {
				return notInsured();
			}
			return PspReply.ok().put("AAE140", XNB).put("AAE175", seed(state).optJSONObject("names").optString(XNB))
					.put("AAC001", aac001(person)).put("AAE010", "").put("AAB301", person.get("areano"))
					.put("AAE001", years(state, XNB).optString(0)).put("AAC066", "")
					.put("rows", seed(state).optJSONArray("levels")).put("paymenttypes", seed(state).optJSONArray("channels"));
		});
		// JMYB: the insured person's amount, the rate of the area and year, and the channels
		psp(s, "8007020001", (req, a) -> {
			Map<String, String> person = insured(state, req);
			if (person == null) {
				return notInsured();
			}
			String rate = rate(state, req);
			if (rate.isEmpty()) {
				return PspReply.fail("该参保地暂无" + req.get("AAE001") + "年度的缴费标准");
			}
			return PspReply.ok().put("AAE140", JMYB).put("AAE175", seed(state).optJSONObject("names").optString(JMYB))
					.put("AAC001", aac001(person)).put("AAB301", person.get("areano")).put("AAE001", req.get("AAE001"))
					.put("AAA041", rate).put("paymenttypes", seed(state).optJSONArray("channels"));
		});
		// XNB order: the amount is the chosen level's
		psp(s, "8007010004", (req, a) -> {
			Map<String, String> person = insured(state, req);
			if (person == null) {
				return notInsured();
			}
			JSONObject level = find(seed(state).optJSONArray("levels"), "AAZ289", req.get("AAZ289"));
			if (level == null) {
				return PspReply.fail("请选择有效的缴费档次");
			}
			return order(state, req, a, XNB, person, years(state, XNB).optString(0), level.optString("AAA041"), level);
		});
		// JMYB order: the amount is the rate of the area and year
		psp(s, "8007020003", (req, a) -> {
			Map<String, String> person = insured(state, req);
			if (person == null) {
				return notInsured();
			}
			String rate = rate(state, req);
			if (rate.isEmpty()) {
				return PspReply.fail("该参保地暂无" + req.get("AAE001") + "年度的缴费标准");
			}
			return order(state, req, a, JMYB, person, req.get("AAE001"), rate, null);
		});
		// the payment result of an unfinished order of this account
		psp(s, "8007010006", (req, a) -> {
			String status = req.get("paymentstatus");
			if (!status.matches("[345]")) {
				return PspReply.fail("支付状态无效");
			}
			Orders orders = orders(state);
			synchronized (orders) {
				for (Map<String, String> o : orders.list) {
					if (o.get("busiorderid").equals(req.get("busiorderid")) && o.get("financeorderid").equals(req.get("financeorderid"))
							&& o.get("userid").equals(a.fields.get("userid"))) {
						if (!UNFINISHED.equals(o.get("paymentstatus"))) {
							return PspReply.fail("该订单已有支付结果");
						}
						o.put("paymentstatus", status);
						return PspReply.ok();
					}
				}
			}
			return PspReply.fail("订单不存在");
		});
		// the persons this account has ordered payments of the insurance for, one page (PageNumber from 1)
		psp(s, "8007010008", (req, a) -> {
			Map<String, Map<String, Object>> persons = new LinkedHashMap<String, Map<String, Object>>();
			Orders orders = orders(state);
			synchronized (orders) {
				for (Map<String, String> o : orders.list) {
					if (a.fields.get("userid").equals(o.get("userid")) && req.get("AAE140").equals(o.get("AAE140"))) {
						persons.putIfAbsent(o.get("AAC002") + "/" + o.get("AAF017"), Json.row("aac001", o.get("AAC001"),
								"aac003", o.get("AAC003"), "aac002", o.get("AAC002"), "aaf017", o.get("AAF017")));
					}
				}
			}
			List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(persons.values());
			int size = number(req.get("PageSize"), 20);
			int from = Math.min(all.size(), (number(req.get("PageNumber"), 1) - 1) * size);
			return PspReply.rows(all.subList(from, Math.min(all.size(), from + size)));
		});
		// JMYB: one person's payments (items) and their total
		psp(s, "8007020005", (req, a) -> paidDetail(state, req, JMYB, "items", "AAB301_NAME"));
		// XNB: one person's payments (rows) and their total, with the area
		psp(s, "8007010010", (req, a) -> {
			PspReply reply = paidDetail(state, req, XNB, "rows", "AAB301NAME");
			JSONObject area = find(areas(state, XNB), "areacode", req.get("AAF017"));
			return reply.isSuccess() ? reply.put("AAB301", req.get("AAF017")).put("AAB301NAME", area == null ? "" : area.optString("areaname")) : reply;
		});
	}

	/** A positive number from a request value, or the default. */
	private static int number(String value, int dflt) {
		try {
			int n = Integer.parseInt(value);
			return n > 0 ? n : dflt;
		} catch (NumberFormatException e) {
			return dflt;
		}
	}
}
