// Stand-in for the HRSS service platform (the app's server): the mobile medical services (8008xxxxxx:
// family members, hospitals and their schedules, outpatient cards, reservations) and the card-less
// medical-insurance payment platform at /paywithoutcard (util.Constant.PAYWITHOUTCARD_URL).
package hrssstub;

import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mobile medical services. State (one {@link Store} per server state) is seeded from the sections
 * "hospitals" (departments, doctors, schedules with fees and free slots), "outpatientCards" and
 * "payWithoutCard"; account holders come from the seeded persons and their medical binding.
 * Reservation status: "2" 未缴费 (the hospital takes card-less payment), "7" 已预约, "3" 已取消.
 */
public final class MedicalServices {
	/**
	 * Billing of the card-less payment platform: while false (always, outside tests) every payment
	 * answers "not paid". Only test code may set it true, and sets it back afterwards.
	 */
	public static volatile boolean payWithoutCardPays = false;

	private static final int PAGE = 10;
	private static final String UNPAID = "医保账户未完成扣款，订单未支付";

	private MedicalServices() {
	}

	/** The state of this group. Rows are maps of strings, as the client receives them. */
	public static final class Store {
		/** Account holders by ID number: peopleid, idnumber, peoplename, birthday, sextype, phonenumber, minumber, areano, defaultflag. */
		public final Map<String, Map<String, String>> people = new LinkedHashMap<String, Map<String, String>>();
		/** Family members: memberid, peopleid, membertype, idnumber, membername, ..., defaultflag, mi_pwd. */
		public final List<Map<String, String>> members = new ArrayList<Map<String, String>>();
		public final List<Map<String, String>> hospitals = new ArrayList<Map<String, String>>();
		public final List<Map<String, String>> departments = new ArrayList<Map<String, String>>();
		public final List<Map<String, String>> doctors = new ArrayList<Map<String, String>>();
		/** Schedule slots with their free count rmngnum. */
		public final List<Map<String, String>> schedules = new ArrayList<Map<String, String>>();
		/** Outpatient cards: hospid, outpatientid, patientno, idno, outpatientname (idno "" = not yet bound). */
		public final List<Map<String, String>> cards = new ArrayList<Map<String, String>>();
		/** Reservations (orders), oldest first. */
		public final List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
		/** Pay orders of the card-less platform: status "0" unpaid, "1" paid, "2" cancelled. */
		public final List<Map<String, String>> payOrders = new ArrayList<Map<String, String>>();
		/** Card-less payment accounts by medical number (sino): phone, paypwd (upper-case MD5). */
		public final Map<String, Map<String, String>> payAccounts = new LinkedHashMap<String, Map<String, String>>();
		/** Password reset codes by sino: {phone, code}. */
		final Map<String, String[]> resetCodes = new LinkedHashMap<String, String[]>();
		/** Payment SMS codes by sipayorderid. */
		final Map<String, String> paySmsCodes = new LinkedHashMap<String, String>();
	}

	/** The group's store of a server state, seeded on first use. */
	public static Store store(ServerState state) {
		return state.store(Store.class, () -> {
			try {
				return seed(state);
			} catch (Exception e) {
				throw new IllegalStateException("seed.json: hospitals, outpatientCards, payWithoutCard", e);
			}
		});
	}

	/** The first row whose key holds the value, or null. */
	public static Map<String, String> row(List<Map<String, String>> rows, String key, String value) {
		for (Map<String, String> r : rows) {
			if (value.equals(r.get(key))) {
				return r;
			}
		}
		return null;
	}

	private interface Service {
		PspReply handle(Store st, PspRequest req) throws Exception;
	}

	private static Store seed(ServerState state) throws Exception {
		Store st = new Store();
		JSONArray hospitals = state.seedArray("hospitals");
		for (int i = 0; i < hospitals.length(); i++) {
			JSONObject h = hospitals.getJSONObject(i);
			Map<String, String> hosp = Json.stringMap(h);
			hosp.remove("departments");
			StringBuilder deptDesc = new StringBuilder();
			JSONArray depts = h.getJSONArray("departments");
			for (int j = 0; j < depts.length(); j++) {
				JSONObject d = depts.getJSONObject(j);
				Map<String, String> dept = row("hospid", hosp.get("hospid"), "deptid", d.getString("deptid"),
						"deptname", d.getString("deptname"), "description", d.getString("description"));
				st.departments.add(dept);
				deptDesc.append(j == 0 ? "" : "、").append(d.getString("deptname"));
				JSONArray docs = d.getJSONArray("doctors");
				for (int k = 0; k < docs.length(); k++) {
					JSONObject doc = docs.getJSONObject(k);
					Map<String, String> doctor = new LinkedHashMap<String, String>(dept);
					doctor.remove("description");
					doctor.putAll(Json.stringMap(doc));
					doctor.remove("schedules");
					st.doctors.add(doctor);
					JSONArray slots = doc.getJSONArray("schedules");
					for (int n = 0; n < slots.length(); n++) {
						st.schedules.add(slot(doctor, Json.stringMap(slots.getJSONObject(n))));
					}
				}
			}
			hosp.put("deptDesc", deptDesc.toString());
			st.hospitals.add(hosp);
		}
		JSONArray cards = state.seedArray("outpatientCards");
		for (int i = 0; i < cards.length(); i++) {
			st.cards.add(Json.stringMap(cards.getJSONObject(i)));
		}
		JSONArray accounts = state.seedObject("payWithoutCard").optJSONArray("accounts");
		for (int i = 0; accounts != null && i < accounts.length(); i++) {
			Map<String, String> a = Json.stringMap(accounts.getJSONObject(i));
			st.payAccounts.put(a.get("sino"), a);
		}
		return st;
	}

	/** A schedule row as 8008020004 sends it; its date is today plus the seed's "day". */
	private static Map<String, String> slot(Map<String, String> doctor, Map<String, String> s) {
		String date = LocalDate.now().plusDays(Long.parseLong(s.get("day"))).toString();
		boolean halfDay = "1".equals(s.get("scheduletype"));
		String begin = halfDay ? "" : date + " " + s.get("begin") + ":00";
		String end = halfDay ? "" : date + " " + s.get("end") + ":00";
		return row("hospid", doctor.get("hospid"), "deptid", doctor.get("deptid"), "deptname", doctor.get("deptname"),
				"drid", doctor.get("drid"), "drname", doctor.get("drname"), "scheduleid", s.get("scheduleid"),
				"schemaid", "", "schemaseq", "", "scheduledate", date, "scheduletype", s.get("scheduletype"),
				"noonid", halfDay ? s.get("noonid") : "", "noonname", halfDay ? s.get("noonname") : "",
				"begintime", begin, "endtime", end,
				"scheduletime", halfDay ? s.get("noonname") : s.get("begin") + "-" + s.get("end"),
				"reglevelid", s.get("reglevelid"), "regfee", s.get("regfee"), "diagnosefee", s.get("diagnosefee"),
				"totalfee", new BigDecimal(s.get("regfee")).add(new BigDecimal(s.get("diagnosefee"))).toString(),
				"rmngnum", s.get("rmngnum"));
	}

	private static Map<String, String> row(String... keyValues) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	private static Map<String, String> pick(Map<String, String> from, String... keys) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String k : keys) {
			map.put(k, from.get(k) == null ? "" : from.get(k));
		}
		return map;
	}

	/** Success with the message the client shows (as a toast or the new status text). */
	private static PspReply done(String statusmessage) {
		return PspReply.fail(PspReply.SUCCESS, statusmessage);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static void register(HrssServer s) {
		final ServerState state = s.state();
		service(s, "8008010001", (st, req) -> {
			Map<String, String> holder = holder(state, st, req.get("aac002"), req.get("aac003"));
			if (holder == null) {
				return PspReply.fail("未找到该参保人信息");
			}
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> m : family(st, holder)) {
				Map<String, String> r = new LinkedHashMap<String, String>(m);
				r.remove("mi_pwd");
				rows.add(r);
			}
			return PspReply.ok(holder).put("rows", rows);
		});
		service(s, "8008010002", (st, req) -> {
			Map<String, String> holder = holder(state, st, req.get("people_idnumber"), req.get("people_name"));
			if (holder == null) {
				return PspReply.fail("未找到该参保人信息");
			}
			String id = req.get("id_number");
			if (!id.matches("\\d{17}[0-9Xx]")) {
				return PspReply.fail("身份证号有误");
			}
			if (id.equals(holder.get("idnumber")) || row(family(st, holder), "idnumber", id) != null) {
				return PspReply.fail("该家庭成员已存在");
			}
			Map<String, String> m = row("memberid", state.nextId("M"), "peopleid", holder.get("peopleid"),
					"membertype", req.get("member_type"), "idnumber", id, "membername", req.get("member_name"),
					"birthday", id.substring(6, 14), "sextype", (id.charAt(16) - '0') % 2 == 1 ? "1" : "0",
					"phonenumber", req.get("phone_number"), "minumber", req.get("mi_number"), "areano", req.get("area_no"),
					"defaultflag", "0", "mi_pwd", req.get("mi_pwd"));
			st.members.add(m);
			setDefault(st, holder, m, "1".equals(req.get("default_flag")));
			return done("家庭成员添加成功");
		});
		service(s, "8008010003", (st, req) -> {
			Map<String, String> holder = row(new ArrayList<Map<String, String>>(st.people.values()), "peopleid", req.get("people_id"));
			if (holder == null) {
				return PspReply.fail("未找到该参保人信息");
			}
			boolean self = "1".equals(req.get("peopleormember_flag"));
			Map<String, String> target = self ? holder : row(family(st, holder), "memberid", req.get("member_id"));
			if (target == null) {
				return PspReply.fail("未找到该家庭成员");
			}
			if ("Y".equals(req.get("delete_flag"))) {
				if (self) {
					return PspReply.fail("不能删除本人");
				}
				st.members.remove(target);
				setDefault(st, holder, target, false);
				return done("家庭成员删除成功");
			}
			setDefault(st, holder, target, "1".equals(req.get("default_flag")));
			return done("家庭成员修改成功");
		});
		service(s, "8008020001", (st, req) -> hospitals(s, st, req));
		service(s, "8008020002", (st, req) -> {
			if (row(st.hospitals, "hospid", req.get("hospid")) == null) {
				return PspReply.fail("医院不存在");
			}
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> d : st.departments) {
				if (d.get("hospid").equals(req.get("hospid"))) {
					Map<String, String> r = pick(d, "deptid", "deptname", "description");
					r.put("firstletter", "");
					rows.add(r);
				}
			}
			return PspReply.rows(rows);
		});
		service(s, "8008020003", (st, req) -> {
			for (Map<String, String> d : st.doctors) {
				if (d.get("hospid").equals(req.get("hospid")) && d.get("deptid").equals(req.get("deptid"))
						&& d.get("drid").equals(req.get("drid"))) {
					return PspReply.rows(Collections.singletonList(row("doctorid", d.get("drid"), "doctorname", d.get("drname"),
							"deptname", d.get("deptname"), "gender", d.get("gender"), "description", d.get("description"))));
				}
			}
			return PspReply.fail("未找到该医生");
		});
		service(s, "8008020004", (st, req) -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> slot : st.schedules) {
				if (slot.get("hospid").equals(req.get("hospid")) && slot.get("deptid").equals(req.get("deptid"))
						&& (req.get("drid").isEmpty() || slot.get("drid").equals(req.get("drid")))) {
					rows.add(slot);
				}
			}
			rows.sort((a, b) -> a.get("scheduledate").compareTo(b.get("scheduledate")));
			return PspReply.rows(rows);
		});
		service(s, "8008020005", (st, req) -> {
			Map<String, String> card = card(st, req.get("hospid"), req.get("idno"));
			if (card == null) {
				return done("未办理就诊卡").put("rows", new ArrayList<Object>());
			}
			return done("已有就诊卡").put("rows", Collections.singletonList(pick(card, "outpatientid", "patientno")));
		});
		service(s, "8008020012", (st, req) -> {
			String hospid = req.get("hospid");
			String idno = req.get("idno");
			if (row(st.hospitals, "hospid", hospid) == null) {
				return PspReply.fail("医院不存在");
			}
			if (idno.isEmpty()) {
				return PspReply.fail("证件号码不能为空");
			}
			Map<String, String> card;
			if (!req.get("outpatientid").isEmpty()) {
				card = null;
				for (Map<String, String> c : st.cards) {
					if (c.get("hospid").equals(hospid) && c.get("outpatientid").equals(req.get("outpatientid"))) {
						card = c;
					}
				}
				if (card == null) {
					return PspReply.fail("该医院没有此门诊号");
				}
				if (!card.get("idno").isEmpty() && !card.get("idno").equals(idno)) {
					return PspReply.fail("该门诊号已绑定他人");
				}
			} else {
				card = card(st, hospid, idno);
				if (card == null) {
					card = row("hospid", hospid, "outpatientid", state.nextId("MZ"), "patientno", state.nextId("PN"));
					st.cards.add(card);
				}
			}
			card.put("idno", idno);
			card.put("outpatientname", req.get("outpatientname"));
			return PspReply.rows(Collections.singletonList(pick(card, "outpatientid", "patientno")));
		});
		service(s, "8008020006", (st, req) -> reserve(state, st, req));
		service(s, "8008020015", (st, req) -> {
			Map<String, String> order = row(st.orders, "orderid", req.get("orderid"));
			if (order == null) {
				return PspReply.fail("预约单不存在");
			}
			if (!"2".equals(order.get("orderstatus"))) {
				return PspReply.fail("该预约单无需缴费");
			}
			if (!order.get("outpatientname").equals(req.get("outpatientname"))
					|| !order.get("patientno").equals(req.get("outpatientcardno"))) {
				return PspReply.fail("就诊人信息与预约单不符");
			}
			Map<String, String> pay = row("sipayorderid", state.nextId("SP"), "ordervalidcode", state.nextId("V"),
					"orderid", order.get("orderid"), "totalfee", order.get("totalfee"), "sino", order.get("sipersonno"),
					"hospname", order.get("hospname"), "createtime", now(),
					"orderdesc", "挂号费 " + order.get("deptname") + " " + order.get("doctorname"),
					"busicycleno", state.nextId("B"), "status", "0", "paytime", "");
			st.payOrders.add(pay);
			return PspReply.rows(Collections.singletonList(row("sipayorderid", pay.get("sipayorderid"),
					"payordersecuritycode", pay.get("ordervalidcode"), "akc190", order.get("orderid"),
					"akc264", order.get("totalfee"), "akc260", "", "akc255", "", "akc261", "", "akc087", "",
					"payphone", order.get("payphone"), "busicycleno", pay.get("busicycleno"), "operatorid", "")));
		});
		service(s, "8008020009", (st, req) -> {
			Map<String, String> order = row(st.orders, "orderid", req.get("orderid"));
			if (order == null) {
				return PspReply.fail("预约单不存在");
			}
			if ("7".equals(order.get("orderstatus"))) {
				return PspReply.fail(PspReply.ALREADY_PAID, "该预约单已缴费");
			}
			Map<String, String> pay = row(st.payOrders, "sipayorderid", req.get("sipayorderid"));
			if (pay == null || !pay.get("orderid").equals(order.get("orderid")) || !"1".equals(pay.get("status"))) {
				return PspReply.fail("未查询到该预约单的支付结果");
			}
			paid(order);
			return done("缴费成功");
		});
		service(s, "8008020017", (st, req) -> {
			Map<String, String> pay = row(st.payOrders, "sipayorderid", req.get("sipayorderid"));
			if (pay == null || !pay.get("orderid").equals(req.get("orderid"))) {
				return PspReply.fail("支付订单不存在");
			}
			if ("0".equals(pay.get("status"))) {
				pay.put("status", "2");
			}
			return PspReply.ok().put("orderid", pay.get("orderid")).put("status", pay.get("status"));
		});
		service(s, "8008020019", (st, req) -> {
			Map<String, String> order = row(st.orders, "orderid", req.get("orderid"));
			if (order == null) {
				return PspReply.fail("预约单不存在");
			}
			for (Map<String, String> pay : st.payOrders) {
				if (pay.get("orderid").equals(order.get("orderid")) && "1".equals(pay.get("status"))
						&& !"7".equals(order.get("orderstatus"))) {
					paid(order);
				}
			}
			if ("7".equals(order.get("orderstatus"))) {
				return done(order.get("regstatus"));
			}
			return PspReply.fail("该预约单" + order.get("regstatus"));
		});
		service(s, "8008020007", (st, req) -> {
			Set<String> visitors = new HashSet<String>();
			JSONArray list = new JSONArray(req.get("jsonnameandidno").isEmpty() ? "[]" : req.get("jsonnameandidno"));
			for (int i = 0; i < list.length(); i++) {
				JSONObject v = list.getJSONObject(i);
				visitors.add(v.optString("idno") + "|" + v.optString("outpatientname"));
			}
			String keyword = req.get("keyword");
			List<Map<String, String>> found = new ArrayList<Map<String, String>>();
			for (Map<String, String> o : st.orders) {
				String text = o.get("hospname") + o.get("deptname") + o.get("doctorname") + o.get("outpatientname");
				if (visitors.contains(o.get("idno") + "|" + o.get("outpatientname")) && text.contains(keyword)) {
					found.add(0, o);
				}
			}
			return PspReply.rows(page(found, req.get("pageno")));
		});
		service(s, "8008020010", (st, req) -> {
			Map<String, String> order = row(st.orders, "orderid", req.get("orderid"));
			if (order == null) {
				return PspReply.fail("预约单不存在");
			}
			if (!"7".equals(order.get("orderstatus")) && !"2".equals(order.get("orderstatus"))) {
				return PspReply.fail("该预约单" + order.get("regstatus") + "，不能取消");
			}
			order.put("orderstatus", "3");
			order.put("regstatus", "已取消");
			Map<String, String> slot = row(st.schedules, "scheduleid", order.get("scheduleid"));
			slot.put("rmngnum", String.valueOf(Integer.parseInt(slot.get("rmngnum")) + 1));
			for (Map<String, String> pay : st.payOrders) {
				if (pay.get("orderid").equals(order.get("orderid")) && "0".equals(pay.get("status"))) {
					pay.put("status", "2");
				}
			}
			return done("已取消");
		});

		s.handle("/hospitalpic/", "hospital pictures (8008020001 piclink)", ex -> {
			try (InputStream in = HrssServer.openData("hospital.png")) {
				String hospid = ex.getRequestURI().getPath().substring("/hospitalpic/".length());
				if (row(store(state).hospitals, "hospid", hospid) == null) {
					HrssServer.send(ex, 404, "text/plain; charset=UTF-8", "no such hospital");
					return;
				}
				byte[] png = in.readAllBytes();
				ex.getResponseHeaders().set("Content-Type", "image/png");
				ex.sendResponseHeaders(200, png.length);
				ex.getResponseBody().write(png);
			} finally {
				ex.close();
			}
		});
		s.handle("/paywithoutcard", "card-less medical-insurance payment platform (RSA key + DES data)", ex -> {
			try {
				byte[] key;
				Map<String, String> params;
				try {
					JSONObject body = new JSONObject(HrssServer.readBody(ex));
					key = Base64.getDecoder().decode(Crypto.rsaDecryptText(body.getString("encrptedkey"), Crypto.payWithoutCardKey()));
					params = Json.stringMap(new JSONObject(Crypto.desDecryptText(body.getString("encrpteddata"), key)));
				} catch (Exception e) {
					HrssServer.send(ex, 400, "text/plain; charset=UTF-8", "not a card-less payment request: " + e);
					return;
				}
				Store st = store(state);
				Map<String, String> result;
				synchronized (st) {
					result = platform(state, st, params);
				}
				System.out.println("[hrss-stub] paywithoutcard " + params.get("transtype") + " -> " + result.get("resultcode") + " " + result.get("resultmsg"));
				HrssServer.send(ex, 200, "application/json; charset=UTF-8",
						new JSONObject().put("encrpteddata", Crypto.desEncryptText(new JSONObject(result).toString(), key)).toString());
			} catch (Exception e) {
				e.printStackTrace();
				HrssServer.send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e));
			} finally {
				ex.close();
			}
		});
	}

	private static void service(HrssServer s, String serviceid, Service service) {
		s.psp(serviceid, req -> {
			Store st = store(s.state());
			synchronized (st) {
				return service.handle(st, req);
			}
		});
	}

	/** The holder's people row (made from the seeded person and the account's medical binding on first use); null if ID and name don't match a person. */
	private static Map<String, String> holder(ServerState state, Store st, String aac002, String aac003) {
		Map<String, String> p = st.people.get(aac002);
		if (p == null) {
			Map<String, String> person = AccountServices.person(state, aac002);
			if (person == null) {
				return null;
			}
			AccountServices.Account account = AccountServices.find(state, aac002);
			Map<String, String> medical = account == null ? null : account.bindings.get("03");
			p = row("peopleid", state.nextId("P"), "idnumber", aac002, "peoplename", person.get("aac003"),
					"birthday", person.get("aac006"), "sextype", person.get("aac004"), "phonenumber", person.get("phone"),
					"minumber", medical == null ? "" : medical.getOrDefault("bac001", ""), "areano", person.get("areano"),
					"defaultflag", "1");
			st.people.put(aac002, p);
		}
		return p.get("peoplename").equals(aac003) ? p : null;
	}

	private static List<Map<String, String>> family(Store st, Map<String, String> holder) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : st.members) {
			if (m.get("peopleid").equals(holder.get("peopleid"))) {
				list.add(m);
			}
		}
		return list;
	}

	/** Makes one of holder and family the default visitor, or takes the flag off; with none left the holder is the default. */
	private static void setDefault(Store st, Map<String, String> holder, Map<String, String> who, boolean makeDefault) {
		if (makeDefault) {
			holder.put("defaultflag", "0");
			for (Map<String, String> m : family(st, holder)) {
				m.put("defaultflag", "0");
			}
		}
		who.put("defaultflag", makeDefault ? "1" : "0");
		boolean any = "1".equals(holder.get("defaultflag"));
		for (Map<String, String> m : family(st, holder)) {
			any |= "1".equals(m.get("defaultflag"));
		}
		if (!any) {
			holder.put("defaultflag", "1");
		}
	}

	private static Map<String, String> card(Store st, String hospid, String idno) {
		for (Map<String, String> c : st.cards) {
			if (!idno.isEmpty() && c.get("hospid").equals(hospid) && c.get("idno").equals(idno)) {
				return c;
			}
		}
		return null;
	}

	private static List<Map<String, String>> page(List<Map<String, String>> rows, String pageno) {
		int p = pageno.matches("\\d+") ? Math.max(1, Integer.parseInt(pageno)) : 1;
		int from = Math.min(rows.size(), (p - 1) * PAGE);
		return rows.subList(from, Math.min(rows.size(), from + PAGE));
	}

	/** 8008020001: hospitals of an area code matching the name search, nearest first from lng/lat, 10 a page. */
	private static PspReply hospitals(HrssServer s, Store st, PspRequest req) {
		double lng = parse(req.get("lng"));
		double lat = parse(req.get("lat"));
		boolean located = lng != 0 || lat != 0;
		String name = req.get("hospname");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> h : st.hospitals) {
			if ((req.get("areacode").isEmpty() || req.get("areacode").equals(h.get("areacode")))
					&& (h.get("hospname").contains(name) || h.get("abbrname").contains(name))) {
				Map<String, String> r = pick(h, "hospid", "hospname", "abbrname", "description", "grade", "deptDesc",
						"designcode", "level", "address", "ismobilereg", "isapplysitpay");
				r.put("districtcode", h.get("areacode"));
				r.put("piclink", s.baseUrl() + "/hospitalpic/" + h.get("hospid"));
				r.put("distance", located ? String.format("%.1f", km(lat, lng, parse(h.get("lat")), parse(h.get("lng")))) : "");
				rows.add(r);
			}
		}
		if (located) {
			rows.sort((a, b) -> Double.compare(parse(a.get("distance")), parse(b.get("distance"))));
		}
		return PspReply.rows(page(rows, req.get("pageno")));
	}

	private static double parse(String number) {
		try {
			return Double.parseDouble(number);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** 8008020006: takes one free place of the slot for the visitor's outpatient card. */
	private static PspReply reserve(ServerState state, Store st, PspRequest req) {
		Map<String, String> slot = null;
		for (Map<String, String> r : st.schedules) {
			boolean same = req.get("scheduleid").isEmpty()
					? !req.get("schemaid").isEmpty() && req.get("schemaid").equals(r.get("schemaid")) && req.get("schemaseq").equals(r.get("schemaseq"))
					: req.get("scheduleid").equals(r.get("scheduleid"));
			if (same && r.get("hospid").equals(req.get("hospid"))) {
				slot = r;
			}
		}
		if (slot == null) {
			return PspReply.fail("号源不存在");
		}
		if (Integer.parseInt(slot.get("rmngnum")) <= 0) {
			return PspReply.fail("该时段号源已满，请选择其他时段");
		}
		Map<String, String> card = null;
		for (Map<String, String> c : st.cards) {
			if (c.get("hospid").equals(req.get("hospid")) && c.get("outpatientid").equals(req.get("outpatientid"))
					&& c.get("idno").equals(req.get("idno"))) {
				card = c;
			}
		}
		if (card == null) {
			return PspReply.fail("就诊卡无效，请先绑定就诊卡");
		}
		slot.put("rmngnum", String.valueOf(Integer.parseInt(slot.get("rmngnum")) - 1));
		Map<String, String> hosp = row(st.hospitals, "hospid", slot.get("hospid"));
		boolean pay = "1".equals(hosp.get("isapplysitpay"));
		Map<String, String> order = pick(slot, "hospid", "deptid", "deptname", "drid", "drname", "scheduleid", "schemaid",
				"schemaseq", "scheduletype", "scheduledate", "noonid", "noonname", "begintime", "endtime", "scheduletime",
				"reglevelid", "totalfee", "regfee", "diagnosefee", "rmngnum");
		order.putAll(pick(req.data(), "idno", "outpatientname", "gender", "birthdate", "phone", "sipersonno"));
		order.putAll(row("orderid", state.nextId("R"), "regno", state.nextId(""), "outpatientid", card.get("outpatientid"),
				"patientno", card.get("patientno"), "hospcode", hosp.get("hospid"), "hospname", hosp.get("hospname"),
				"doctorname", slot.get("drname"), "regdate", now(), "inspectfee", "0", "spclfee", "0", "couponinfo", "",
				"isapplysitpay", hosp.get("isapplysitpay"), "akc087", "", "payphone", req.get("phone"), "paystatus", "0",
				"orderstatus", pay ? "2" : "7", "regstatus", pay ? "未缴费" : "已预约"));
		st.orders.add(order);
		return PspReply.rows(Collections.singletonList(order));
	}

	private static void paid(Map<String, String> order) {
		order.put("orderstatus", "7");
		order.put("regstatus", "已预约");
		order.put("paystatus", "1");
	}

	private static Map<String, String> result(String code, String msg) {
		return row("resultcode", code, "resultmsg", msg);
	}

	/**
	 * The card-less platform: order query and password reset for real; the payment steps (payApply,
	 * outpatientPayment, quickOutpatientPayment) are billing and answer unpaid unless a test set
	 * {@link #payWithoutCardPays}.
	 */
	private static Map<String, String> platform(ServerState state, Store st, Map<String, String> p) {
		String type = p.getOrDefault("transtype", "");
		if (type.equals("rstPWDApply")) {
			String sino = p.getOrDefault("sipno", "");
			String phone = p.getOrDefault("phoneno", "");
			Map<String, String> account = st.payAccounts.get(sino);
			if (sino.isEmpty()) {
				return result("2", "医保编号不能为空");
			}
			if (account != null && !account.get("phone").equals(phone)) {
				return result("2", "手机号与医保脱卡支付服务登记的手机号不一致");
			}
			st.resetCodes.put(sino, new String[] { phone, state.issueSmsCode(phone) });
			return result("0", "短信验证码已发送");
		}
		if (type.equals("rstPWD")) {
			String sino = p.getOrDefault("sipno", "");
			String[] pending = st.resetCodes.get(sino);
			if (pending == null || !pending[1].equals(p.get("phonevalidcode"))) {
				return result("3", "短信验证码错误或已失效");
			}
			if (p.getOrDefault("paypwd", "").isEmpty()) {
				return result("2", "支付密码不能为空");
			}
			st.resetCodes.remove(sino);
			st.payAccounts.put(sino, row("sino", sino, "phone", pending[0], "paypwd", p.get("paypwd")));
			return result("0", "重置密码成功");
		}
		Map<String, String> pay = null;
		for (Map<String, String> o : st.payOrders) {
			if (o.get("sipayorderid").equals(p.get("orderid")) && o.get("ordervalidcode").equals(p.get("ordervalidcode"))) {
				pay = o;
			}
		}
		if (pay == null) {
			return result("2", "支付订单不存在");
		}
		Map<String, String> account = st.payAccounts.get(pay.get("sino"));
		if (type.equals("queryOrder")) {
			Map<String, String> r = result("0", "查询成功");
			r.putAll(pick(pay, "totalfee", "sino", "busicycleno", "hospname", "createtime", "orderdesc"));
			return r;
		}
		if (!"0".equals(pay.get("status"))) {
			return result("2", "1".equals(pay.get("status")) ? "该订单已支付" : "该订单已取消");
		}
		if (account == null) {
			return result("2", "请先设置医保脱卡支付密码");
		}
		if (!type.equals("payApply") && !type.equals("quickOutpatientPayment") && !type.equals("outpatientPayment")) {
			return result("2", "不支持的交易类型");
		}
		if (type.equals("payApply")) {
			if (!payWithoutCardPays) {
				return result("2", UNPAID);
			}
			st.paySmsCodes.put(pay.get("sipayorderid"), state.issueSmsCode(account.get("phone")));
			return result("0", "短信验证码已发送");
		}
		if (type.equals("outpatientPayment") && !String.valueOf(st.paySmsCodes.get(pay.get("sipayorderid"))).equals(p.get("phonevalidcode"))) {
			return result("3", "短信验证码错误或已失效");
		}
		if (!account.get("paypwd").equals(p.get("paypwd"))) {
			return result("1", "支付密码错误，请重新输入");
		}
		if (!payWithoutCardPays) {
			return result("2", UNPAID);
		}
		pay.put("status", "1");
		pay.put("paytime", now());
		Map<String, String> r = result("0", "支付成功");
		r.putAll(pick(pay, "sipayorderid", "orderid", "busicycleno", "totalfee", "paytime"));
		return r;
	}
}
