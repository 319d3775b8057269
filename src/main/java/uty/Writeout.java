package uty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * The output records, DIR/acbl.txt (made anew): one record a line, blank-padded or cut to its
 * length.
 */
public class Writeout {
	private PrintStream psacbl;

	public Writeout(RigaComando rc) {
		try {
			// FileOutputStream empties an existing acbl.txt. Text is written as ISO-8859-1 bytes,
			// without autoflush.
			psacbl = new PrintStream(new FileOutputStream(new File(rc.dir, "acbl.txt")), false, "ISO-8859-1");
		} catch (IOException e) {
			Gerrori err = new Gerrori(e, getClass());
			err.scrivierrore(rc.esito);
			// The failure is recorded only in the outcome file before the program ends.
			System.exit(0);
		}
	}

	public void scrivirecord(String record, int lunghezza) {
		// The width is used as both minimum and precision. With length 10, "AB" becomes "AB" plus
		// eight blanks, and longer text is cut to 10.
		psacbl.print(String.format("%-" + lunghezza + "." + lunghezza + "s", record));
		psacbl.println();
	}

	public PrintStream getpsacbl() {
		return psacbl;
	}
}
