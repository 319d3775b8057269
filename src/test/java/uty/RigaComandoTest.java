/*
 * Checks RigaComando, which parses the command line. The first three arguments are user, password
 * and an existing directory; the rest are KEY=value options or bare flags. One test builds it
 * in-process and reads its fields. The other starts WelteBex.Anagrafica in a child JVM with bad
 * arguments, since a bad line ends the process. It then checks the exit status, the usage text and
 * that no result file appears.
 */
package uty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RigaComandoTest {
	@Rule
	public TemporaryFolder cartella = new TemporaryFolder();

	@Test
	public void leggeOgniOpzione() {
		String dir = cartella.getRoot().getPath();
		// PROXY is split at the colon into a host and a numeric port. CNS sets cnsauth and carries
		// the card serial, while the bare SPID flag sets spidauth.
		RigaComando rc = new RigaComando(new String[] { "UTENTE", "PIN", dir, "PROXY=localhost:3128", "TIMEOUT=5000",
				"SOTIMEOUT=7000", "TIPOLOGIA=CONSULENTE", "CNS=ab12", "LIBCARD=/lib/x.so", "CARDINDEX=2", "SPID",
				"REPOSITORY=https://localhost/cefmanager" }, true, getClass(), "uso");
		assertEquals("UTENTE", rc.utente);
		assertEquals("PIN", rc.password);
		assertEquals("localhost", rc.proxyh);
		assertEquals(3128, rc.proxyp);
		assertEquals(5000, rc.timeout);
		assertEquals(7000, rc.sotimeout);
		assertEquals("CONSULENTE", rc.tipologia);
		assertTrue(rc.cnsauth);
		assertEquals("ab12", rc.cardserial);
		assertEquals("/lib/x.so", rc.libcard);
		assertEquals(2, rc.cardindex);
		assertTrue(rc.spidauth);
		assertEquals("https://localhost/cefmanager", rc.repository);
		// The result file path is built from the third argument. dirtemp must exist as a directory
		// once the constructor returns, and the PKCS#11 config path must sit inside it.
		assertEquals(dir + File.separator + "esito.txt", rc.esito);
		assertTrue(new File(rc.dirtemp).isDirectory());
		assertEquals(rc.dirtemp + File.separator + "pkcs11.cfg", rc.getpkcs11config());

		RigaComando nessuna = new RigaComando(new String[] { "U", "P", dir }, true, getClass(), "uso");
		// With no options, the proxy host is the empty string rather than null, both sign-in flags
		// stay false and tipologia stays null.
		assertEquals("", nessuna.proxyh);
		assertFalse(nessuna.cnsauth || nessuna.spidauth);
		assertEquals(null, nessuna.tipologia);
	}

	/** A wrong command line ends the program with status 1 and its usage, before anything else. */
	@Test
	public void rigaErrataStampaUtilizzo() throws Exception {
		String dir = cartella.getRoot().getPath();
		// The four bad lines are: no arguments, a port that is not a number, an unknown bare word,
		// and a directory that does not exist.
		String[][] errate = { {}, { "U", "P", dir, "PROXY=localhost:porta" }, { "U", "P", dir, "BOH" },
				{ "U", "P", dir + "/manca" } };
		for (String[] args : errate) {
			// The child JVM uses this test's own java binary and class path, so it runs the same
			// compiled classes.
			List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
					System.getProperty("java.class.path"), "WelteBex.Anagrafica"));
			cmd.addAll(Arrays.asList(args));
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			// Output is read to the end before waitFor, so the child cannot block on a full pipe.
			// Because stderr is merged in, the usage text is found whichever stream it is printed
			// on.
			String out = new String(p.getInputStream().readAllBytes());
			assertEquals(out, 1, p.waitFor());
			assertTrue(out, out.contains("Utilizzo : WelteBex.Anagrafica USER PASSWORD DIR"));
			// The directory must hold no esito.txt, so the usage exit comes before any result is
			// written.
			assertFalse(new File(dir, "esito.txt").exists());
		}
	}
}
