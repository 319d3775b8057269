package WelteBex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test helper: the CNS card on SoftHSM, made once by stubs/cns.sh (the build sets SOFTHSM2_CONF for the
 * tests and the runs they start).
 */
public class Carta {
	public static final String PIN = "12345678";
	public static final String LIBRERIA = "/usr/lib/softhsm/libsofthsm2.so";
	/**
	 * Kept so the script runs once per JVM; synchronized so tests running at once do not run it
	 * twice.
	 */
	private static String serial;

	public static synchronized String crea() throws Exception {
		if (serial == null) {
			Process p = new ProcessBuilder("bash", "stubs/cns.sh").redirectErrorStream(true).start();
			// The output is read to the end before waitFor, so the script cannot block on a full
			// pipe.
			String out = new String(p.getInputStream().readAllBytes());
			p.waitFor();
			// The serial is the text after "CNS=". Without it the whole output becomes the error.
			Matcher m = Pattern.compile("CNS=(\\S+)").matcher(out);
			if (!m.find()) {
				throw new IllegalStateException(out);
			}
			serial = m.group(1);
		}
		return serial;
	}
}
