// Stand-in for the HRSS service platform (the app's server): one PSP service (one serviceid).
package hrssstub;

/**
 * One PSP business service. Registered with {@link HrssServer#psp(String, PspService)} from a
 * group class's static {@code register(HrssServer)} method.
 */
public interface PspService {

	/**
	 * @param req the decrypted request: body data map, pilot, header map, session key
	 * @return the reply: status, data object or rows, optional desmsgid
	 */
	PspReply handle(PspRequest req) throws Exception;
}
