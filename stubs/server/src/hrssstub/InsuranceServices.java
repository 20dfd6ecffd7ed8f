package hrssstub;

/** Services of issue 4 (filled by its developer). */
final class InsuranceServices {
	private InsuranceServices() {
	}

	static void register(HrssServer s) {
	}
}
