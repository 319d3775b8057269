/*
 * Stand-in del sito INPS (serviziweb2.inps.it e portal.inps.it) per prove e test: NON e' il sito reale.
 * Un server HTTPS sul loopback, raggiunto dal programma attraverso il proxy CONNECT di questa classe,
 * che gioca accesso, profili, captcha, deleghe, posizioni, liste, dettagli e PDF dai dati di
 * stubs/sitoinps.txt. Uso: java sitoinps.SitoInps [filedati] [portaproxy]
 */
package sitoinps;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.cert.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

import javax.net.ssl.*;

public class SitoInps {
	public static final String TRUSTSTORE = "target/sitoinps/trust.p12";
	public static final String PASSWORD = "sitoinps";
	static final String SERVER = "target/sitoinps/server.p12";
	static final String CNS = "target/sitoinps/cns.pem";
	static final String VERSIONE = "cefmanager-1.0.jar";
	private static final Pattern CF = Pattern.compile("[A-Z]{6}[0-9]{2}[A-Z][0-9]{2}[A-Z][0-9]{3}[A-Z]");
	private static final String C = Pagine.C;
	private static final int NESSUNA = 0, PROFILO = 1, CAPTCHA1 = 2, CAPTCHA2 = 3, DENTRO = 4;
	private static volatile String ultimocaptcha;

	private final Dati dati;
	private final Map<String, Sessione> sessioni = new ConcurrentHashMap<String, Sessione>();
	private final Set<Socket> aperti = ConcurrentHashMap.newKeySet();
	private final byte[] jar = Documenti.jar();
	private HttpsServer https;
	private ServerSocket proxy;
	private ExecutorService esecutore;

	private static final class Sessione {
		String id;
		String[] utente;
		String uri = Pagine.HOME;
		String profilo;
		String codice;
		String delegante;
		String posizione;
		int fase = NESSUNA;
	}

	private SitoInps(String filedati) throws IOException {
		dati = new Dati(filedati);
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		SitoInps s = avvia(args.length > 0 ? args[0] : "stubs/sitoinps.txt", args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("Sito INPS di prova (stand-in, non il sito reale) avviato.");
		System.out.println("PROXY=localhost:" + s.getPortaproxy());
		System.out.println("-Djavax.net.ssl.trustStore=" + TRUSTSTORE + " -Djavax.net.ssl.trustStorePassword=" + PASSWORD);
		System.out.println("REPOSITORY=https://localhost/cefmanager" + (s.jar == null ? "  (gestore SPID non sul classpath: 404)" : ""));
	}

	public static SitoInps avvia(String filedati, int portaproxy) throws Exception {
		SitoInps s = new SitoInps(filedati);
		certificati();
		s.parti(portaproxy);
		return s;
	}

	public int getPortaproxy() {
		return proxy.getLocalPort();
	}

	public static String ultimoCaptcha() {
		return ultimocaptcha;
	}

	public void ferma() {
		chiudi(proxy);
		https.stop(0);
		for (Socket so : aperti) {
			chiudi(so);
		}
		esecutore.shutdownNow();
	}

	// ---------------------------------------------------------------- certificati e trasporto

	private static synchronized void certificati() throws Exception {
		Path dir = Paths.get("target/sitoinps");
		Files.createDirectories(dir);
		if (Files.exists(Paths.get(SERVER)) && Files.exists(Paths.get(TRUSTSTORE))) {
			return;
		}
		Files.deleteIfExists(Paths.get(SERVER));
		Files.deleteIfExists(Paths.get(TRUSTSTORE));
		String pem = dir.resolve("server.pem").toString();
		// The certificate for serviziweb2.inps.it and portal.inps.it is self-signed. The real
		// sites present certificates issued by a public authority. Clients therefore reach this
		// server only when they trust target/sitoinps/trust.p12, as main prints.
		keytool("-genkeypair", "-alias", "sitoinps", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=serviziweb2.inps.it",
				"-ext", "SAN=dns:serviziweb2.inps.it,dns:portal.inps.it,dns:localhost", "-validity", "9000", "-storetype",
				"PKCS12", "-keystore", SERVER, "-storepass", PASSWORD, "-keypass", PASSWORD);
		keytool("-exportcert", "-rfc", "-alias", "sitoinps", "-keystore", SERVER, "-storepass", PASSWORD, "-file", pem);
		keytool("-importcert", "-noprompt", "-alias", "sitoinps", "-file", pem, "-storetype", "PKCS12", "-keystore", TRUSTSTORE,
				"-storepass", PASSWORD);
	}

	private static void keytool(String... argomenti) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + "/bin/keytool");
		cmd.addAll(Arrays.asList(argomenti));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String uscita = new String(p.getInputStream().readAllBytes());
		if (p.waitFor() != 0) {
			throw new IOException("keytool " + argomenti[0] + ": " + uscita);
		}
	}

	/** I certificati delle carte accettate, letti ogni volta da target/sitoinps/cns.pem. */
	private static List<X509Certificate> carte() {
		List<X509Certificate> l = new ArrayList<X509Certificate>();
		try (InputStream in = Files.newInputStream(Paths.get(CNS))) {
			for (Certificate c : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
				l.add((X509Certificate) c);
			}
		} catch (Exception e) {
		}
		return l;
	}

	private static final class FiduciaCarta implements X509TrustManager {
		public void checkClientTrusted(X509Certificate[] catena, String tipo) throws CertificateException {
			if (catena != null && catena.length > 0 && carte().contains(catena[0])) {
				return;
			}
			throw new CertificateException("carta non riconosciuta");
		}

		public void checkServerTrusted(X509Certificate[] catena, String tipo) throws CertificateException {
			throw new CertificateException("non usato");
		}

		public X509Certificate[] getAcceptedIssuers() {
			return carte().toArray(new X509Certificate[0]);
		}
	}

	private void parti(int portaproxy) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Paths.get(SERVER))) {
			ks.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), new TrustManager[] { new FiduciaCarta() }, null);
		InetAddress lo = InetAddress.getLoopbackAddress();
		https = HttpsServer.create(new InetSocketAddress(lo, 0), 64);
		https.setHttpsConfigurator(new HttpsConfigurator(ctx) {
			public void configure(HttpsParameters p) {
				SSLParameters sp = getSSLContext().getDefaultSSLParameters();
				sp.setWantClientAuth(true);
				p.setSSLParameters(sp);
			}
		});
		https.createContext("/", this::gestisci);
		esecutore = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "sitoinps");
			t.setDaemon(true);
			return t;
		});
		https.setExecutor(esecutore);
		https.start();
		proxy = new ServerSocket(portaproxy, 64, lo);
		Thread t = new Thread(this::accetta, "sitoinps-proxy");
		t.start();
	}

	private void accetta() {
		while (!proxy.isClosed()) {
			try {
				Socket c = proxy.accept();
				esecutore.execute(() -> tunnel(c));
			} catch (Exception e) {
				if (!proxy.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Una richiesta al proxy: CONNECT apre il tunnel verso la porta HTTPS, qualunque host chieda. */
	private void tunnel(Socket c) {
		aperti.add(c);
		try {
			InputStream in = c.getInputStream();
			StringBuilder testa = new StringBuilder();
			int b;
			while (testa.indexOf("\r\n\r\n") < 0 && testa.length() < 16384 && (b = in.read()) >= 0) {
				testa.append((char) b);
			}
			OutputStream out = c.getOutputStream();
			if (!testa.toString().startsWith("CONNECT ")) {
				out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				chiudi(c);
				return;
			}
			Socket s = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort());
			aperti.add(s);
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			Thread t = new Thread(() -> travasa(s, c), "sitoinps-tunnel");
			t.setDaemon(true);
			t.start();
			travasa(c, s);
		} catch (IOException e) {
			chiudi(c);
		}
	}

	private void travasa(Socket da, Socket a) {
		try {
			InputStream in = da.getInputStream();
			OutputStream out = a.getOutputStream();
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) >= 0) {
				out.write(b, 0, n);
				out.flush();
			}
		} catch (IOException e) {
		} finally {
			chiudi(da);
			chiudi(a);
		}
	}

	private void chiudi(Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
		}
		aperti.remove(c);
	}

	// ---------------------------------------------------------------- richieste e risposte

	private static Map<String, String> parametri(HttpExchange ex) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		String q = ex.getRequestURI().getRawQuery();
		String corpo = ex.getRequestMethod().equals("POST") ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : "";
		for (String s : ((q == null ? "" : q) + "&" + corpo).split("&")) {
			int i = s.indexOf('=');
			if (!s.isEmpty()) {
				String n = URLDecoder.decode(i < 0 ? s : s.substring(0, i), StandardCharsets.UTF_8);
				m.putIfAbsent(n, i < 0 ? "" : URLDecoder.decode(s.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	private static void invia(HttpExchange ex, int stato, String tipo, byte[] corpo) throws IOException {
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(stato, corpo.length == 0 ? -1 : corpo.length);
		if (corpo.length > 0) {
			ex.getResponseBody().write(corpo);
		}
	}

	private static void html(HttpExchange ex, String pagina) throws IOException {
		invia(ex, 200, "text/html; charset=UTF-8", pagina.getBytes(StandardCharsets.UTF_8));
	}

	private static void nontrovata(HttpExchange ex) throws IOException {
		invia(ex, 404, "text/html; charset=UTF-8", Pagine.pagina("Pagina non trovata", null,
				"<p>404 - La pagina richiesta non esiste.</p>").getBytes(StandardCharsets.UTF_8));
	}

	private static void rinvia(HttpExchange ex, String dove) throws IOException {
		if (!dove.startsWith("https://")) {
			String host = ex.getRequestHeaders().getFirst("Host");
			dove = "https://" + (host == null ? "serviziweb2.inps.it" : host) + dove;
		}
		ex.getResponseHeaders().set("Location", dove);
		ex.sendResponseHeaders(302, -1);
	}

	private static void pdf(HttpExchange ex, String allegato, String... testo) throws IOException {
		List<String> righe = new ArrayList<String>(List.of("INPS - Cassetto previdenziale artigiani e commercianti",
				"Documento del sito di prova (stand-in per test, non il sito reale)", ""));
		righe.addAll(Arrays.asList(testo));
		if (allegato != null) {
			ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + allegato + "\"");
		}
		invia(ex, 200, "application/pdf", Documenti.pdf(righe));
	}

	private static void cookie(HttpExchange ex, String nome, String valore, boolean scaduto) {
		ex.getResponseHeaders().add("Set-Cookie", nome + "=" + valore + "; Domain=.inps.it; Path=/" + (scaduto ? "; Max-Age=0" : ""));
	}

	private Sessione sessione(HttpExchange ex) {
		List<String> cs = ex.getRequestHeaders().get("Cookie");
		if (cs != null) {
			for (String c : cs) {
				for (String v : c.split(";")) {
					v = v.trim();
					if (v.startsWith("JSESSIONID=") && sessioni.containsKey(v.substring(11))) {
						return sessioni.get(v.substring(11));
					}
				}
			}
		}
		Sessione se = new Sessione();
		se.id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		sessioni.put(se.id, se);
		cookie(ex, "JSESSIONID", se.id, false);
		return se;
	}

	private void gestisci(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/cefmanager/")) {
				repository(ex, path.substring(12));
				return;
			}
			Map<String, String> par = parametri(ex);
			Sessione se = sessione(ex);
			synchronized (se) {
				if (path.startsWith("/PassiWeb/")) {
					passiweb(ex, se, path.substring(10), par);
				} else if (path.equals(C) || path.startsWith(C + "/")) {
					cassetto(ex, se, path.substring(C.length()), par);
				} else {
					nontrovata(ex);
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				invia(ex, 500, "text/plain; charset=UTF-8", ("Errore interno: " + t).getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
			}
		} finally {
			ex.close();
		}
	}

	/** Il deposito del gestore SPID finto (REPOSITORY=https://localhost/cefmanager). */
	private void repository(HttpExchange ex, String nome) throws IOException {
		if (jar != null && nome.equals("cefmanagerversion.txt")) {
			invia(ex, 200, "text/plain; charset=UTF-8", (VERSIONE + "\n").getBytes(StandardCharsets.UTF_8));
		} else if (jar != null && nome.equals(VERSIONE)) {
			invia(ex, 200, "application/java-archive", jar);
		} else {
			nontrovata(ex);
		}
	}

	// ---------------------------------------------------------------- accesso (PassiWeb)

	private void passiweb(HttpExchange ex, Sessione se, String p, Map<String, String> par) throws IOException {
		String[] u = null;
		switch (p) {
		case "CheckLogin":
			u = dati.cerca("UTENTE", 1, par.getOrDefault("utente", ""));
			if (u == null || u[2].equals("-") || !u[2].equals(par.get("password"))) {
				html(ex, Pagine.login("Utente o password non validi.", par.getOrDefault("uri", Pagine.HOME)));
			} else {
				accedi(ex, se, u, par);
			}
			return;
		case "CNS":
			try {
				Certificate[] cc = ((HttpsExchange) ex).getSSLSession().getPeerCertificates();
				Matcher m = CF.matcher(((X509Certificate) cc[0]).getSubjectX500Principal().getName());
				u = m.find() ? dati.cerca("UTENTE", 5, m.group()) : null;
			} catch (Exception e) {
			}
			if (u == null) {
				html(ex, Pagine.login("Autenticazione con Carta Nazionale dei Servizi non riuscita.", Pagine.HOME));
			} else {
				accedi(ex, se, u, par);
			}
			return;
		case "jsp/spid/loginSPID.jsp":
			// SPID access here looks up a user marked S in the data and logs them in at once, with
			// no exchange with an identity provider; the real SPID login instead authenticates the
			// person through the identity provider they choose.
			u = dati.cerca("UTENTE", 6, "S");
			if (u == null) {
				html(ex, Pagine.login("Autenticazione SPID non riuscita.", Pagine.HOME));
			} else {
				accedi(ex, se, u, par);
			}
			return;
		case "ProseguiServizio":
			if (se.fase != PROFILO) {
				html(ex, Pagine.login("Sessione non valida: eseguire l'accesso.", se.uri));
			} else {
				html(ex, Pagine.profilo(se.utente, se.uri, null));
			}
			return;
		case "SceltaProfilo":
			if (se.fase != PROFILO) {
				html(ex, Pagine.login("Sessione non valida: eseguire l'accesso.", se.uri));
			} else if (!Arrays.asList(se.utente[3].split(",")).contains(par.get("codiceente"))) {
				html(ex, Pagine.profilo(se.utente, se.uri, "Profilo non abilitato al servizio richiesto."));
			} else {
				se.profilo = par.get("codiceente");
				if (se.utente[4].equals("S")) {
					se.fase = CAPTCHA1;
					se.codice = null;
					html(ex, Pagine.captcha1(se.uri, se.profilo, null));
				} else {
					se.fase = DENTRO;
					rinvia(ex, se.uri);
				}
			}
			return;
		case "captcha":
			if (se.fase != CAPTCHA1) {
				nontrovata(ex);
			} else {
				immagine(ex, se);
			}
			return;
		case "switchprofile":
			if (se.fase != CAPTCHA1) {
				nontrovata(ex);
			} else {
				html(ex, Pagine.captcha1(se.uri, se.profilo, null));
			}
			return;
		case "CheckCaptcha":
			if (se.fase != CAPTCHA1) {
				html(ex, Pagine.login("Sessione non valida: eseguire l'accesso.", se.uri));
			} else if (se.codice != null && se.codice.equalsIgnoreCase(par.getOrDefault("captcha", "").trim())) {
				se.fase = CAPTCHA2;
				se.codice = null;
				rinvia(ex, se.uri);
			} else {
				se.codice = null;
				html(ex, Pagine.captcha1(se.uri, se.profilo, "Codice di verifica errato."));
			}
			return;
		case "jsp/logout.jsp":
			sessioni.remove(se.id);
			cookie(ex, "JSESSIONID", "", true);
			cookie(ex, "newSCCS", "", true);
			html(ex, Pagine.pagina("Uscita", null, "<p>Sessione terminata correttamente.</p>"));
			return;
		case "":
		case "jsp/login.jsp":
			html(ex, Pagine.login(null, par.getOrDefault("uri", Pagine.HOME)));
			return;
		default:
			nontrovata(ex);
		}
	}

	/** Accesso riuscito: cookie newSCCS e pagina di scelta del profilo, o prima l'avviso di una delega. */
	private void accedi(HttpExchange ex, Sessione se, String[] u, Map<String, String> par) throws IOException {
		se.utente = u;
		se.fase = PROFILO;
		se.profilo = se.delegante = se.posizione = se.codice = null;
		String uri = par.getOrDefault("uri", "");
		se.uri = uri.startsWith("https://serviziweb2.inps.it/") ? uri : Pagine.HOME;
		cookie(ex, "newSCCS", UUID.randomUUID().toString().replace("-", ""), false);
		String[] avviso = dati.cerca("AVVISODELEGA", 1, u[1]);
		html(ex, avviso != null ? Pagine.avvisodelega(avviso[2]) : Pagine.profilo(u, se.uri, null));
	}

	private void immagine(HttpExchange ex, Sessione se) throws IOException {
		se.codice = Documenti.codicecaptcha();
		// The new captcha code is also stored in a static field that tests can read through
		// ultimoCaptcha(); a real captcha page never exposes its answer this way.
		ultimocaptcha = se.codice;
		invia(ex, 200, "image/png", Documenti.png(se.codice));
	}

	// ---------------------------------------------------------------- il Cassetto

	private void cassetto(HttpExchange ex, Sessione se, String p, Map<String, String> par) throws IOException {
		if (se.fase == CAPTCHA2) {
			if (p.equals("/captchaimg")) {
				immagine(ex, se);
			} else if (p.equals("/ControlloCaptcha.do") && ex.getRequestMethod().equals("POST")) {
				if (se.codice != null && se.codice.equalsIgnoreCase(par.getOrDefault("answer", "").trim())) {
					se.fase = DENTRO;
					se.codice = null;
					rinvia(ex, Pagine.HOME);
				} else {
					se.codice = null;
					html(ex, Pagine.captcha2("Codice di verifica errato."));
				}
			} else {
				html(ex, Pagine.captcha2(null));
			}
			return;
		}
		if (se.fase != DENTRO) {
			html(ex, Pagine.login("Sessione non valida o scaduta: eseguire l'accesso.", Pagine.HOME));
			return;
		}
		String[] dg = se.delegante == null ? null : dati.cerca("DELEGANTE", 1, se.delegante);
		String[] po = se.posizione == null ? null : dati.cerca("POSIZIONE", 2, se.posizione);
		String m = se.posizione;
		switch (p) {
		case "":
		case "/":
		case "/index.jsp":
			html(ex, Pagine.home(dg, po, null));
			return;
		case "/DelegheRicevute.do":
			deleghe(ex, se, par);
			return;
		case "/RichiestaPec.do":
		case "/SceltaPosizione.do":
			String[] np = dati.cerca("POSIZIONE", 2, par.getOrDefault("matricola", ""));
			if (dg == null || np == null || !np[1].equals(dg[1])) {
				html(ex, dg == null ? Pagine.home(null, null, "Nessun delegante selezionato.")
						: Pagine.posizioni(dg, dati.elenco("POSIZIONE", dg[1]), po != null));
			} else {
				se.posizione = np[2];
				html(ex, Pagine.home(dg, np, null));
			}
			return;
		case "/Pdf.do":
			documento(ex, par.getOrDefault("id", ""));
			return;
		case "/Visualizza.do":
			html(ex, Pagine.apripdf(par.getOrDefault("id", "").replaceAll("[^A-Za-z0-9-]", "")));
			return;
		case "/DettaglioAvviso.do":
			String[] id = par.getOrDefault("id", "").split("-");
			String[] av = id.length == 2 && id[1].matches("\\d+") ? dati.riga("AVVISO", id[0], Integer.parseInt(id[1])) : null;
			if (av == null) {
				nontrovata(ex);
			} else {
				html(ex, Pagine.avviso(av));
			}
			return;
		case "/DettaglioLettera.do":
		case "/Allegato.do":
			String[] l = dati.cerca("LETTERA", 3, par.getOrDefault("id", ""));
			if (l == null) {
				nontrovata(ex);
			} else if (p.equals("/Allegato.do")) {
				String[] pl = dati.cerca("POSIZIONE", 2, l[1]);
				pdf(ex, l[9], "Comunicazione bidirezionale " + l[3] + " - allegato " + l[9],
						"Delegante " + pl[1] + " - posizione " + l[1], l[5] + " - " + l[6] + " - inviata il " + l[7]);
			} else {
				html(ex, Pagine.lettera(l, dati.elenco("DETTAGLIO", l[3])));
			}
			return;
		default:
		}
		if (po == null) {
			html(ex, Pagine.home(dg, null, "Selezionare un delegante e una posizione da Deleghe ricevute."));
			return;
		}
		for (String[] li : Pagine.LISTE) {
			if (p.equals("/" + li[0])) {
				lista(ex, li, m, par);
				return;
			}
		}
		switch (p) {
		case "/AnagraficaSoggetto.do":
			html(ex, Pagine.anagrafica(dati.cerca("ANAGRAFICA", 1, dg[1])));
			return;
		case "/ComBidModelliF24.do":
			html(ex, Pagine.iframe("ComBidModelliF24.do", "Comunicazione bidirezionale - Modelli F24", "F24"));
			return;
		case "/ComBidAvvisiBonari.do":
			html(ex, Pagine.iframe("ComBidAvvisiBonari.do", "Comunicazione bidirezionale - Avvisi bonari", "AB"));
			return;
		case "/ListaLettere.do":
			List<String[]> lettere = new ArrayList<String[]>();
			for (String[] r : dati.elenco("LETTERA", m)) {
				if (r[2].equals(par.get("tipo"))) {
					lettere.add(r);
				}
			}
			html(ex, Pagine.lettere(lettere));
			return;
		case "/ComBidAvvisiBonari2014.do":
			html(ex, Pagine.avvisi2014(dati.elenco("AVVISO14", m), m));
			return;
		default:
			nontrovata(ex);
		}
	}

	/** Deleghe ricevute: elenco, ricerca per codice fiscale, scelta del delegante (risponde le posizioni). */
	private void deleghe(HttpExchange ex, Sessione se, Map<String, String> par) throws IOException {
		List<String[]> tutti = new ArrayList<String[]>();
		for (String cf : se.utente[8].split(",")) {
			String[] d = dati.cerca("DELEGANTE", 1, cf);
			if (d != null) {
				tutti.add(d);
			}
		}
		String scelto = par.getOrDefault("cfdelegante", "").trim().toUpperCase();
		String cercato = par.getOrDefault("cfDeleganteSpecificato", "").trim().toUpperCase();
		List<String[]> trovati = new ArrayList<String[]>();
		for (String[] d : tutti) {
			if (d[1].equals(scelto.isEmpty() ? cercato : scelto)) {
				trovati.add(d);
			}
		}
		if (!scelto.isEmpty() && !trovati.isEmpty()) {
			se.delegante = scelto;
			se.posizione = null;
			html(ex, Pagine.posizioni(trovati.get(0), dati.elenco("POSIZIONE", scelto), false));
		} else if (!scelto.isEmpty() || !cercato.isEmpty()) {
			html(ex, Pagine.deleghe(se.utente, trovati, false, trovati.isEmpty() ? "Nessuna delega per il codice fiscale "
					+ (scelto + cercato) + "." : null));
		} else {
			html(ex, Pagine.deleghe(se.utente, tutti.size() > dati.limitedeleghe ? trovati : tutti, tutti.size() > dati.limitedeleghe,
					tutti.isEmpty() ? "Nessuna delega ricevuta." : null));
		}
	}

	/** Una lista paginata della posizione m; la pagina dal parametro d-NNNNN-p. */
	private void lista(HttpExchange ex, String[] li, String m, Map<String, String> par) throws IOException {
		int pagina = 1;
		for (Map.Entry<String, String> e : par.entrySet()) {
			if (e.getKey().matches("d-\\d+-p") && e.getValue().matches("\\d{1,6}")) {
				pagina = Integer.parseInt(e.getValue());
			}
		}
		List<String[]> celle = new ArrayList<String[]>();
		List<String[]> righe = dati.elenco(li[1], m);
		int n = li[3].split(";").length;
		for (int i = 0; i < righe.size(); i++) {
			String[] r = righe.get(i);
			String[] c = new String[n];
			for (int j = 0; j < n; j++) {
				c[j] = 2 + j < r.length ? Pagine.esc(r[2 + j]) : "";
			}
			if (li[1].equals("F24")) {
				c[n - 1] = Pagine.a(C + "/Pdf.do?id=F24-" + m + "-" + i, "PDF");
			} else if (li[1].equals("F2415")) {
				c[n - 1] = Pagine.a(C + "/Visualizza.do?id=F2415-" + m + "-" + i, "Visualizza");
			} else if (li[1].equals("AVVISO")) {
				c[0] = Pagine.a(C + "/DettaglioAvviso.do?id=" + m + "-" + i, c[0]);
			}
			celle.add(c);
		}
		html(ex, Pagine.lista(li, celle, pagina, dati.righepagina));
	}

	/** Il PDF di una riga: id = RECORD-matricola-indice (F24, F2415, AVVISO14). */
	private void documento(HttpExchange ex, String id) throws IOException {
		String[] k = id.split("-");
		String[] r = k.length == 3 && k[0].matches("F24|F2415|AVVISO14") && k[2].matches("\\d+")
				? dati.riga(k[0], k[1], Integer.parseInt(k[2])) : null;
		if (r == null) {
			nontrovata(ex);
			return;
		}
		String[] pl = dati.cerca("POSIZIONE", 2, k[1]);
		String nome = k[0].equals("F24") ? "Modello F24" : k[0].equals("F2415") ? "Modello F24 da 06/2014" : "Avviso bonario dal 2014";
		pdf(ex, null, nome + " - documento " + id, "Delegante " + pl[1] + " - posizione " + k[1],
				"Riga " + (Integer.parseInt(k[2]) + 1) + ": " + String.join(" | ", Arrays.copyOfRange(r, 2, r.length)));
	}
}
