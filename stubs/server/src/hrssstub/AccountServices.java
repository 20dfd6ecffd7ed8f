package hrssstub;

/** Services of issue 3 (filled by its developer). */
final class AccountServices {
	private AccountServices() {
	}

	static void register(HrssServer s) {
	}
}
