/*
 * Stand-in del sito INPS (serviziweb2.inps.it / portal.inps.it) per prove e test: NON e' il sito reale.
 * Dati: legge il file di testo (stubs/sitoinps.txt) che descrive utenti, deleganti, posizioni e liste.
 */
package sitoinps;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

final class Dati {
	int righepagina = 2;
	int limitedeleghe = 3;
	private final List<String[]> righe = new ArrayList<String[]>();

	Dati(String file) throws IOException {
		for (String l : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			l = l.trim();
			if (l.isEmpty() || l.startsWith("#")) {
				continue;
			}
			String[] c = l.split("\\|", -1);
			for (int i = 0; i < c.length; i++) {
				c[i] = c[i].trim();
			}
			if (c[0].equals("IMPOSTAZIONI")) {
				righepagina = Integer.parseInt(c[1]);
				limitedeleghe = Integer.parseInt(c[2]);
			} else {
				righe.add(c);
			}
		}
	}

	/** Le righe di un tipo il cui campo 1 vale chiave (chiave null: tutte). */
	List<String[]> elenco(String tipo, String chiave) {
		List<String[]> r = new ArrayList<String[]>();
		for (String[] c : righe) {
			if (c[0].equals(tipo) && (chiave == null || (c.length > 1 && c[1].equals(chiave)))) {
				r.add(c);
			}
		}
		return r;
	}

	/** La prima riga di un tipo il cui campo n vale valore, o null. */
	String[] cerca(String tipo, int n, String valore) {
		for (String[] c : righe) {
			if (c[0].equals(tipo) && c.length > n && c[n].equals(valore)) {
				return c;
			}
		}
		return null;
	}

	/** La riga i-esima di una lista della posizione m, o null. */
	String[] riga(String tipo, String m, int i) {
		List<String[]> l = elenco(tipo, m);
		return i >= 0 && i < l.size() ? l.get(i) : null;
	}
}
