// Stand-in for the HRSS service platform (the app's server): accounts, login, registration, passwords,
// phone binding and service bindings.
package hrssstub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Account services: accounts keyed by user id, each with its bindings per busitype (01 staff pension,
 * 02 unemployment, 03 medical, 04 institution pension, 09 phone); SMS operations pending by desmsgid.
 * Insurance numbers are checked against the seeded records of seed section "insurance" (number, person,
 * area, medical password) and the person's birth date; areas come from seed section "areas".
 */
public final class AccountServices {
	private AccountServices() {
	}

	/** An account: its fields (userid, aac002, aac003, usertoken, userclass, mphonenum, areano) and bindings by busitype. */
	public static final class Account {
		public final Map<String, String> fields = new LinkedHashMap<String, String>();
		public final Map<String, Map<String, String>> bindings = new ConcurrentHashMap<String, Map<String, String>>();
	}

	/** An SMS operation waiting for its code: register, reset, bindPhone or unbindPhone. */
	static final class Pending {
		final String op;
		final String phone;
		volatile String code;
		final Map<String, String> data;

		Pending(String op, String phone, Map<String, String> data) {
			this.op = op;
			this.phone = phone;
			this.data = data;
		}
	}

	/** All accounts, in seed order first, and the pending SMS operations by desmsgid. */
	static final class Accounts {
		final List<Account> list = Collections.synchronizedList(new ArrayList<Account>());
		final Map<String, Pending> pending = new ConcurrentHashMap<String, Pending>();
	}

	/** busitype, bind, unbind and query service, the number's name in messages. */
	private static final String[][] INSURANCES = {
			{ "03", "9004040001", "9004040002", "9004040003", "医保个人编号" },
			{ "01", "9004040011", "9004040012", "9004040013", "职工养老编号" },
			{ "02", "9004040031", "9004040032", "9004040033", "失业保险编号" },
			{ "04", "9004040041", "9004040042", "9004040043", "机关养老编号" } };

	static Accounts accounts(ServerState state) {
		return state.store(Accounts.class, () -> {
			Accounts accounts = new Accounts();
			JSONArray seed = state.seedArray("accounts");
			for (int i = 0; i < seed.length(); i++) {
				JSONObject o = seed.optJSONObject(i);
				Account a = new Account();
				a.fields.putAll(Json.stringMap(o));
				a.fields.remove("bindings");
				JSONArray b = o.optJSONArray("bindings");
				for (int j = 0; b != null && j < b.length(); j++) {
					Map<String, String> binding = Json.stringMap(b.optJSONObject(j));
					a.bindings.put(binding.get("busitype"), binding);
				}
				accounts.list.add(a);
			}
			return accounts;
		});
	}

	/** The account whose user id, ID number or phone number is the given login id; null if none. */
	public static Account find(ServerState state, String loginId) {
		synchronized (accounts(state).list) {
			for (Account a : accounts(state).list) {
				if (loginId.equals(a.fields.get("userid")) || loginId.equals(a.fields.get("aac002"))
						|| loginId.equals(a.fields.get("mphonenum"))) {
					return a;
				}
			}
		}
		return null;
	}

	/** The seeded person with this ID number; null if none. */
	static Map<String, String> person(ServerState state, String aac002) {
		return seedRow(state, "persons", "aac002", aac002, null, null);
	}

	/** The seeded area with this code; null if none. */
	static Map<String, String> area(ServerState state, String areano) {
		return seedRow(state, "areas", "areano", areano, null, null);
	}

	/** Seed section "insurance": the records of each busitype. */
	private static final Map<String, String> RECORDS = Map.of("01", "staffPension", "02", "unemployment", "03", "medical",
			"04", "officePension");

	/**
	 * The seeded insurance record with this number: its person (aac002), area, akc300, the medical password
	 * ("password", from busipass) and the person's birth date as yyMMdd ("aac006"); null if none.
	 */
	static Map<String, String> insuranceNumber(ServerState state, String busitype, String bac001) {
		JSONArray rows = state.seedObject("insurance").optJSONArray(RECORDS.get(busitype));
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject o = rows.optJSONObject(i);
			if (bac001.equals(o.optString("bac001"))) {
				Map<String, String> n = new LinkedHashMap<String, String>();
				for (String k : new String[] { "aac002", "bac001", "areano", "akc300" }) {
					if (o.has(k)) {
						n.put(k, o.optString(k));
					}
				}
				n.put("password", o.optString("busipass"));
				n.put("aac006", person(state, n.get("aac002")).get("aac006").substring(2));
				return n;
			}
		}
		return null;
	}

	private static Map<String, String> seedRow(ServerState state, String section, String key, String value, String key2,
			String value2) {
		JSONArray rows = state.seedArray(section);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject o = rows.optJSONObject(i);
			if (value.equals(o.optString(key)) && (key2 == null || value2.equals(o.optString(key2)))) {
				return Json.stringMap(o);
			}
		}
		return null;
	}

	/** The logged-in account of a request: its pilot user id with the header's password token. */
	static Account loggedIn(ServerState state, PspRequest req) {
		Account a = find(state, req.userid());
		return a != null && a.fields.get("usertoken").equals(req.usertoken()) ? a : null;
	}

	private static PspReply notLoggedIn() {
		return PspReply.fail(PspReply.AUTH_FAILED, "用户未登录或登录已失效，请重新登录");
	}

	/** Starts an SMS operation: a new desmsgid, a code sent to the phone. */
	private static PspReply sendCode(ServerState state, String op, String phone, Map<String, String> data) {
		Pending p = new Pending(op, phone, data);
		p.code = state.issueSmsCode(phone);
		String desmsgid = state.nextId("M");
		accounts(state).pending.put(desmsgid, p);
		return PspReply.ok().desmsgid(desmsgid);
	}

	/** The pending operation of the request's desmsgid if it is of this kind; null otherwise. */
	private static Pending pending(ServerState state, String op, PspRequest req) {
		Pending p = accounts(state).pending.get(req.get("desmsgid"));
		return p != null && p.op.equals(op) ? p : null;
	}

	/** The failure for a missing operation or a wrong code; null when the code is right. */
	private static PspReply wrongCode(Pending p, PspRequest req) {
		if (p == null) {
			return PspReply.fail("请先获取验证码");
		}
		return p.code.equals(req.get("verifycode")) ? null : PspReply.fail("验证码错误，请重新输入");
	}

	private static String boundPhone(Account a) {
		Map<String, String> b = a.bindings.get("09");
		return b == null ? "" : b.getOrDefault("mphonenum", "");
	}

	static void register(HrssServer s) {
		final ServerState state = s.state();
		// login: the pilot userid is what the user typed; the header token is the password's hash
		s.psp("9004030001", req -> {
			Account a = find(state, req.userid());
			if (a == null || !a.fields.get("usertoken").equals(req.usertoken())) {
				return PspReply.fail(PspReply.AUTH_FAILED, "用户名或密码错误");
			}
			Map<String, String> p = person(state, a.fields.get("aac002"));
			String aac003 = a.fields.containsKey("aac003") ? a.fields.get("aac003") : p == null ? "" : p.get("aac003");
			return PspReply.ok().put("userid", a.fields.get("userid")).put("aac002", a.fields.get("aac002"))
					.put("aac003", aac003).put("userclass", a.fields.get("userclass"));
		});
		// all bindings of the user; with none, data without rows (the client then sees one empty row)
		s.psp("9004040099", req -> {
			Account a = loggedIn(state, req);
			if (a == null) {
				return notLoggedIn();
			}
			if (a.bindings.isEmpty()) {
				return PspReply.ok();
			}
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (String busitype : new String[] { "01", "02", "03", "04", "09" }) {
				Map<String, String> b = a.bindings.get(busitype);
				if (b == null) {
					continue;
				}
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("busitype", busitype);
				row.put("bac001", b.getOrDefault("bac001", ""));
				row.put("areano", b.getOrDefault("areano", ""));
				row.put("akc300", b.getOrDefault("akc300", ""));
				row.put("mphonenum", b.getOrDefault("mphonenum", ""));
				rows.add(row);
			}
			return PspReply.rows(rows);
		});
		// areas: aae140 "999" lists all, another code the areas that name it
		s.psp("9004040091", req -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			JSONArray areas = state.seedArray("areas");
			for (int i = 0; i < areas.length(); i++) {
				JSONObject o = areas.optJSONObject(i);
				JSONArray only = o.optJSONArray("aae140");
				boolean listed = "999".equals(req.get("aae140"));
				for (int j = 0; only != null && j < only.length(); j++) {
					listed |= req.get("aae140").equals(only.optString(j));
				}
				if (listed) {
					Map<String, String> row = new LinkedHashMap<String, String>();
					row.put("areano", o.optString("areano"));
					row.put("areaname", o.optString("areaname"));
					rows.add(row);
				}
			}
			return PspReply.rows(rows);
		});

		// ---- registration ----
		s.psp("9004010007", req -> {
			String aac002 = req.get("aac002");
			String phone = req.get("mphonenum");
			if (req.get("areano").isEmpty() || req.get("aac003").isEmpty() || aac002.isEmpty() || phone.isEmpty()) {
				return PspReply.fail("注册信息不完整");
			}
			if (area(state, req.get("areano")) == null) {
				return PspReply.fail("地区编码不存在");
			}
			if (find(state, aac002) != null) {
				return PspReply.fail("该身份证号已注册");
			}
			Map<String, String> p = person(state, aac002);
			if (p != null && !p.get("aac003").equals(req.get("aac003"))) {
				return PspReply.fail("姓名与身份证号不符");
			}
			if (find(state, phone) != null) {
				return PspReply.fail("该手机号已被其他账号使用");
			}
			return sendCode(state, "register", phone, new LinkedHashMap<String, String>(req.data()));
		});
		s.psp("9004010009", req -> {
			Pending p = pending(state, "register", req);
			if (p == null) {
				return PspReply.fail("请先申请注册");
			}
			p.code = state.issueSmsCode(p.phone);
			return PspReply.ok();
		});
		s.psp("9004010008", req -> {
			Pending p = pending(state, "register", req);
			PspReply refused = wrongCode(p, req);
			if (refused != null) {
				return refused;
			}
			if (req.get("usertoken").isEmpty()) {
				return PspReply.fail("密码不能为空");
			}
			Account a = new Account();
			synchronized (accounts(state).list) {
				if (find(state, p.data.get("aac002")) != null) {
					return PspReply.fail("该身份证号已注册");
				}
				a.fields.put("userid", state.nextId("U"));
				a.fields.put("aac002", p.data.get("aac002"));
				a.fields.put("aac003", p.data.get("aac003"));
				a.fields.put("usertoken", req.get("usertoken"));
				a.fields.put("userclass", "个人用户");
				a.fields.put("mphonenum", p.phone);
				a.fields.put("areano", p.data.get("areano"));
				// the phone was verified by the code: it counts as the account's bound phone
				Map<String, String> phone = new LinkedHashMap<String, String>();
				phone.put("busitype", "09");
				phone.put("mphonenum", p.phone);
				a.bindings.put("09", phone);
				accounts(state).list.add(a);
			}
			accounts(state).pending.remove(req.get("desmsgid"));
			return PspReply.ok().put("userid", a.fields.get("userid"));
		});

		// ---- passwords ----
		// find password: the pilot userid is the typed ID number, the phone must be the account's
		s.psp("9004020003", req -> {
			Account a = find(state, req.userid());
			if (a == null) {
				return PspReply.fail("该身份证号未注册");
			}
			String phone = req.get("mphonenum");
			if (phone.isEmpty() || !phone.equals(a.fields.get("mphonenum")) && !phone.equals(boundPhone(a))) {
				return PspReply.fail("手机号与注册信息不符");
			}
			Map<String, String> data = new LinkedHashMap<String, String>();
			data.put("userid", a.fields.get("userid"));
			return sendCode(state, "reset", phone, data);
		});
		s.psp("9004020004", req -> {
			Pending p = pending(state, "reset", req);
			Account a = find(state, req.userid());
			if (p != null && (a == null || !a.fields.get("userid").equals(p.data.get("userid")))) {
				p = null;
			}
			PspReply refused = wrongCode(p, req);
			if (refused != null) {
				return refused;
			}
			if (req.get("newtoken").isEmpty()) {
				return PspReply.fail("密码不能为空");
			}
			a.fields.put("usertoken", req.get("newtoken"));
			accounts(state).pending.remove(req.get("desmsgid"));
			return PspReply.ok();
		});
		// change password: the header token is the old password's hash
		s.psp("9004020002", req -> {
			Account a = find(state, req.userid());
			if (a == null || !a.fields.get("usertoken").equals(req.usertoken())) {
				return PspReply.fail(PspReply.AUTH_FAILED, "原密码错误");
			}
			if (req.get("newtoken").isEmpty()) {
				return PspReply.fail("新密码不能为空");
			}
			a.fields.put("usertoken", req.get("newtoken"));
			return PspReply.ok();
		});

		// ---- phone binding ----
		s.psp("9004010015", req -> {
			Account a = loggedIn(state, req);
			return a == null ? notLoggedIn() : PspReply.ok().put("mphonenum", boundPhone(a));
		});
		s.psp("9004010010", req -> {
			Account a = loggedIn(state, req);
			if (a == null) {
				return notLoggedIn();
			}
			String phone = req.get("mphonenum");
			if (!boundPhone(a).isEmpty()) {
				return PspReply.fail("已绑定手机号，请先解绑");
			}
			Account other = find(state, phone);
			if (phone.isEmpty() || other != null && other != a) {
				return PspReply.fail("该手机号已被其他账号使用");
			}
			Map<String, String> data = new LinkedHashMap<String, String>();
			data.put("userid", a.fields.get("userid"));
			return sendCode(state, "bindPhone", phone, data);
		});
		s.psp("9004010011", req -> {
			Account a = loggedIn(state, req);
			if (a == null) {
				return notLoggedIn();
			}
			Pending p = pending(state, "bindPhone", req);
			PspReply refused = wrongCode(p != null && a.fields.get("userid").equals(p.data.get("userid")) ? p : null, req);
			if (refused != null) {
				return refused;
			}
			Map<String, String> b = new LinkedHashMap<String, String>();
			b.put("busitype", "09");
			b.put("mphonenum", p.phone);
			a.bindings.put("09", b);
			a.fields.put("mphonenum", p.phone);
			accounts(state).pending.remove(req.get("desmsgid"));
			return PspReply.ok().put("userclass", a.fields.get("userclass")).put("mphonenum", p.phone);
		});
		s.psp("9004010013", req -> {
			Account a = loggedIn(state, req);
			if (a == null) {
				return notLoggedIn();
			}
			String phone = boundPhone(a);
			if (phone.isEmpty() || !phone.equals(req.get("mphonenum"))) {
				return PspReply.fail("手机号与绑定信息不符");
			}
			Map<String, String> data = new LinkedHashMap<String, String>();
			data.put("userid", a.fields.get("userid"));
			return sendCode(state, "unbindPhone", phone, data);
		});
		s.psp("9004010014", req -> {
			Account a = loggedIn(state, req);
			if (a == null) {
				return notLoggedIn();
			}
			Pending p = pending(state, "unbindPhone", req);
			PspReply refused = wrongCode(p != null && a.fields.get("userid").equals(p.data.get("userid")) ? p : null, req);
			if (refused != null) {
				return refused;
			}
			a.bindings.remove("09");
			accounts(state).pending.remove(req.get("desmsgid"));
			return PspReply.ok().put("userclass", a.fields.get("userclass"));
		});

		// ---- insurance bindings: bind, unbind, query per busitype ----
		for (final String[] ins : INSURANCES) {
			s.psp(ins[1], req -> bind(state, req, ins[0], ins[4]));
			s.psp(ins[2], req -> {
				Account a = loggedIn(state, req);
				if (a == null) {
					return notLoggedIn();
				}
				Map<String, String> b = a.bindings.get(ins[0]);
				if (b == null || !b.get("bac001").equals(req.get("bac001"))) {
					return PspReply.fail("未绑定该" + ins[4]);
				}
				a.bindings.remove(ins[0]);
				return PspReply.ok();
			});
			// not bound: "rows":[] (the app then opens the binding form); bound: one row
			s.psp(ins[3], req -> {
				Account a = loggedIn(state, req);
				if (a == null) {
					return notLoggedIn();
				}
				Map<String, String> b = a.bindings.get(ins[0]);
				return PspReply.rows(b == null ? Collections.emptyList() : Collections.singletonList(b));
			});
		}
	}

	/** Binds a seeded number of the account's person; medical also checks birth date or the area's medical password. */
	private static PspReply bind(ServerState state, PspRequest req, String busitype, String label) {
		Account a = loggedIn(state, req);
		if (a == null) {
			return notLoggedIn();
		}
		if (a.bindings.containsKey(busitype)) {
			return PspReply.fail("已绑定" + label + "，请先解绑");
		}
		Map<String, String> n = insuranceNumber(state, busitype, req.get("bac001"));
		if (n == null) {
			return PspReply.fail(label + "不存在");
		}
		if (!n.get("aac002").equals(a.fields.get("aac002"))) {
			return PspReply.fail(label + "与当前用户身份不符");
		}
		String areano = n.getOrDefault("areano", "");
		if (!areano.isEmpty() && !areano.equals(req.get("areano"))) {
			return PspReply.fail("参保地区与" + label + "不符");
		}
		if ("03".equals(busitype)) {
			boolean password = "1".equals(area(state, areano).get("medicalPassword"));
			if (!req.get("aac006").equals(n.get(password ? "password" : "aac006"))) {
				return PspReply.fail(password ? "医保密码错误" : "出生日期与医保个人编号不符");
			}
		}
		Map<String, String> b = new LinkedHashMap<String, String>();
		b.put("busitype", busitype);
		b.put("bac001", n.get("bac001"));
		if (!areano.isEmpty()) {
			b.put("areano", areano);
		}
		if ("03".equals(busitype)) {
			b.put("akc300", n.get("akc300"));
		}
		a.bindings.put(busitype, b);
		return PspReply.ok(b);
	}
}
