/*
 * Checks how Gerrori turns an error into a result line of the form code|message. A TsException
 * gives its own two-digit code and its text, with any detail added to it. Any other throwable
 * gives 99, then the simple name of the class passed in, then the throwable's text. scrivierrore
 * writes that line to the given file.
 */
package uty;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import WelteBex.Anagrafica;

public class GerroriTest {
	@Rule
	public TemporaryFolder cartella = new TemporaryFolder();

	@Test
	public void rigaDiEsitoPerTsExceptionEAltriErrori() throws Exception {
		File esito = new File(cartella.getRoot(), "esito.txt");
		// Seeding the file with two old lines shows that scrivierrore replaces its content instead
		// of appending to it.
		Files.write(esito.toPath(), "vecchio\nesito\n".getBytes());

		TsException ts = new TsException(TsException.eErrori.DELEGANTE_ERRATO);
		ts.setMessage(ts.getMessage(), "XXXYYY70A01H501Z");
		new Gerrori(ts, Anagrafica.class).scrivierrore(esito.getPath());
		assertEquals("03|Delegante non valido XXXYYY70A01H501Z\n", new String(Files.readAllBytes(esito.toPath())));

		TsException form = new TsException(TsException.eErrori.NO_FORM_REPLACE);
		form.addMessage("name;scelta");
		assertEquals("10|Form non trovato name;scelta", new Gerrori(form, Anagrafica.class).geterrore());

		Gerrori altro = new Gerrori(new IOException("rete\ngiu'"), Anagrafica.class);
		// geterrore keeps the newline inside the message as it is.
		assertEquals("99|Anagrafica java.io.IOException: rete\ngiu'", altro.geterrore());
		altro.scrivierrore(esito.getPath());
		// In the file, the same line has its inner newline turned into a space and ends with a
		// single newline.
		assertEquals("99|Anagrafica java.io.IOException: rete giu'\n", new String(Files.readAllBytes(esito.toPath())));
	}
}
