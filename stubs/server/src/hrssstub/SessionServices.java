// Stand-in for the HRSS service platform (the app's server): session key exchange.
package hrssstub;

import java.util.Base64;

/** 9001010001: registers the client's DES session key (body RSA-encrypted, reply plain). */
final class SessionServices {
	private SessionServices() {
	}

	static void register(HrssServer server) {
		final ServerState state = server.state();
		server.psp("9001010001", req -> {
			byte[] key;
			try {
				key = Base64.getDecoder().decode(req.get("secretkey"));
			} catch (IllegalArgumentException e) {
				return PspReply.fail("对称密钥格式错误");
			}
			if (key.length != 8) {
				return PspReply.fail("对称密钥长度错误");
			}
			return PspReply.ok().put("secretkeyid", state.addSessionKey(key, req.get("machineid")));
		});
	}
}
