package hrssstub;

/** Services of issue 5 (filled by its developer). */
final class InfoEndpoints {
	private InfoEndpoints() {
	}

	static void register(HrssServer s) {
	}
}
