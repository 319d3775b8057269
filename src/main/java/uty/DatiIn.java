package uty;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import RecordsIn.AnagraficaIn;

/**
 * Reads the input files DIR/in<tag>.txt: one record a line, blank lines skipped, each line padded
 * with blanks (or cut) to the record size. A missing file reads as empty.
 */
public class DatiIn {
	private RigaComando rc;
	private int recordsize;

	public DatiIn(RigaComando rc, int recordsize) {
		this.rc = rc;
		this.recordsize = recordsize;
	}

	public List<AnagraficaIn> getIngressoData(int tag, boolean data, int datalen) {
		List<AnagraficaIn> dati = new ArrayList<AnagraficaIn>();
		File f = new File(rc.dir, "in" + tag + ".txt");
		if (!f.exists()) {
			return dati;
		}
		// ISO-8859-1 maps each byte to one character, so columns are byte positions.
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f), "ISO-8859-1"))) {
			String riga;
			while ((riga = br.readLine()) != null) {
				if (riga.trim().isEmpty()) {
					continue;
				}
				// Padding to recordsize lets AnagraficaIn cut its columns without running off a
				// short line, so recordsize must be at least 24 and at least datalen.
				dati.add(new AnagraficaIn(String.format("%-" + recordsize + "." + recordsize + "s", riga), data, datalen));
			}
		} catch (IOException e) {
			Gerrori err = new Gerrori(e, getClass());
			err.scrivierrore(rc.esito);
			// The outcome is left in the esito file; the exit status is 0.
			System.exit(0);
		}
		return dati;
	}
}
