/*
 * Checks how DatiIn reads an input file of fixed-column records. It covers the tax code and id,
 * the optional year field and lines that are blank or short, and it expects a missing file to read
 * as an empty list.
 */
package uty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import RecordsIn.AnagraficaIn;

public class DatiInTest {
	@Rule
	public TemporaryFolder cartella = new TemporaryFolder();

	/**
	 * Builds a reader over a command line of user, password and the temporary folder.
	 */
	private DatiIn dati() {
		return new DatiIn(new RigaComando(new String[] { "U", "P", cartella.getRoot().getPath() }, true, getClass(), "uso"), 52);
	}

	@Test
	public void leggeRecordConPaddingAnnoERigheVuote() throws Exception {
		String pieno = String.format("%-16s%-8s%24s%s", "RSSMRA70A01H501S", "00000007", "", "2015");
		// The file has a full line, an empty line, a line of blanks and a short line of 16 plus 7
		// characters with no year.
		Files.write(new File(cartella.getRoot(), "in20.txt").toPath(),
				(pieno + "\n\n   \nVRDLGU65B12F205X0000008\n").getBytes(StandardCharsets.ISO_8859_1));

		List<AnagraficaIn> conanno = dati().getIngressoData(20, true, 4);
		// The empty line and the line of blanks yield no record, so two remain.
		assertEquals(2, conanno.size());
		assertEquals("RSSMRA70A01H501S", conanno.get(0).getCf());
		assertEquals("00000007", conanno.get(0).getInrecordid());
		assertEquals("2015", conanno.get(0).getData());
		assertEquals("RSSMRA70A01H501S00000007", conanno.get(0).toString());
		// the short line is padded: its id is trimmed, its blank year reads as no limit
		assertEquals("0000008", conanno.get(1).getInrecordid());
		// A blank year is returned as "0".
		assertEquals("0", conanno.get(1).getData());
		assertEquals("VRDLGU65B12F205X0000008", conanno.get(1).toString());

		// the same file read without a year field has no date limit
		assertEquals("0", dati().getIngressoData(20, false, 0).get(0).getData());
	}

	@Test
	public void fileMancanteELettoVuoto() {
		// A file that doesn't exist gives an empty list rather than an error.
		assertTrue(dati().getIngressoData(48, true, 4).isEmpty());
	}
}
