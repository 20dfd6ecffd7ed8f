package hrssstub;

/** Services of issue 8 (filled by its developer). */
final class MedicalServices {
	private MedicalServices() {
	}

	static void register(HrssServer s) {
	}
}
