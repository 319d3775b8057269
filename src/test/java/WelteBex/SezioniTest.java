/*
 * Runs the program once for the whole class against the local site with eight input files, then
 * checks each record type it wrote to acbl.txt. Every test reads the output of that same run, so
 * the tests don't depend on their order. Fields are read with Sito.campo by 1-based start column
 * and width. PDFs are checked in the temp folder by their header and some known text.
 */
package WelteBex;

import static WelteBex.Sito.campo;
import static WelteBex.Sito.record;
import static WelteBex.Sito.righe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Every download section, from one run of the program against the site stand-in with all eight input
 * files: A has every kind of data, B (no PEC) little, X is no delegante.
 */
public class SezioniTest {
	private static final String A = "RSSMRA70A01H501S", B = "VRDLGU65B12F205X", X = "XXXYYY70A01H501Z";

	@ClassRule
	public static TemporaryFolder cartella = new TemporaryFolder();

	private static File dir, temp;
	private static String uscita;

	@BeforeClass
	public static void esegui() throws Exception {
		// The run gets its own subfolder because the captured console output is written beside it
		// as run.out, so that file stays out of the folder the program writes to.
		dir = cartella.newFolder("run");
		temp = new File(dir, "temp");
		// Records are tax code, record id, 24 blanks and an optional year, so in17 asks for the
		// personal data of A, B and X.
		Sito.scrivi(dir, 17, record(A, "00000001", ""), record(B, "00000002", ""), record(X, "00000003", ""));
		Sito.scrivi(dir, 18, record(A, "00000011", ""), record(B, "00000012", ""));
		Sito.scrivi(dir, 19, record(A, "00000011", ""));
		// The year 2015 here limits the payments, and the 2016 in in25 limits the contribution
		// statement.
		Sito.scrivi(dir, 20, record(A, "00000020", "2015"));
		Sito.scrivi(dir, 25, record(A, "00000025", "2016"));
		Sito.scrivi(dir, 38, record(A, "00000038", ""));
		Sito.scrivi(dir, 43, record(A, "00000043", ""));
		Sito.scrivi(dir, 48, record(B, "00000048", ""));
		uscita = Sito.esegui(dir, Map.of(), "INTERM01", "Password1");
	}

	@Test
	public void operazioneCompletataERigaNode() throws Exception {
		assertEquals(uscita, "00|Operazione Completata", Sito.esito(dir));
		// X is no delegante, so it gets only one NODE line: the tax code, its id and the section
		// tag, padded to 1000 columns.
		assertEquals(List.of(String.format("%-1000s", "NODE" + X + "00000003ANAG")), righe(dir, "NODE"));
		// Every line starts with the empty prefix, so this checks that all records are 1000
		// characters long.
		for (String r : righe(dir, "")) {
			assertEquals(1000, r.length());
		}
	}

	@Test
	public void anagraficaSoggettoEAziendale() throws Exception {
		List<String> anag = righe(dir, "ANAG");
		assertEquals(2, anag.size());
		String a = anag.get(0);
		// Columns 5 to 28 hold the 16-character tax code followed by the 8-character record id.
		assertEquals(A + "00000001", campo(a, 5, 24));
		assertEquals("S", campo(a, 153, 1));
		assertEquals("ROSSI", campo(a, 154, 50));
		assertEquals("01/01/1970", campo(a, 271, 10));
		assertEquals("ROMA", campo(a, 281, 50));
		assertEquals("VIA APPIA NUOVA 123", campo(a, 441, 100));
		assertEquals("333 1234567", campo(a, 566, 20));
		assertEquals("mario.rossi@pec.it", campo(a, 726, 100));
		assertEquals("MONZA", campo(anag.get(1), 361, 50));

		List<String> azie = righe(dir, "AZIE");
		assertEquals(4, azie.size());
		// The page field sits at columns 149 to 152 and the availability flag at 153, so a width
		// of 5 reads "0001S". This matches the 0-based 148 to 153 in RecordOutTest.
		assertEquals("1234567890TITOLARE0001S", campo(azie.get(0), 29, 20) + campo(azie.get(0), 154, 30)
				+ campo(azie.get(0), 149, 5));
		assertEquals("COADIUVANTE BNCNNA72C62H501P 0002", campo(azie.get(2), 154, 30) + " "
				+ campo(azie.get(2), 294, 16) + " " + campo(azie.get(2), 149, 4));
		assertEquals(B + "00000002", campo(azie.get(3), 5, 24));
	}

	@Test
	public void f24SenzaEConPdf() throws Exception {
		// A's request without PDF is also in in19: only B's is read, and B has no F24
		List<String> f24n = righe(dir, "F24N");
		assertEquals(1, f24n.size());
		assertEquals(B + "00000012", campo(f24n.get(0), 5, 24));
		assertEquals("N", campo(f24n.get(0), 153, 1));

		List<String> f24s = righe(dir, "F24S");
		assertEquals(3, f24s.size());
		String r = f24s.get(0);
		assertEquals("4312345678900000 01/2015 12/2015 912,50 1 4", campo(r, 194, 20) + " " + campo(r, 214, 10) + " "
				+ campo(r, 224, 10) + " " + campo(r, 234, 15) + " " + campo(r, 249, 10));
		assertEquals("SS", campo(r, 349, 2));
		// The PDF name joins the tax code, the position, the period with its slashes turned into
		// dashes, and a trailing number.
		File pdf = new File(temp, A + "_1234567890_01-2015_12-2015_14.pdf");
		assertEquals(pdf.getPath(), campo(r, 351, 200));
		assertPdf(pdf, "2015");
		// The third F24S record comes from the second page of the list.
		assertEquals("0002", campo(f24s.get(2), 149, 4));
	}

	@Test
	public void versamentiEdEstrattoFiltratiPerAnno() throws Exception {
		List<String> verc = righe(dir, "VERC");
		assertEquals(2, verc.size());
		// Both payments fall in 2015, the year given in in20.
		assertEquals("18/05/2015", campo(verc.get(0), 154, 10));
		assertEquals("20/08/2015912,50", campo(verc.get(1), 154, 10) + campo(verc.get(1), 244, 15));

		List<String> ecde = righe(dir, "ECDE");
		assertEquals(1, ecde.size());
		assertEquals("2016 2016 REGOLARE 0002", campo(ecde.get(0), 154, 4) + " " + campo(ecde.get(0), 218, 4) + " "
				+ campo(ecde.get(0), 312, 30) + " " + campo(ecde.get(0), 149, 4));
	}

	@Test
	public void comunicazioniF24() throws Exception {
		List<String> cb24 = righe(dir, "CB24");
		// The header record is the first of seven; later records carry page, subject and text at
		// 584, 588 and 648.
		assertEquals(7, cb24.size());
		String testa = cb24.get(0);
		assertEquals("ROSSI MARIO", campo(testa, 174, 60));
		assertEquals("10/06/2015", campo(testa, 304, 20));
		assertEquals("Evasa", campo(testa, 324, 60));
		assertEquals(new File(temp, "risposta_f24_2015.pdf").getPath(), campo(testa, 384, 200));
		assertPdf(new File(temp, "risposta_f24_2015.pdf"), "CB24-2015-01");
		assertEquals("0002 Oggetto Richiesta modello F24 precompilato 2015", campo(cb24.get(2), 584, 4) + " "
				+ campo(cb24.get(2), 588, 60) + " " + campo(cb24.get(2), 648, 100));

		List<String> cb15 = righe(dir, "CB15");
		assertEquals(3, cb15.size());
		// The file name keeps the time with its colon, as the site gave it.
		File pdf = new File(temp, A + "_1234567890_7000_20-07-2015 09:05.pdf");
		assertEquals("20/07/2015 09:05 912,50 S " + pdf.getPath(), campo(cb15.get(1), 220, 20) + " "
				+ campo(cb15.get(1), 240, 15) + " " + campo(cb15.get(1), 255, 1) + " " + campo(cb15.get(1), 256, 200));
		assertPdf(pdf, "2015");
		assertEquals("0002", campo(cb15.get(2), 149, 4));
	}

	@Test
	public void comunicazioniAvvisiBonari() throws Exception {
		List<String> cbab = righe(dir, "CBAB");
		assertEquals(7, cbab.size());
		assertEquals("CBAB-2016-01", campo(cbab.get(3), 154, 20));
		assertPdf(new File(temp, "avviso_bonario_2016.pdf"), "CBAB-2016-01");

		List<String> cb14 = righe(dir, "CB14");
		assertEquals(2, cb14.size());
		assertEquals("70001234567890201603 1.071,00", campo(cb14.get(1), 220, 30) + " " + campo(cb14.get(1), 250, 15));
		// The path stored in the record at column 265 is opened directly to check the downloaded
		// file.
		assertPdf(new File(campo(cb14.get(1), 265, 200)), "201603");
	}

	@Test
	public void posizioneAssicurativaConAvvisiAggiunti() throws Exception {
		List<String> paab = righe(dir, "PAAB");
		List<String> cf = new ArrayList<String>();
		for (String r : paab) {
			cf.add(campo(r, 5, 24));
		}
		// B has no notices; A comes from in43, which in48 lacks
		assertTrue(cf.toString(), cf.contains(B + "00000048") && cf.contains(A + "00000043"));
		String r = paab.get(paab.size() - 1);
		assertEquals("2016/000456 RITARDATO VERSAMENTO 10/11/2016 1.050,00 1.071,00", campo(r, 154, 30) + " "
				+ campo(r, 244, 30) + " " + campo(r, 314, 10) + " " + campo(r, 384, 15) + " " + campo(r, 444, 15));
	}

	private static void assertPdf(File pdf, String testo) throws Exception {
		// ISO-8859-1 maps each byte to one character, so a binary PDF reads without decode errors
		// and its header and plain text can be matched.
		String contenuto = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
		assertTrue(pdf.getPath(), contenuto.startsWith("%PDF") && contenuto.contains(testo));
	}
}
