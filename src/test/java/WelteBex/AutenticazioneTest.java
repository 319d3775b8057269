/*
 * Drives sign-in end to end inside the test JVM. It builds a Connettore from a command line with
 * the temporary folder and proxy added, and answers any captcha dialog from a background thread
 * that plays the part of the user. Successful paths go on through the menu to the list of
 * deleganti. Failing paths check the fatal flag and the code and text written to the outcome file.
 */
package WelteBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sitoinps.SitoInps;
import uty.CaptchaRequest;
import uty.Connettore;
import uty.FormEntity;
import uty.Link;
import uty.RigaComando;
import uty.Video;

/**
 * Sign-in through Connettore.autentica against the site stand-in, as Anagrafica.main joins it: the
 * profile choice, the two captcha steps answered in their dialog, the CNS card and SPID.
 */
public class AutenticazioneTest {
	private static final String A = "RSSMRA70A01H501S";

	@Rule
	public TemporaryFolder cartella = new TemporaryFolder();

	private RigaComando rc;

	private Connettore connettore(String... args) throws Exception {
		List<String> tutti = new ArrayList<String>(Arrays.asList(args));
		// The folder is inserted as the third argument, after user and password, so the given
		// options follow it, and the proxy option always comes last.
		tutti.add(2, cartella.getRoot().getPath());
		tutti.add(Sito.proxy());
		rc = new RigaComando(tutti.toArray(new String[0]), true, Anagrafica.class, "uso");
		return new Connettore(Anagrafica.class, rc, new Video(rc));
	}

	/** Signs in, then reads the deleganti as main does. */
	private TreeMap<String, FormEntity> deleganti(Connettore co) {
		co.autentica(0);
		// The outcome file's text is the assertion message, so a failed step shows the code and
		// reason it wrote.
		assertFalse(esito(), co.fatal);
		co.recuperamenu();
		assertFalse(esito(), co.fatal);
		return co.recuperadeleganti(co.recuperalink(Link.DELEGHERICEVUTE), null, true);
	}

	private String esito() {
		try {
			return new String(Files.readAllBytes(Paths.get(rc.esito))).trim();
		} catch (Exception e) {
			// An outcome file that is missing or can't be read yields an empty string, so an
			// assertion message still has a value.
			return "";
		}
	}

	@Test
	public void dueProfiliSenzaTipologia() throws Exception {
		Connettore co = connettore("DOPPIO", "Password2");
		co.autentica(0);
		assertTrue(co.fatal);
		// The list of profiles is appended to the message of code 04 after one space.
		assertEquals("04|Utente non abilitato o profilo da scegliere [INTERMEDIARIO, CONSULENTE]", esito());
	}

	@Test
	public void avvisoDelegaConLinkRelativo() throws Exception {
		assertTrue(deleganti(connettore("AVVISATO", "Password4")).containsKey(A));
	}

	@Test
	public void tipologiaEDueCaptcha() throws Exception {
		Connettore co = connettore("DOPPIO", "Password2", "TIPOLOGIA=CONSULENTE");
		// The actions are used one per dialog that appears, in order, so the list must match the
		// sequence of dialogs the sign-in shows.
		Thread utente = rispondi("Nuova immagine", "codice", "sbagliato", "codice");
		assertTrue(deleganti(co).containsKey(A));
		// Joining makes the test wait until every listed action has been used.
		utente.join();
	}

	@Test
	public void captchaAnnullato() throws Exception {
		Connettore co = connettore("DOPPIO", "Password2", "TIPOLOGIA=INTERMEDIARIO");
		// No join here: after the single cancel, sign-in is expected to stop and no further dialog
		// is awaited.
		rispondi("Annulla");
		co.autentica(0);
		assertTrue(co.fatal);
		assertEquals("16|Operazione annullata dall'utente", esito());
	}

	@Test
	public void cartaCns() throws Exception {
		String serial = Carta.crea();
		Connettore co = connettore("CNSUSER", Carta.PIN, "CNS=" + serial, "LIBCARD=" + Carta.LIBRERIA, "CARDINDEX=0");
		assertTrue(deleganti(co).containsKey(A));
	}

	@Test
	public void cartaCnsPinErrato() throws Exception {
		String serial = Carta.crea();
		// Runs the program in a child JVM with no extra environment and a PIN other than
		// Carta.PIN, then expects the card error in the outcome file.
		String out = Sito.esegui(cartella.getRoot(), Map.of(), "CNSUSER", "0000", "CNS=" + serial, "LIBCARD=" + Carta.LIBRERIA);
		assertTrue(out, Sito.esito(cartella.getRoot()).startsWith("SmartCard error 99|Anagrafica java.io.IOException"));
	}

	@Test
	public void spid() throws Exception {
		Connettore co = connettore("SPIDUSER", "x", "SPID", "REPOSITORY=https://localhost/cefmanager");
		assertTrue(deleganti(co).containsKey(A));
		// the manager was downloaded next to the program's code
		Path codice = Paths.get(Connettore.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		// The first line of the file named by cefmversion holds the name of the manager jar, which
		// must sit in the same place.
		String jar = Files.readAllLines(codice.resolve(Connettore.cefmversion)).get(0).trim();
		assertTrue(Files.exists(codice.resolve(jar)));
	}

	@Test
	public void spidSenzaManager() throws Exception {
		Path codice = Paths.get(Connettore.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		// Deleting the version file means no manager is present locally, so one has to be fetched
		// from a repository path that has none.
		Files.deleteIfExists(codice.resolve(Connettore.cefmversion));
		Connettore co = connettore("SPIDUSER", "x", "SPID", "REPOSITORY=https://localhost/nessuno");
		co.autentica(0);
		assertTrue(co.fatal);
		assertTrue(esito(), esito().endsWith("Browser manager non disponbile (01)!"));
	}

	/**
	 * Answers the captcha dialogs as a user would, one action for each dialog shown: "codice" types the
	 * code the stand-in drew, "sbagliato" a wrong one, any other presses the button of that name.
	 */
	private Thread rispondi(String... azioni) {
		Thread t = new Thread(() -> {
			try {
				for (String azione : azioni) {
					CaptchaRequest cr = null;
					// Polls at most 1200 times, 100 ms apart, so it waits about two minutes for a
					// dialog to show.
					for (int i = 0; i < 1200 && cr == null; i++) {
						for (Window w : Window.getWindows()) {
							if (w instanceof CaptchaRequest && w.isShowing()) {
								cr = (CaptchaRequest) w;
							}
						}
						Thread.sleep(100);
					}
					final CaptchaRequest d = cr;
					// Swing components are touched only on the event thread, and invokeAndWait
					// blocks until the action is done.
					SwingUtilities.invokeAndWait(() -> {
						if (!azione.equals("codice") && !azione.equals("sbagliato")) {
							premi(d, azione);
							return;
						}
						// "codice" reads the code the site last drew; any other typed value is a
						// fixed wrong code.
						d.setCaptcha(azione.equals("codice") ? SitoInps.ultimoCaptcha() : "ZZZZZ");
						premi(d, "Conferma");
					});
					// Waiting until the dialog closes stops the next poll from finding the same
					// dialog and spending a second action on it.
					while (d.isShowing()) {
						Thread.sleep(100);
					}
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		t.start();
		return t;
	}

	private static void premi(Container c, String testo) {
		for (Component k : c.getComponents()) {
			// Every button with this exact text is clicked, and the search goes down through
			// nested containers.
			if (k instanceof AbstractButton && testo.equals(((AbstractButton) k).getText())) {
				((AbstractButton) k).doClick();
			} else if (k instanceof Container) {
				premi((Container) k, testo);
			}
		}
	}
}
