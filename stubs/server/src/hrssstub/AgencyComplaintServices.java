package hrssstub;

/** Services of issue 6 (filled by its developer). */
final class AgencyComplaintServices {
	private AgencyComplaintServices() {
	}

	static void register(HrssServer s) {
	}
}
