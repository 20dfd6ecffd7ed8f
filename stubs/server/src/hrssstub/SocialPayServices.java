package hrssstub;

/** Services of issue 7 (filled by its developer). */
final class SocialPayServices {
	private SocialPayServices() {
	}

	static void register(HrssServer s) {
	}
}
