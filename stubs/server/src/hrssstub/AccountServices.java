// Stand-in for the HRSS service platform (the app's server): accounts, login and service bindings.
package hrssstub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Services of issue 3: accounts keyed by user id, each with its bindings per busitype. */
final class AccountServices {
	private AccountServices() {
	}

	/** An account: its fields (userid, aac002, usertoken, userclass, mphonenum) and bindings by busitype. */
	static final class Account {
		final Map<String, String> fields = new LinkedHashMap<String, String>();
		final Map<String, Map<String, String>> bindings = new LinkedHashMap<String, Map<String, String>>();
	}

	/** All accounts, in seed order first. */
	static final class Accounts {
		final List<Account> list = new ArrayList<Account>();
	}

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
	static Account find(ServerState state, String loginId) {
		for (Account a : accounts(state).list) {
			if (loginId.equals(a.fields.get("userid")) || loginId.equals(a.fields.get("aac002"))
					|| loginId.equals(a.fields.get("mphonenum"))) {
				return a;
			}
		}
		return null;
	}

	/** The seeded person with this ID number; null if none. */
	static Map<String, String> person(ServerState state, String aac002) {
		JSONArray persons = state.seedArray("persons");
		for (int i = 0; i < persons.length(); i++) {
			if (aac002.equals(persons.optJSONObject(i).optString("aac002"))) {
				return Json.stringMap(persons.optJSONObject(i));
			}
		}
		return null;
	}

	/** The logged-in account of a request: its pilot user id with the header's password token. */
	static Account loggedIn(ServerState state, PspRequest req) {
		Account a = find(state, req.userid());
		return a != null && a.fields.get("usertoken").equals(req.usertoken()) ? a : null;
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
			return PspReply.ok().put("userid", a.fields.get("userid")).put("aac002", a.fields.get("aac002"))
					.put("aac003", p == null ? "" : p.get("aac003")).put("userclass", a.fields.get("userclass"));
		});
		// all bindings of the user; with none, data without rows (the client then sees one empty row)
		s.psp("9004040099", req -> {
			Account a = loggedIn(state, req);
			if (a == null) {
				return PspReply.fail(PspReply.AUTH_FAILED, "用户未登录");
			}
			if (a.bindings.isEmpty()) {
				return PspReply.ok();
			}
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> b : a.bindings.values()) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("busitype", b.get("busitype"));
				row.put("bac001", b.getOrDefault("bac001", ""));
				row.put("areano", b.getOrDefault("areano", ""));
				row.put("akc300", b.getOrDefault("akc300", ""));
				row.put("mphonenum", b.getOrDefault("mphonenum", ""));
				rows.add(row);
			}
			return PspReply.rows(rows);
		});
	}
}
