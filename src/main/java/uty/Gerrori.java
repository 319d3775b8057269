package uty;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * The outcome line of a run, code|text: a TsException gives its code and message, any other error
 * 99 and the program's name with the error.
 */
public class Gerrori {
	private String errore = "";

	public Gerrori() {
	}

	public Gerrori(Throwable t, Class classe) {
		if (t instanceof TsException) {
			// For example, any other error gives 99|DatiIn followed by the error's class and
			// message.
			errore = ((TsException) t).getErrore().codice + "|" + t.getMessage();
		} else {
			errore = "99|" + classe.getSimpleName() + " " + t;
		}
	}

	public void seterrore(String errore) {
		this.errore = errore;
	}

	public String geterrore() {
		return errore;
	}

	/**
	 * Replaces the outcome file with the line, on one line, and prints it.
	 */
	public void scrivierrore(String esito) {
		// Newlines become blanks, so the outcome stays a single line.
		String riga = errore.replaceAll("[\r\n]+", " ");
		System.out.println(riga);
		// The file is overwritten, so only the last outcome is kept.
		try (PrintStream ps = new PrintStream(new FileOutputStream(esito), true, "ISO-8859-1")) {
			ps.println(riga);
		} catch (IOException e) {
			// A failed write only prints the trace; the line has already gone to standard output.
			e.printStackTrace();
		}
	}
}
