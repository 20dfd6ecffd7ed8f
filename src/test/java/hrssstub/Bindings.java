package hrssstub;

import java.util.LinkedHashMap;
import java.util.Map;

/** Tests change an account's bindings on the server stand-in, as another channel (a service counter) would. */
public final class Bindings {
	private Bindings() {
	}

	public static void bind(HrssServer server, String userid, String busitype, String bac001, String areano, String akc300) {
		Map<String, String> b = new LinkedHashMap<String, String>();
		b.put("busitype", busitype);
		b.put("bac001", bac001);
		b.put("areano", areano);
		b.put("akc300", akc300);
		AccountServices.find(server.state(), userid).bindings.put(busitype, b);
	}

	public static void unbind(HrssServer server, String userid, String busitype) {
		AccountServices.find(server.state(), userid).bindings.remove(busitype);
	}
}
