package WelteBex;

import static WelteBex.Sito.campo;
import static WelteBex.Sito.record;
import static WelteBex.Sito.righe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The checks around the sections: nothing to do, and a user with more deleganti than the site lists.
 */
public class ControlliTest {
	@Rule
	public TemporaryFolder cartella = new TemporaryFolder();

	@Test
	public void soloDelegantiNonValidiNienteDaFare() throws Exception {
		File dir = cartella.getRoot();
		// The only in19 request is X's, and X is no delegante. The lines of in48 are empty or
		// blank, so no request is left.
		Sito.scrivi(dir, 19, record("XXXYYY70A01H501Z", "00000009", ""));
		Sito.scrivi(dir, 48, "", "   ");
		String out = Sito.esegui(dir, Map.of(), "INTERM01", "Password1");
		assertEquals(out, "07|Nessuna operazione da eseguire", Sito.esito(dir));
		// Columns after NODE: the tax code, the record id, then the section, here F24S.
		assertEquals("NODEXXXYYY70A01H501Z00000009F24S", righe(dir, "NODE").get(0).trim());
	}

	/** Too many delegations to list: each tax code is looked up by itself; DEBUG logs pages and HTTP. */
	@Test
	public void troppeDelegheConDebug() throws Exception {
		File dir = cartella.getRoot();
		// Only in17 is given, so only the sections read from it produce records.
		Sito.scrivi(dir, 17, record("RSSMRA70A01H501S", "00000001", ""));
		String out = Sito.esegui(dir, Map.of(), "MOLTI", "Password3", "DEBUG");
		assertEquals("00|Operazione Completata", Sito.esito(dir));
		List<String> anag = righe(dir, "ANAG");
		assertEquals(1, anag.size());
		// Column 153 holds the one-letter flag; the surname starts at 154.
		assertEquals("S ROSSI", campo(anag.get(0), 153, 1) + " " + campo(anag.get(0), 154, 50));
		assertEquals(3, righe(dir, "AZIE").size());
		assertTrue(out.contains("[DEBUG]"));
		// With DEBUG each page is also saved as .html under DIR/temp.
		assertTrue(new File(dir, "temp").list((d, n) -> n.endsWith(".html")).length > 5);
	}
}
