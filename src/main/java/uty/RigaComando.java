/*
 * Parses the program arguments into public fields. The first three arguments are positional; the
 * rest are NAME or NAME=value options, matched on the name without regard to case. After parsing,
 * it derives the outcome file and the temp folder inside DIR and creates the temp folder. Any
 * error calls esci(), which prints a message and exits with status 1, so a constructed object
 * always holds an existing DIR.
 */
package uty;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The command line: USER PASSWORD DIR, then the options in any order. A missing argument, a DIR
 * that is no folder or an option it does not know prints the usage and ends the program.
 */
public class RigaComando {
	public String utente;
	public String password;
	public String dir;
	public String esito;
	public String dirtemp;
	public String pkcs11config;
	/**
	 * debug and nowin are static, so every instance shares them and they keep the value set by the
	 * last parse.
	 */
	public static boolean debug = false;
	public static boolean nowin = false;
	public String proxyh = "";
	public int proxyp = 0;
	public int timeout = 0;
	public int sotimeout = 0;
	public String tipologia = null;
	public boolean cnsauth = false;
	public String cardserial;
	public String libcard;
	public int cardindex = 0;
	public boolean spidauth = false;
	public String repository;
	public List<String> useragents = new ArrayList<String>(Arrays.asList(
			"Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.157 Safari/537.36",
			"Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:66.0) Gecko/20100101 Firefox/66.0",
			"Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/70.0.3538.102 Safari/537.36 Edge/18.18362"));

	public RigaComando(String[] args, boolean obbligatori, Class classe, String utilizzo) {
		if (obbligatori && args.length < 3) {
			esci(utilizzo, null);
		}
		utente = args.length > 0 ? args[0] : null;
		password = args.length > 1 ? args[1] : null;
		// When the arguments are not mandatory, a missing user and password stay null and DIR
		// defaults to the current folder.
		dir = args.length > 2 ? args[2] : ".";
		if (!new File(dir).isDirectory()) {
			esci(utilizzo, "DIR non e' una cartella : " + dir);
		}
		for (int i = 3; i < args.length; i++) {
			String opzione = args[i];
			int u = opzione.indexOf('=');
			// Only the name is upper-cased; the value keeps its case. For example, proxy=host:8080
			// gives chiave PROXY and valore host:8080.
			String chiave = (u < 0 ? opzione : opzione.substring(0, u)).toUpperCase();
			String valore = u < 0 ? null : opzione.substring(u + 1);
			try {
				// Flags are accepted only without a value, and value options only with one. So
				// DEBUG=1 or a bare TIMEOUT falls to the else branch and ends the program.
				if (chiave.equals("DEBUG") && valore == null) {
					debug = true;
				} else if (chiave.equals("NOWIN") && valore == null) {
					nowin = true;
				} else if (chiave.equals("SPID") && valore == null) {
					spidauth = true;
				} else if (chiave.equals("PROXY") && valore != null && valore.contains(":")) {
					// Splits at the last colon, so host:8080 gives proxyh host and proxyp 8080,
					// and a host that itself contains colons keeps them.
					proxyh = valore.substring(0, valore.lastIndexOf(':'));
					proxyp = Integer.parseInt(valore.substring(valore.lastIndexOf(':') + 1));
				} else if (chiave.equals("TIMEOUT") && valore != null) {
					timeout = Integer.parseInt(valore);
				} else if (chiave.equals("SOTIMEOUT") && valore != null) {
					sotimeout = Integer.parseInt(valore);
				} else if (chiave.equals("TIPOLOGIA") && valore != null) {
					tipologia = valore;
				} else if (chiave.equals("CNS") && valore != null) {
					cnsauth = true;
					cardserial = valore;
				} else if (chiave.equals("LIBCARD") && valore != null) {
					libcard = valore;
				} else if (chiave.equals("CARDINDEX") && valore != null) {
					cardindex = Integer.parseInt(valore);
				} else if (chiave.equals("REPOSITORY") && valore != null) {
					repository = valore;
				} else {
					esci(utilizzo, "Opzione non riconosciuta : " + opzione);
				}
			} catch (NumberFormatException n) {
				esci(utilizzo, "Valore non numerico : " + opzione);
			}
		}
		esito = dir + File.separator + "esito.txt";
		dirtemp = dir + File.separator + "temp";
		// mkdirs runs on every start and leaves an existing folder as it is.
		new File(dirtemp).mkdirs();
		pkcs11config = dirtemp + File.separator + "pkcs11.cfg";
	}

	public String getpkcs11config() {
		return pkcs11config;
	}

	private static void esci(String utilizzo, String motivo) {
		if (motivo != null) {
			System.out.println(motivo);
		}
		System.out.println(utilizzo);
		System.exit(1);
	}
}
