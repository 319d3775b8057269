package WelteBex;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import sitoinps.SitoInps;

/**
 * Test helper: the INPS site stand-in, started once for all tests, and runs of the program against it
 * through its PROXY option, as a user would start it (a child JVM: the program ends with System.exit).
 */
public class Sito {
	private static SitoInps sito;

	public static synchronized String proxy() throws Exception {
		if (sito == null) {
			sito = SitoInps.avvia("stubs/sitoinps.txt", 0);
			// These settings serve Connettore in this JVM; esegui passes the same ones to child
			// JVMs on the command line.
			System.setProperty("javax.net.ssl.trustStore", new File(SitoInps.TRUSTSTORE).getAbsolutePath());
			System.setProperty("javax.net.ssl.trustStorePassword", SitoInps.PASSWORD);
		}
		return "PROXY=localhost:" + sito.getPortaproxy();
	}

	/** An input record: tax code, record id, blanks, year. */
	public static String record(String cf, String id, String anno) {
		// 16 + 8 + 24 + 4 = 52 columns. An empty year leaves the last four blank.
		return String.format("%-16s%-8s%24s%-4s", cf, id, "", anno);
	}

	public static void scrivi(File dir, int tag, String... records) throws Exception {
		// Written as in<tag>.txt in ISO-8859-1, one record per line.
		Files.write(new File(dir, "in" + tag + ".txt").toPath(), Arrays.asList(records), StandardCharsets.ISO_8859_1);
	}

	/** Runs the program with USER PASSWORD DIR, the options given, NOWIN and the proxy; returns its output. */
	public static String esegui(File dir, Map<String, String> ambiente, String... args) throws Exception {
		String proxy = proxy();
		// The child uses the same java and classpath as the tests, so it finds the program and the
		// stubs.
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore"),
				"-Djavax.net.ssl.trustStorePassword=" + SitoInps.PASSWORD, "-cp", System.getProperty("java.class.path"),
				"WelteBex.Anagrafica"));
		cmd.add(args[0]);
		cmd.add(args[1]);
		cmd.add(dir.getPath());
		// The order is USER, PASSWORD, DIR, then the options; NOWIN and the proxy are always last.
		cmd.addAll(Arrays.asList(args).subList(2, args.length));
		cmd.add("NOWIN");
		cmd.add(proxy);
		// Kept beside DIR, as DIR.out, so the output never mixes with the files the program reads.
		File uscita = new File(dir.getParentFile(), dir.getName() + ".out");
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(uscita);
		pb.environment().putAll(ambiente);
		Process p = pb.start();
		// After 20 minutes the child is killed, and the output so far is still returned.
		if (!p.waitFor(20, TimeUnit.MINUTES)) {
			p.destroyForcibly();
		}
		return new String(Files.readAllBytes(uscita.toPath()), StandardCharsets.UTF_8);
	}

	public static String esito(File dir) throws Exception {
		return new String(Files.readAllBytes(new File(dir, "esito.txt").toPath()), StandardCharsets.ISO_8859_1).trim();
	}

	/** The output records of one type. */
	public static List<String> righe(File dir, String tipo) throws Exception {
		List<String> righe = new ArrayList<String>();
		for (String r : Files.readAllLines(new File(dir, "acbl.txt").toPath(), StandardCharsets.ISO_8859_1)) {
			// startsWith("") is true for every line, so "" returns them all.
			if (r.startsWith(tipo)) {
				righe.add(r);
			}
		}
		return righe;
	}

	/** A field of a record, by its 1-based start column and width, trimmed. */
	public static String campo(String riga, int inizio, int lunghezza) {
		// For example, campo(r, 5, 24) is substring(4, 28).
		return riga.substring(inizio - 1, inizio - 1 + lunghezza).trim();
	}
}
