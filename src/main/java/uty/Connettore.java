/*
 * Logs into a web portal over HTTP and then scrapes its pages: login by form password, by a smart
 * card used as the TLS client certificate, or through a browser manager class downloaded and
 * loaded at run time. After login it steps through notice pages, profile choice and captcha forms,
 * then reads the service menu, the list of delegators and their positions. Every request goes
 * through generaget or generapost, which end in elaboraentity; that method leaves the parsed page
 * in s, a binary body in entity, and the next Referer in referer. Each scraping method therefore
 * works on whatever page the previous request left behind. The public workflow methods record
 * errors with Gerrori and set fatal rather than throwing, so callers must check fatal after each
 * step; spegni is meant to come last.
 */
package uty;

import RecordsOut.Posizioni;

import com.teamsystem.spid.cefexception.BrowserException;
import com.teamsystem.spid.cefexception.PlatforminfoException;
import com.teamsystem.spid.cefinterfaces.ICefmanager;
import com.teamsystem.spid.dto.ResponseData;
import com.teamsystem.spid.enums.EServiceProvider;

import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.FormControl;
import net.htmlparser.jericho.FormControlType;
import net.htmlparser.jericho.Source;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;


/**
 * The HTTP client, last response, request objects and rc are static, so every instance shares one
 * cookie session and one connection manager.
 */
public class Connettore {
	/**
	 * Separator used to build the debug dump file paths under rc.dirtemp.
	 */
	public String FS = File.separator;

	private static Gerrori err;
	private static Class classe;
	/**
	 * Built only by the three-argument constructor; the shared cookie store is what trovacookie
	 * inspects to decide whether login succeeded.
	 */
	private static DefaultHttpClient httpclient;
	/**
	 * Last response of any request; autenticazioneSpid reads its status code right after generaget
	 * to tell a found file from an error page.
	 */
	private static HttpResponse response;
	private static HttpGet httpget;
	private static HttpPost httppost;
	private static RigaComando rc;

	/**
	 * Content-Disposition headers of the last response, kept only so elaboraentity can derive
	 * cdfn.
	 */
	private static Header[] cd;

	/**
	 * Per-instance execution context; elaboraentity reads the target host and the last request
	 * sent from it, which after client-followed redirects describe the final hop.
	 */
	private HttpContext localContext = new BasicHttpContext();

	public HttpHost targethost;
	public HttpUriRequest req;
	public String location;
	/**
	 * Non-null only for a response that was not text, such as an image or a download; text bodies
	 * are moved into s and this is cleared.
	 */
	public HttpEntity entity;
	/**
	 * Parsed page of the last text response; reset to null on every response, so it stays null
	 * after a binary one.
	 */
	public Source s;
	/**
	 * ct is the last Content-Type ("" when the header is missing); cdfn is the file name taken
	 * from Content-Disposition, or null.
	 */
	public String ct, cdfn;
	/**
	 * Cleared at the start of each workflow method and set when that method records an error.
	 */
	public boolean fatal;
	/**
	 * Menu entries keyed by the pipe-joined path of labels down to the link, each mapped to an
	 * absolute URL; rebuilt by recuperamenu.
	 */
	private Map<String, String> menu = new TreeMap<String, String>();
	/**
	 * Menu keys whose link carried the "selezionato" label, in the same key format as menu.
	 */
	private List<String> selezionato = new ArrayList();
	/**
	 * Sent as Referer on the next request, then overwritten by elaboraentity with the URL just
	 * fetched.
	 */
	public String referer = null;
	public String azienda = null;
	public String xmlfile = "", pdffile = "";
	public String autpage = "https://serviziweb2.inps.it/PassiWeb/CheckLogin";
	public String cnsauth = "https://portal.inps.it/PassiWeb/CNS";
	public String logoutcpac = "https://serviziweb2.inps.it/PassiWeb/jsp/logout.jsp?S=S";
	/**
	 * Pattern yyyyMMddHHmmssS, giving a fourteen-digit time followed by milliseconds, used for
	 * unique debug dump names.
	 */
	private SimpleDateFormat df;

	/**
	 * Sets only the date format; vi stays null and no client is built here, so logging and network
	 * methods need an instance made by the three-argument constructor.
	 */
	public Connettore() {
		df = new SimpleDateFormat("yyyyMMddHHmmssS");
	}

	/**
	 * Builds the shared client: a TLSv1.2 socket factory, a single-connection manager, retries,
	 * timeouts, an optional proxy, and for smart-card login a PKCS#11 key store whose key becomes
	 * the TLS client certificate.
	 */
	public Connettore(Class c, RigaComando rigacomando, Video video) {
		df = new SimpleDateFormat("yyyyMMddHHmmssS");
		classe = c;
		rc = rigacomando;
		vi = video;
		// These logging properties are set before the client is created below, so that its
		// commons-logging loggers are already configured when they are made.
		if (rc.debug) {
			System.setProperty("org.apache.commons.logging.Log", "uty.TsSimpleLog");
			System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http", "debug");
			System.setProperty("javax.net.debug", "ssl");
		}

		HttpParams param = new BasicHttpParams();

		// This agent is overwritten further down on the same parameter object, which the client
		// keeps as its own params.
		HttpProtocolParams.setUserAgent(param,
				"Mozilla/5.0 (Windows NT 6.2; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/49.0.2623.110 Safari/537.36");
		// Lets a login redirect chain come back to a URL it already visited without the client
		// rejecting it as a loop.
		param.setParameter("http.protocol.allow-circular-redirects", true);

		SSLContext ctxa = null;

		try {
			// Any failure to set up TLS writes the error to the result file named by rc.esito and
			// ends the process with status -1.
			ctxa = SSLContext.getInstance("TLSv1.2");
		} catch (NoSuchAlgorithmException ex) {
			err = new Gerrori(ex, c);
			err.scrivierrore(rc.esito);
			System.exit(-1);
		}

		try {
			// Null arguments select the default key and trust managers, so this context presents
			// no client certificate.
			ctxa.init(null, null, null);
		} catch (KeyManagementException ex) {
			err = new Gerrori(ex, c);
			err.scrivierrore(rc.esito);
			System.exit(-1);
		}

		SSLSocketFactory ssfa = new SSLSocketFactory(ctxa);
		ssfa.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

		SchemeRegistry sr = new SchemeRegistry();
		// Scheme registry: plain sockets for http on port 80, the TLS factory above for https on
		// 443.
		sr.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		sr.register(new Scheme("https", ssfa, 443));

		// One connection at a time, so requests are strictly sequential and a response body must
		// be consumed before the next request is sent.
		ClientConnectionManager ccm = new SingleClientConnManager(param, sr);

		httpclient = new DefaultHttpClient(ccm, param);
		// Retries a failed request up to three times, including requests already sent.
		httpclient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(3, true));

		// Math.random() is below 1, so the index lies between 0 and size-1; with four agents and
		// 0.8 it is (int) 3.2 = 3. rc.useragents must not be empty.
		String ua = rc.useragents.get((int) (Math.random() * rc.useragents.size()));

		System.out.println(ua);

		// lo user agent scelto viene comunque sostituito da uno fisso
		ua = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.157 Safari/537.36";

		httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, ua);
		vi.videolog("User Agent : " + ua);

		// Zero or negative values keep the library default timeouts.
		if (rc.timeout > 0) {
			settatimeout(rc.timeout);
		}

		if (rc.sotimeout > 0) {
			settasotimeout(rc.sotimeout);
		}

		// A proxy is set only when the host is non-blank and the port is nonzero;
		// autenticazioneSpid passes the same proxy on under the same rule.
		if (!rc.proxyh.trim().equals("") && rc.proxyp != 0) {
			HttpHost hcProxyHost = new HttpHost(rc.proxyh, rc.proxyp);
			httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, hcProxyHost);

		}

		// Registering a new "https" scheme replaces the TLSv1.2 one, so from here on every https
		// connection presents the card's certificate.
		if (rc.cnsauth) {
			vi.videolog("Smart Card : " + rc.cardserial);
			vi.videolog("Libreria Smart Card : " + rc.libcard);
			vi.videolog("Indice slot : " + rc.cardindex);

			vi.videolog("Accesso Smart Card in corso");

			try {
				writepkcs11config();
				// The config file is written first, then the SunPKCS11 provider is configured from
				// rc.getpkcs11config() and added to the security providers.
				Provider p = Security.getProvider("SunPKCS11").configure(rc.getpkcs11config());
				Security.addProvider(p);

				KeyStore ksPKcs11 = KeyStore.getInstance("PKCS11");
				// rc.password doubles as the card PIN to open the PKCS#11 key store.
				ksPKcs11.load(null, rc.password.toCharArray());

				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(ksPKcs11, null);

				SSLContext sc = SSLContext.getInstance("TLS");
				sc.init(kmf.getKeyManagers(), null, null);

				SSLSocketFactory ssf = new SSLSocketFactory(sc);
				ssf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
				Scheme sch = new Scheme("https", ssf, 443);

				httpclient.getConnectionManager().getSchemeRegistry().register(sch);

			} catch (IOException t) {
				// Each card setup failure is logged with a "SmartCard error" prefix in the result
				// file and ends the process with status 0.
				t.printStackTrace();
				err = new Gerrori(t, classe);
				err.seterrore("SmartCard error " + err.geterrore());
				err.scrivierrore(rc.esito);
				System.exit(0);
			} catch (KeyStoreException t) {
				t.printStackTrace();
				err = new Gerrori(t, classe);
				err.seterrore("SmartCard error " + err.geterrore());
				err.scrivierrore(rc.esito);
				System.exit(0);
			} catch (NoSuchAlgorithmException t) {
				t.printStackTrace();
				err = new Gerrori(t, classe);
				err.seterrore("SmartCard error " + err.geterrore());
				err.scrivierrore(rc.esito);
				System.exit(0);
			} catch (CertificateException t) {
				t.printStackTrace();
				err = new Gerrori(t, classe);
				err.seterrore("SmartCard error " + err.geterrore());
				err.scrivierrore(rc.esito);
				System.exit(0);
			} catch (KeyManagementException t) {
				t.printStackTrace();
				err = new Gerrori(t, classe);
				err.seterrore("SmartCard error " + err.geterrore());
				err.scrivierrore(rc.esito);
				System.exit(0);
			} catch (UnrecoverableKeyException t) {
				t.printStackTrace();
				err = new Gerrori(t, classe);
				err.seterrore("SmartCard error " + err.geterrore());
				err.scrivierrore(rc.esito);
				System.exit(0);
			}
			vi.videolog("Accesso Smart Card : " + rc.cardserial + " effettuato con successo");
		}

	}

	/**
	 * Connect timeout in milliseconds, applied to the shared client parameters.
	 */
	public void settatimeout(int msec) {
		HttpParams p = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(p, msec);
	}

	/**
	 * Socket read timeout in milliseconds, i.e. the longest wait between incoming data packets.
	 */
	public void settasotimeout(int msec) {
		HttpParams p = httpclient.getParams();
		HttpConnectionParams.setSoTimeout(p, msec);
	}

	/**
	 * Matches cookie names ignoring case across the whole shared cookie store; an empty store
	 * gives false.
	 */
	private boolean trovacookie(String cookie) {
		List<Cookie> cookies = httpclient.getCookieStore().getCookies();

		if (cookies.isEmpty()) {
			return false;
		} else {
			for (int i = 0; i < cookies.size(); i++) {
				if (cookies.get(i).getName().equalsIgnoreCase(cookie)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Logout errors are only printed, so the connection manager is always shut down; after this
	 * the shared client cannot serve any instance.
	 */
	public void spegni() {
		try {
			generaget(logoutcpac);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		httpclient.getConnectionManager().shutdown();
	}

	/**
	 * Posts a FormEntity to its own URL, sending the current referer if one is set.
	 */
	public void generapost(FormEntity e) throws IOException {
		httppost = new HttpPost(e.getUrl());
		httppost.setEntity(e.generaentity());

		if (referer != null) {
			httppost.addHeader("Referer", referer);
		}
		eseguimetodopost();
	}

	public void generapost(String vurl, List<NameValuePair> nvps) throws IOException {
		httppost = new HttpPost(vurl);
		// Form fields are sent URL-encoded in UTF-8.
		httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
		if (referer != null) {
			httppost.addHeader("Referer", referer);
		}
		eseguimetodopost();
	}

	public void generaget(String vurl) throws IOException {
		httpget = new HttpGet(vurl);
		if (referer != null) {
			httpget.addHeader("Referer", referer);
		}
		eseguimetodoget();
	}

	public void generaget(String vurl, List<NameValuePair> nvps) throws IOException {
		// The query is the encoded form body; for [a=1, b="x y"] the URL becomes vurl?a=1&b=x+y.
		// An empty list leaves a trailing "?".
		httpget = new HttpGet(vurl + "?" + EntityUtils.toString(new UrlEncodedFormEntity(nvps, HTTP.UTF_8)));
		if (referer != null) {
			httpget.addHeader("Referer", referer);
		}
		eseguimetodoget();
	}

	/**
	 * Runs the POST, records the page, and on a 302 follows the first Location with a GET, because
	 * the client's default redirect handling does not follow redirects after a POST.
	 */
	private void eseguimetodopost() throws IOException {
		response = httpclient.execute(httppost, localContext);

		// elaboraentity runs before the redirect is followed, so the follow-up GET carries the
		// POST URL as its Referer.
		elaboraentity();

		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY) {
			Header[] locations = response.getHeaders("Location");
			if (entity != null) {
				// Releasing the body frees the single connection before the follow-up GET; only
				// 302 is followed here, not 301 or 303.
				entity.consumeContent();
			}
			if (locations.length > 0) {
				generaget(locations[0].getValue());
			}
		}
	}

	private void eseguimetodoget() throws IOException {
		// Redirects after a GET are followed by the client itself.
		response = httpclient.execute(httpget, localContext);
		elaboraentity();
	}

	/**
	 * Called after every request: records the final host and request, sets the next referer,
	 * derives cdfn and ct, and turns text bodies into a parsed page in s while leaving other
	 * bodies in entity. It ends with a random pause.
	 */
	public void elaboraentity() throws IOException {
		targethost = (HttpHost) localContext.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
		req = (HttpUriRequest) localContext.getAttribute(ExecutionContext.HTTP_REQUEST);
		referer = null;
		String uriok = req.getURI().toString();
		if (uriok.toLowerCase().startsWith("http")) {
			referer = req.getURI().toString();
		} else {
			referer = targethost.toURI() + req.getURI();
		}

		// Cleared first, so values from an earlier response never survive into this one.
		s = null;
		ct = null;
		cdfn = null;
		cd = response.getHeaders("Content-Disposition");
		if (cd.length > 0) {
			// For "attachment; filename=a.pdf" the first element is named attachment and has a
			// null value, so the filename parameter supplies cdfn = "a.pdf".
			if (cd[0].getElements()[0].getValue() != null) {
				cdfn = cd[0].getElements()[0].getValue();
			} else {
				if (cd[0].getElements()[0].getParameterByName("filename") != null) {
					cdfn = cd[0].getElements()[0].getParameterByName("filename").getValue();
				} else {
					cdfn = null;
				}
			}
		}
		entity = response.getEntity();
		if (entity != null) {
			// A missing Content-Type becomes "", so the body is treated as binary and kept in
			// entity.
			if (entity.getContentType() != null) {
				ct = entity.getContentType().getValue();
			} else {
				ct = "";
			}

			// Plain text, HTML and JavaScript bodies are read fully into memory and parsed; entity
			// is then nulled, so scrivifile and later checks see them only through s.
			if (ct.startsWith("text/plain") || ct.startsWith("text/html") || ct.startsWith("application/x-javascript")) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				entity.writeTo(out);
				s = new Source(new ByteArrayInputStream(out.toByteArray()));
				out.close();
				entity = null;
				if (rc.debug) {
					// In debug mode each text page is saved under rc.dirtemp with a timestamped
					// .html name.
					scrivifile(rc.dirtemp + FS + df.format(new Date()) + ".html");
				}
			}
		}

		// After every response except a 302, the code waits 1000 to 3499 ms: nextInt(3500 - 1000)
		// returns 0..2499, to which 1000 is added. Interruptions are ignored.
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_MOVED_TEMPORARILY) {
			int r = random.nextInt(MAX_VALUE - MIN_VALUE) + MIN_VALUE;

			try {
				vi.videolog("Sleep: " + r);
				Thread.sleep(r);
			} catch (Throwable e) {

			}
		}

	}

	/**
	 * Returns the id, name, action and method attributes of the element with the given id in the
	 * current page, or null when no such element exists; s must not be null.
	 */
	public TreeMap recuperaform(String idform) {
		TreeMap mdiv = new TreeMap();
		Element ediv = s.getElementById(idform);
		if (ediv == null) {
			return null;
		}

		mdiv.put("id", ediv.getAttributeValue("id"));
		mdiv.put("name", ediv.getAttributeValue("name"));
		mdiv.put("action", ediv.getAttributeValue("action"));
		mdiv.put("method", ediv.getAttributeValue("method"));
		return mdiv;
	}

	/**
	 * Writes the last response to a file, deleting any old copy first: a binary entity is streamed
	 * as is, otherwise the parsed page text is written as UTF-8. Any failure ends the process.
	 */
	public void scrivifile(String nomefile) {

		File delfile = new File(nomefile);
		delfile.delete();
		int count = 0;
		byte[] bytes = new byte[512];
		FileOutputStream fout = null;
		BufferedInputStream br = null;

		try {
			fout = new FileOutputStream(nomefile);
			if (entity != null) {
				// writeTo reads the entity stream to its end, so the same entity cannot be written
				// again.
				entity.writeTo(fout);
			} else {
				br = new BufferedInputStream(new ByteArrayInputStream(s.toString().getBytes("UTF-8")));

				// read never returns more than the 512-byte buffer, so the loop copies chunk by
				// chunk until it returns -1.
				count = br.read(bytes);
				while (count != -1 && count <= 512) {
					fout.write(bytes, 0, count);
					count = br.read(bytes);
				}
				if (count != -1) {
					fout.write(bytes, 0, count);
				}
				br.close();
			}
			fout.flush();
			fout.close();
		} catch (Throwable t) {
			t.printStackTrace();
			err = new Gerrori(t, classe);
			err.scrivierrore(rc.esito);
			System.exit(0);
		}

	}

	/**
	 * Bounds of the random pause in elaboraentity: minimum inclusive, maximum exclusive, in
	 * milliseconds.
	 */
	private static final int MIN_VALUE = 1000;
	private static final int MAX_VALUE = 3500;
	private static final Random random = new Random();
	/**
	 * Name of the text file holding the browser manager version, both beside the running code and
	 * under rc.repository.
	 */
	public static final String cefmversion = "cefmanagerversion.txt";

	private Video vi;

	public static final String spidurl = "https://serviziweb2.inps.it/PassiWeb/jsp/spid/loginSPID.jsp?uri=https%3A%2F%2Fserviziweb2.inps.it%2FCassettoPrevidenzialeArtCommInternet%2F&S=S&srcPortal=null&mode=null";
	public static final String urlbase = "https://serviziweb2.inps.it/CassettoPrevidenzialeArtCommInternet";

	/**
	 * Brings the local browser manager jar up to the repository version, loads its Manager class,
	 * runs it with the proxy and start URL, and posts the field values it returns. Unrecoverable
	 * setup problems throw PlatforminfoException.
	 */
	public void autenticazioneSpid(List<NameValuePair> nvps)
			throws MalformedURLException, PlatforminfoException, BrowserException, URISyntaxException, IOException {
		vi.videolog("Autenticazione spid");

		String localmanagerVersion = null;
		String remotemanagerVersion = null;

		// Directory holding the running code: a jar path is replaced by its parent folder, while a
		// classes directory is used as is.
		Path p = Paths.get(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
		if (!Files.isDirectory(p)) {
			p = p.getParent();
		}
		Path localmanagerFileVersion = p.resolve(cefmversion);

		try {
			vi.videolog("Lettura file versione CefManager " + localmanagerFileVersion.toString());
			// Only the first line, trimmed, is the version; a missing or empty file leaves the
			// local version null.
			List<String> allLines = Files.readAllLines(localmanagerFileVersion);
			if (!allLines.isEmpty())
				localmanagerVersion = allLines.get(0).trim();
		} catch (IOException ioe) {
			vi.videolog("File versione non disponibile");
		}

		vi.videolog("CefMamanger installato : " + localmanagerVersion);

		try {
			// The remote version is the response text with CR and LF removed; a non-200 status or
			// an I/O error leaves it null.
			generaget(rc.repository + "/" + cefmversion);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				remotemanagerVersion = s.toString().trim().replaceAll("\n", "").replaceAll("\r", "");
		} catch (IOException e) {
		} // connessione non disponibile

		// With neither version known there is nothing to load, so fatal is set before throwing.
		if (remotemanagerVersion == null && localmanagerVersion == null) {
			fatal = true;
			throw new PlatforminfoException("Browser manager non disponbile (01)!");
		}

		// A remote version that differs from the local one is downloaded as a file named by that
		// version into the code directory, and the local version file is rewritten. A failed
		// download falls back to the local version when one exists.
		if (remotemanagerVersion != null && !remotemanagerVersion.equals(localmanagerVersion)) {
			vi.videolog("CefMamanger disponibile : " + remotemanagerVersion);
			vi.videolog("Scarico CefManager");

			try {
				generaget(rc.repository + "/" + remotemanagerVersion);

				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					vi.videolog("Impossibile scaricare browser manager");
					if (localmanagerVersion == null)
						throw new PlatforminfoException(
								"Impossibile scaricare Browser Manager " + rc.repository + "/" + remotemanagerVersion);
				} else {
					vi.videolog("Scrivo CefManager : " + p.resolve(remotemanagerVersion).toString());
					// The jar arrives as a binary response, so scrivifile streams entity into the
					// file.
					scrivifile(p.resolve(remotemanagerVersion).toString());

					vi.videolog("Scrivo Configurazione : " + localmanagerFileVersion.toString());
					Files.write(localmanagerFileVersion, remotemanagerVersion.getBytes());
					localmanagerVersion = remotemanagerVersion;
				}
			} catch (IOException ioe) {
				if (localmanagerVersion == null) {
					fatal = true;
					throw new PlatforminfoException("Browser manager non disponbile (02)!");
				}
			}
		}

		// The manager jar is the file in the code directory named after the chosen version, so it
		// must exist there.
		Path managerFile = p.resolve(localmanagerVersion);
		if (!Files.exists(managerFile)) {
			throw new PlatforminfoException("Browser manager non disponbile (03)!");
		}

		vi.videolog("Istanzio class loader");
		// The child loader has the system loader as parent, so ICefmanager resolves to the same
		// interface on both sides and the cast below works.
		URLClassLoader urlClassLoader = new URLClassLoader(new URL[] { managerFile.toUri().toURL() },
				ClassLoader.getSystemClassLoader());

		Class<?> controllo = null;
		ICefmanager manager = null;
		try {
			controllo = urlClassLoader.loadClass("com.teamsystem.spid.cefmanager.Manager");
			manager = (ICefmanager) controllo.newInstance();
		} catch (ClassNotFoundException cnfe) {
			throw new PlatforminfoException("Classe non trovata", cnfe);
		} catch (InstantiationException ex) {
			throw new PlatforminfoException("Impossibile creare istanza oggetto", ex);
		} catch (IllegalAccessException ex) {
			throw new PlatforminfoException("Accesso illegale", ex);
		}

		if (!rc.proxyh.trim().equals("") && rc.proxyp != 0) {
			vi.videolog("Configuro proxy");
			manager.setProxyhost(rc.proxyh);
			manager.setProxyport(rc.proxyp);
		}
		vi.videolog("Configuro Service Provider");
		manager.setServiceprovider(EServiceProvider.INPS.name());
		vi.videolog("Configuro Url");
		manager.startUrl(spidurl);
		vi.videolog("Configuro Repository");
		manager.setRepository(rc.repository);
		manager.setVideologger(vi);

		// Whatever the caller put in nvps is dropped; only the fields returned by the manager are
		// posted.
		nvps.clear();
		vi.videolog("Lancio Manager");
		ResponseData rd = manager.start();

		for (Entry<String, String> entry : rd.getKeyvalue().entrySet()) {
			nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		// The loader is closed after start() returns, before the final POST.
		urlClassLoader.close();

		generapost(rd.getPostUrl(), nvps);
	}

	/**
	 * Runs the full login: it posts credentials to the target chosen by modo through the form,
	 * card or manager route, then follows the notices, profile choice and captcha steps in that
	 * order, and checks for the session cookies. Failures end up in fatal.
	 */
	public void autentica(int modo) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();

		// User name and password fields are sent only when no smart card is used; for the manager
		// route they are discarded later anyway.
		if (!rc.cnsauth) {
			nvps.add(new BasicNameValuePair("utente", rc.utente));
			nvps.add(new BasicNameValuePair("password", rc.password));
			nvps.add(new BasicNameValuePair("Submit", " Invia "));
		}
		// CPAC and CUD choose the service address sent as "uri"; any other mode sends no uri
		// field.
		switch (modo) {
		case CPAC:
			nvps.add(new BasicNameValuePair("uri",
					"https://serviziweb2.inps.it/CassettoPrevidenzialeArtCommInternet/index.jsp?S=S"));
			break;
		case CUD:
			nvps.add(new BasicNameValuePair("uri", urlcud));
			break;
		default:
			break;
		}
		nvps.add(new BasicNameValuePair("S", "S"));
		nvps.add(new BasicNameValuePair("srcPortal", "null"));

		fatal = false;
		vi.videolog("Autenticazione in corso");
		try {
			if (rc.cnsauth) {
				generapost(cnsauth, nvps);
			} else if (rc.spidauth) {
				autenticazioneSpid(nvps);
			} else {
				generapost(autpage, nvps);
			}

			// Remembers the URL reached after login.
			location = targethost.toURI() + req.getURI();

			avvisodelega();

			Element d = s.getElementById("logout_contenitorePrincipale");
			String u = null;

			// When the page has no logout container but reports the session was closed
			// automatically, the first secondary paragraph becomes the container searched for the
			// continue link.
			if (d == null) {
				List<Element> forte = s.getAllElementsByClass("feedback_box_informazione_forte_text");
				for (Element fe : forte) {
					if (fe.getTextExtractor().toString().trim().contains("stata chiusa automaticamente")) {
						List<Element> paragrafi = s.getAllElementsByClass("login_paragrafo_secondario");
						d = paragrafi.get(0);
						break;
					}
				}
			}

			// A page saying a session is already active is passed by following its "Prosegui per
			// il servizio richiesto" link.
			if (d != null) {
				vi.videolog("Rilevata sessione attiva..");
				List<Element> as = d.getAllElements("a");
				for (Element a : as) {
					if (a.getTextExtractor().toString().equalsIgnoreCase("Prosegui per il servizio richiesto")) {
						u = ElementUty.normalizzarichiesta(this, a.getAttributeValue("href"));
						break;
					}
				}
				if (u != null) {
					generaget(u);
				}
			}

			comunicazioni();

			String action = "";

			Element sceltaprofilo = null;
			nvps.clear();
			// Profile choice: the codiceente control (radio, single select or hidden) supplies the
			// candidate profiles, and the first value of each other control is copied as is.
			if ((sceltaprofilo = s.getElementById("sceltaProfilo")) != null) {
			vi.videolog("Scelta profilo");
			ElementAttr ea = new ElementAttr(sceltaprofilo);
			if (!ea.haveattr("action")) {
				throw new TsException(TsException.eErrori.NOFORMACTION);
			}
			action = ea.getattributo("action");
			if (!action.startsWith("http")) {
				action = targethost.toURI() + action;
			}

			List<FormControl> fc = sceltaprofilo.getFormControls();

			// colleziona tutti i valori dei radio per scegliere se poterne utilizzare
			// uno, inviare quello di default o dare errore per ambiguità

			List<String> tipologia = new ArrayList();

			String valore = "";
			String radioname = "";

			for (FormControl fcc : fc) {

				if (fcc.getName() != null && fcc.getName().equalsIgnoreCase("codiceente")) {
					if (fcc.getFormControlType() == FormControlType.RADIO) {
						if (!fcc.getAttributesMap().containsKey("value")) {
							continue;
						}
						valore = fcc.getAttributesMap().get("value");
						// Radio values that are blank or CITTADINO are not offered as candidates;
						// the same rule applies to select options below.
						if (valore == null || valore.trim().equals("")
								|| valore.trim().equalsIgnoreCase("CITTADINO")) {
							continue;
						}
						radioname = fcc.getName();
						tipologia.add(valore);
						continue;
					} else if (fcc.getFormControlType() == FormControlType.SELECT_SINGLE) {
						radioname = fcc.getName();
						Iterator i = fcc.getOptionElementIterator();

						while (i.hasNext()) {
							Element opt = (Element) i.next();
							valore = opt.getAttributeValue("value");
							if (valore == null || valore.trim().equals("")
									|| valore.trim().equalsIgnoreCase("CITTADINO")) {
								continue;
							}
							tipologia.add(valore);
						}
						continue;
					} else if (fcc.getFormControlType() == FormControlType.HIDDEN) {

						if (!fcc.getAttributesMap().containsKey("value")) {
							continue;
						}

						radioname = fcc.getName();
						tipologia.add(fcc.getAttributesMap().get("value"));
						continue;

					}
				}

				// Controls without values are left out of the POST.
				if (fcc.getValues().isEmpty()) {
					continue;
				}
				nvps.add(new BasicNameValuePair(fcc.getName(), fcc.getValues().get(0)));

			}
			if (tipologia.isEmpty()) {
				throw new TsException(TsException.eErrori.INVALID_USER);
			}

			// One candidate is used directly; with several, rc.tipologia must match one exactly.
			// With [A, B], "B" selects B, while "C" or null raises INVALID_USER listing [A, B].
			if (tipologia.size() > 1) {
				if (rc.tipologia == null || !tipologia.contains(rc.tipologia)) {
					TsException ts = new TsException(TsException.eErrori.INVALID_USER);
					ts.setMessage(ts.getMessage() + " " + tipologia.toString());
					throw ts;
				} else {
					valore = tipologia.get(tipologia.indexOf(rc.tipologia));
				}
			} else {
				valore = tipologia.get(0);
			}
			// radioname is the name of the last codiceente control seen.
			nvps.add(new BasicNameValuePair(radioname, valore));

			generapost(action, nvps);
			}

			// The profile captcha runs before the service captcha; each loops until its form is
			// gone from the current page.
			checkcaptcha();
			checkcaptchacassetto();

			// Login counts as failed unless one of the two session cookies is in the shared store.
			if (!trovacookie("newSCCS") && !trovacookie("newSCCSPS")) {
				vi.videolog("Autenticazione Fallita.");
				throw new TsException(TsException.eErrori.AUTHFAIL);
			}
		} catch (TsException ts) {
			// None of the errors propagate: each is written to the result file and fatal is set.
			err = new Gerrori(ts, classe);
			err.scrivierrore(rc.esito);
			fatal = true;
		} catch (IOException io) {
			err = new Gerrori(io, classe);
			err.scrivierrore(rc.esito);
			fatal = true;
			io.printStackTrace();
		} catch (Throwable t) {
			err = new Gerrori(t, classe);
			err.scrivierrore(rc.esito);
			fatal = true;
			t.printStackTrace();
		}
	}

	/**
	 * Submits the acknowledgement form posting to /PassiWeb/CheckLetturaInformativa when the page
	 * shows one, sending the first value of each named control; without that form nothing happens.
	 */
	private void comunicazioni() throws Throwable {
		Element e = ElementUty.getelement(s, "form", "action", "/PassiWeb/CheckLetturaInformativa");
		if (e==null) return;
		List<NameValuePair> nvps = new ArrayList<NameValuePair> ();
		List<FormControl> fc = e.getFormControls();
		for (FormControl f:fc) {
			if (f.getName()!=null && !f.getValues().isEmpty()) {
				nvps.add(new BasicNameValuePair(f.getName(), f.getValues().get(0)));
			}
		}
		generapost(ElementUty.normalizzarichiesta(this, e.getAttributeValue("action")), nvps);
		
		
		
	}

	/**
	 * If the main div carries the notice about an active delegation, follows its "Prosegui per il
	 * servizio richiesto" link; in every other case it prints a reason to standard output and
	 * returns.
	 */
	private void avvisodelega() throws Throwable {
		Element e = ElementUty.getelement(s, "div", "id", "mainDiv");
		if (e ==null) {
			System.out.println("Elemento div non trvato"); return;
		}
		String contiene = e.getTextExtractor().toString().trim();
		System.out.println(contiene);
		if (!contiene.contains("attiva una delega ad operare in tuo nome")) {
			System.out.println("Contenuto non valido"); return;
		}
		List<Element> b = ElementUty.getallelements(e, "a", "href", null);
		if (b.size()==0) {
			System.out.println("Non ho trovato il link per il servizio"); 
			return;
		}
		String url=null;
		for (Element el :b) {
			if (el.getTextExtractor().toString().trim().contains("Prosegui per il servizio richiesto")) {
				url=el.getAttributeValue("href");break;
			}
		}
		if (url ==null) {
			System.out.println("Nessun url trovato per la redirect");
			return;
		}
		generaget(ElementUty.normalizzarichiesta(this, url));
		
	}
	
	/**
	 * While the page shows the service captcha form, fetches the image, shows it in the dialog and
	 * acts on its status: 1 posts the answer, 2 reloads the service base page for a fresh captcha,
	 * and 3 cancels with OPERAZIONE_ANNULLATA.
	 */
	private void checkcaptchacassetto() throws TsException, IOException {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();

		String action = "";
		Element formcaptcha = null;

		// The status is read right after setVisible, so this relies on the dialog being modal and
		// blocking until the user closes it.
		CaptchaRequest cr = new CaptchaRequest(new Frame(), true);

		while (true) {
			formcaptcha = ElementUty.getelementstartwith(s, "form", "action", "/CassettoPrevidenzialeArtCommInternet/ControlloCaptcha.do");
			if (formcaptcha == null) {
				break;
			}

			ElementAttr ea = new ElementAttr(formcaptcha);
			if (!ea.haveattr("action")) {
				throw new TsException(TsException.eErrori.NOFORMACTION);
			}
			action = ea.getattributo("action");
			if (!action.startsWith("http")) {
				action = targethost.toURI() + action;
			}

			List<Element> captchasrcs = formcaptcha.getAllElements("img");
			String urlcaptcha = null;
			for (Element e : captchasrcs) {
				if (e.getAttributeValue("src") != null && e.getAttributeValue("src").toLowerCase().contains("captchaimg?time")) {
					urlcaptcha = e.getAttributeValue("src");
					if (!urlcaptcha.startsWith("http")) {
						urlcaptcha = targethost.toURI() + urlcaptcha;
					}
					break;
				}
			}
			if (urlcaptcha == null) {
				throw new TsException(TsException.eErrori.NO_CAPTCHA_URL);
			}

			
			String newcaptcha = urlbase;

			int k = 0;
			// Up to four GETs are made: k goes 0 to 3 on empty answers, and a fourth answer
			// without an image body throws NO_IMAGE_CAPTCHA.
			while (true) {
				generaget(urlcaptcha);

				if (entity == null && k == 3) {
					throw new TsException(TsException.eErrori.NO_IMAGE_CAPTCHA);
				} else if (entity == null) {
					k = k + 1;
					continue;
				} else {
					break;
				}
			}

			cr.loadimage(entity.getContent());
			// The image body is released so the single connection is free for the next request.
			entity.consumeContent();

			cr.setStatus(0);
			cr.setCaptcha("");
			cr.setVisible(true);

			switch (cr.getStatus()) {
			case 1:
				nvps.clear();
				nvps.add(new BasicNameValuePair("answer", cr.getCaptcha()));
				generapost(action, nvps);
				break;
			case 2:
				generaget(newcaptcha);

				break;
			case 3:
				cr.getOwner().dispose();
				throw new TsException(TsException.eErrori.OPERAZIONE_ANNULLATA);
			}

		}
		cr.getOwner().dispose();

	}

	/**
	 * While the page shows the profile form, which carries a captcha, sends its hidden fields plus
	 * the typed answer as "captcha". Status 2 follows the form's switchprofile link to get a new
	 * image, and status 3 cancels.
	 */
	private void checkcaptcha() throws TsException, IOException {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();

		String action = "";
		Element sceltaprofilo = null;

		CaptchaRequest cr = new CaptchaRequest(new Frame(), true);

		while (true) {
			sceltaprofilo = s.getElementById("sceltaProfilo");
			if (sceltaprofilo == null) {
				break;
			}
			nvps.clear();

			vi.videolog("Scelta profilo Captcha");
			ElementAttr ea = new ElementAttr(sceltaprofilo);
			if (!ea.haveattr("action")) {
				throw new TsException(TsException.eErrori.NOFORMACTION);
			}
			action = ea.getattributo("action");
			if (!action.startsWith("http")) {
				action = targethost.toURI() + action;
			}

			List<FormControl> fc = sceltaprofilo.getFormControls();

			for (FormControl fcc : fc) {
				if (fcc.getFormControlType() == FormControlType.HIDDEN) {
					// Only hidden controls are carried over; each must have a value, since the
					// first one is read.
					nvps.add(new BasicNameValuePair(fcc.getName(), fcc.getValues().get(0)));
				}
			}

			List<Element> captchasrcs = sceltaprofilo.getAllElements("img");
			String urlcaptcha = null;
			for (Element e : captchasrcs) {
				if (e.getAttributeValue("src") != null && e.getAttributeValue("src").toLowerCase().contains("captcha?time")) {
					urlcaptcha = e.getAttributeValue("src");
					if (!urlcaptcha.startsWith("http")) {
						urlcaptcha = targethost.toURI() + urlcaptcha;
					}
					break;
				}
			}
			if (urlcaptcha == null) {
				throw new TsException(TsException.eErrori.NO_CAPTCHA_URL);
			}

			String newcaptcha = null;
			List<Element> nce = sceltaprofilo.getAllElements("a");
			for (Element e : nce) {
				if (e.getAttributeValue("href") != null && e.getAttributeValue("href").toLowerCase().contains("switchprofile?")) {
					newcaptcha = e.getAttributeValue("href");
					if (!newcaptcha.startsWith("http")) {
						newcaptcha = targethost.toURI() + newcaptcha;
					}
					break;
				}
			}

			if (urlcaptcha == null) {
				throw new TsException(TsException.eErrori.NO_NEW_CAPTCHA);
			}

			generaget(urlcaptcha);

			// An image body is required; unlike the service captcha, there is no retry here.
			if (entity == null) {
				throw new TsException(TsException.eErrori.NO_IMAGE_CAPTCHA);
			}

			cr.loadimage(entity.getContent());

			cr.setStatus(0);
			cr.setCaptcha("");
			cr.setVisible(true);

			switch (cr.getStatus()) {
			case 1:
				nvps.add(new BasicNameValuePair("captcha", cr.getCaptcha()));
				generapost(action, nvps);
				break;
			case 2:
				if (newcaptcha == null) {
					throw new TsException(TsException.eErrori.NO_NEW_CAPTCHA);
				}
				generaget(newcaptcha);

				break;
			case 3:
				cr.getOwner().dispose();
				throw new TsException(TsException.eErrori.OPERAZIONE_ANNULLATA);
			}

		}
		cr.getOwner().dispose();

	}

	/**
	 * Rebuilds menu and selezionato from the current page. It first auto-submits the "controllo"
	 * form when present, then takes the first table with summary "Menu" and class bgServBack, and
	 * keys each link of its list by its label path.
	 */
	public void recuperamenu() {

		vi.videolog("Recupero menu");

		fatal = false;
		menu = new TreeMap<String, String>();
		selezionato = new ArrayList<String>();
		try {
			Element f = null;
			if ((f = ElementUty.getelement(s, "form", "name", "controllo")) != null) {
				List<FormControl> fc = f.getFormControls();

				FormEntity fe = new FormEntity();

				for (FormControl fcc : fc) {

					// Every control of the controllo form must have at least one value, since the
					// first one is read.
					fe.addnvps(fcc.getName(), fcc.getValues().get(0));
				}
				generapost(ElementUty.normalizzarichiesta(this, new ElementAttr(f).getattributo("action")),
						fe.getNvps());
			}

			List<Element> tabellamenu = null;
			Element body = s.getFirstElement("body");

			if (body == null) {
				throw new TsException(TsException.eErrori.BODY_NOT_FOUND);
			} else if ((tabellamenu = ElementUty.getallelements(s.getFirstElement("body"), "table", "summary",
					"Menu")).isEmpty()) {
				throw new TsException(TsException.eErrori.NO_MENU_FOUND);
			}

			// ea is reset after each table that does not match, so when none has class bgServBack
			// its element is null and NO_MENU_FOUND is raised.
			ElementAttr ea = new ElementAttr();
			for (Element e : tabellamenu) {

				try {
					ea.setelement(e);
				} catch (Throwable t) {
					continue;
				}

				if (ea.getattributo("class") != null && ea.getattributo("class").equals("bgServBack")) {
					break;
				}
				ea = new ElementAttr();
			}

			if (ea.getelement() == null) {
				throw new TsException(TsException.eErrori.NO_MENU_FOUND);
			}

			if (rc.debug) {
				System.out.println(ea.getelement().toString());
			}

			Element ul = ea.getelement().getFirstElement("ul");

			if (ul == null || ul.isEmpty()) {
				throw new TsException(TsException.eErrori.NO_MENU_FOUND);
			}

			List<Element> tabellalink = null;
			if ((tabellalink = ElementUty.getallelements(ul, "a", "href", null)).isEmpty()) {
				throw new TsException(TsException.eErrori.NO_HREF_MENU_FOUND);
			}

			// The whole document is parsed up front so that the next-element and depth lookups
			// below work on the full page.
			s.fullSequentialParse();

			TreeMap<Integer, String> appoggio = new TreeMap();

			for (Element e : tabellalink) {
				int p = e.getBegin();
				// The element starting at the link's own position is the anchor itself; its depth
				// places it in the menu tree.
				Element a = s.getNextElement(p);

				// Deeper labels are dropped and the label at the same depth is replaced. A link
				// "Deleghe" at depth 10 followed by "Elenco" at depth 12 gives keys "Deleghe|" and
				// "Deleghe|Elenco|"; a next link at depth 12 replaces "Elenco".
				while (!appoggio.isEmpty() && appoggio.lastKey() > a.getDepth()) {
					appoggio.remove(appoggio.lastKey());
				}

				appoggio.put(a.getDepth(), a.getTextExtractor().toString().trim());
				String chiave = "";
				String azione = "";

				for (Entry<Integer, String> entry : appoggio.entrySet()) {
					chiave = chiave + entry.getValue() + "|";
				}
				try {
					// A link is marked selected by a "selezionato" label inside it, even when its
					// href is "#".
					if (ElementUty.containelement(e, "label", "class", "selezionato")) {
						selezionato.add(chiave);
					}
					ea.setelement(e);

					// Missing and "#" hrefs are not stored, so only reachable entries land in
					// menu.
					if (ea.getattributo("href") != null && !ea.getattributo("href").equals("#")) {
						menu.put(chiave, ElementUty.normalizzarichiesta(this, ea.getattributo("href")));
						if (rc.debug) {
							azione = chiave + " - " + ElementUty.normalizzarichiesta(this, ea.getattributo("href"));
							vi.videolog(azione);
						}
					}
				} catch (Throwable t) {
				}
			}

			// An empty result is an error only when neither links nor selected entries were found.
			if (menu.isEmpty() && selezionato.isEmpty()) {
				throw new TsException(TsException.eErrori.NO_HREF_MENU_FOUND);
			}

		} catch (Throwable t) {
			err = new Gerrori(t, classe);
			err.scrivierrore(rc.esito);
			fatal = true;
		}
	}

	/**
	 * Looks up the URL stored under Link.getLink(); an unknown key gives null.
	 */
	public String recuperalink(Link chiave) {
		return menu.containsKey(chiave.getLink()) ? menu.get(chiave.getLink()) : null;
	}

	public boolean ismenuselected(Link chiave) {
		return selezionato.contains(chiave.getLink());
	}

	/**
	 * Handles the red warning in the delegator form. With no cf, the "too many delegations" text
	 * raises TROPPE_DELEGHE. With a cf, posts it as cfDeleganteSpecificato and returns the new
	 * "scelta" form. With no warning, f is returned unchanged.
	 */
	public Element troppedeleghe(Element f, String cf) throws Throwable {

		Element d = ElementUty.getelementstartwith(f, "p", "style", "color:red");
		Element r = f;

		if (d != null) {
			if (cf == null) {
				if (d.getTextExtractor().toString().toLowerCase()
						.contains("numero di deleghe da visualizzare troppo elevato")) {
					throw new TsException(TsException.eErrori.TROPPE_DELEGHE);
				}
			} else {
				ElementAttr ea = new ElementAttr(f);
				String urlpost = ElementUty.normalizzarichiesta(this, ea.getattributo("action"));

				FormEntity fe = new FormEntity();
				fe.setUrl(urlpost);
				fe.addnvps("cfDeleganteSpecificato", cf);

				generapost(fe);
				r = ElementUty.getelement(s, "form", "name", "scelta");

				if (r == null) {
					TsException e = new TsException(TsException.eErrori.NO_FORM_REPLACE);
					e.addMessage("name;scelta");
					throw e;
				}
			}

		}
		return r;
	}

	/**
	 * Loads the delegator form, applies the too-many filter, and builds one ready-to-post
	 * FormEntity per radio button from the arguments of its onclick call, keyed by the radio
	 * value. It returns null with fatal set on error.
	 */
	public TreeMap<String, FormEntity> recuperadeleganti(String url, String cf, boolean anag) {
		fatal = false;
		TreeMap<String, FormEntity> radioonclick = new TreeMap<String, FormEntity>();

		vi.videolog("Recupero deleganti");

		try {
			if (url != null) {
				generaget(url);
			}

			Element f = null;

			if ((f = ElementUty.getelement(s, "form", "name", "scelta")) == null) {
				TsException e = new TsException(TsException.eErrori.NO_FORM_REPLACE);
				e.addMessage("name;scelta");
				throw e;
			}

			f = troppedeleghe(f, cf);

			ElementAttr ea = new ElementAttr(f);
			String urlpost = ElementUty.normalizzarichiesta(this, ea.getattributo("action"));

			List<FormControl> fcs = f.getFormControls();

			TreeMap<String, String> hidden = new TreeMap<String, String>();

			for (FormControl fc : fcs) {
				if (fc.getFormControlType() == FormControlType.HIDDEN) {
					hidden.put(fc.getName(), fc.getValues().get(0));
				}
				if (fc.getFormControlType() == FormControlType.RADIO) {
					try {
						ea.setelement(fc.getElement());

						String azioneclick = ea.getattributo("onclick");
						// With onclick "javascript:esegui('X1', 'S','X2','1');" this yields
						// "X1;S;X2;1": text up to the last "(" and from ");" on is cut, spaces
						// around commas are dropped, the outer quotes are removed, and "','"
						// becomes ";".
						String variabili = azioneclick.replaceAll("^javascript:.+\\(", "").replaceAll("\\);.*$", "")
								.replaceAll("\\s+,|\\s,|,\\s|,\\s+", ",").replaceFirst("'", "").replaceAll("'$", "")
								.replaceAll("','", ";");

						// Each delegator gets its own copy of the hidden fields, which holds only
						// those that come before its radio in form order.
						TreeMap<String, String> appoggio = (TreeMap) hidden.clone();
						String[] a = variabili.split(";");

						// Upper-casing makes the function name case-insensitive; ":ESEGUI(" does
						// not match ESEGUI2 or ESEGUISUB, because the "(" must follow at once.
						// Fewer than four arguments throw, and that radio is skipped.
						if (azioneclick.toUpperCase().contains(":ESEGUI(")) {
							appoggio.put("cfdelegante", a[0]);
							appoggio.put("cfdelegato", a[2]);
							appoggio.put("esisteDelegaAssCat", a[1]);
							appoggio.put("livelloDelega", a[3]);
						} else if (azioneclick.toUpperCase().contains(":ESEGUI2(")) {
							appoggio.put("cfdelegante", a[0]);
							appoggio.put("cfdelegato", a[1]);
							appoggio.put("cfsubdelegato", a[2]);
							appoggio.put("livelloDelega", a[3]);
						} else if (azioneclick.toUpperCase().contains(":ESEGUISUB(")) {
							appoggio.put("cfdelegante", a[0]);
							appoggio.put("cfdelegato", a[1]);
							appoggio.put("cfsubdelegato", a[2]);
							appoggio.put("livelloDelega", a[3]);
						} else {
							continue;
						}
						FormEntity fe = new FormEntity(appoggio, urlpost);
						String valore = ea.getattributo("value") != null ? ea.getattributo("value") : "";
						fe.addnvps("CF", valore);
						fe.addnvps("buttonPressed", "Accedi");
						fe.addnvps("filtro", "");
						// Radios with equal values overwrite each other; a radio without a value
						// makes the put throw, so it is skipped.
						radioonclick.put(ea.getattributo("value"), fe);
					} catch (Throwable t) {
						continue;
					}
				}
			}

			if (rc.debug) {
				for (Entry<String, String> entry : hidden.entrySet()) {
					System.out.println(entry.getKey() + " - " + entry.getValue());
				}

				for (Entry<String, FormEntity> entry : radioonclick.entrySet()) {
					System.out.println(entry.getKey()
							+ "000100001000012345678100001000010000");
				}
			}

			if (radioonclick.isEmpty()) {
				if (cf != null) {
					TsException tsa = new TsException(TsException.eErrori.DELEGANTE_ERRATO);
					tsa.setMessage(tsa.getMessage(), cf);
					throw tsa;
				} else {
					throw new TsException(TsException.eErrori.NO_DELEGANTI);
				}
			}

			return radioonclick;
		} catch (TsException ts) {
			// With anag set, too many delegations is not an error: an empty map is returned and
			// fatal stays false.
			if (ts.getErrore() == TsException.eErrori.TROPPE_DELEGHE && anag) {
				return radioonclick;
			}
			err = new Gerrori(ts, classe);
			err.scrivierrore(rc.esito);
			fatal = true;
			return null;
		} catch (Throwable io) {
			err = new Gerrori(io, classe);
			err.scrivierrore(rc.esito);
			fatal = true;
			return null;
		}
	}

	/**
	 * Posts the chosen delegator and refreshes the menu, then turns each radio of the positions
	 * form into a FormEntity carrying name=value, the value as description, and a Posizioni taken
	 * from its table row. Pages without a usable form give an empty list.
	 */
	public List<FormEntity> impostadelegante(String chiave, FormEntity fe) {
		List<FormEntity> posizioni = new ArrayList();

		vi.videolog("Impostazione delegante : " + chiave);

		fatal = false;
		try {
			generapost(fe);
			// Any error in recuperamenu only sets fatal; the position scan still runs on the
			// current page.
			recuperamenu();
		} catch (IOException ex) {
			err = new Gerrori(ex, classe);
			err.scrivierrore(rc.esito);
			fatal = true;
			return posizioni;
		}

		Element divouter = s.getElementById("modal");
		List<Element> forms = new ArrayList();
		Element form = null;

		// A "modal" div marks a delegator with no PEC; the positions form is then the second form
		// on the page.
		if (divouter != null) {
			vi.videolog("ATTENZIONE : PEC mancante per il delegante specificato !!!");
			forms = s.getAllElements("form");
			if (forms.size() < 2) {
				vi.videolog("ATTENZIONE : Form outer trovato, form posizioni non disponibile !!!");
				return posizioni;
			}
			form = forms.get(1);
		} else {

			form = ElementUty.getelement(s, "form", "method", null);

		}

		if (form == null) {
			vi.videolog("Form di selezione non rilevato! Esco dal ciclo...");
			return posizioni;
		}
		s.fullSequentialParse();
		ElementAttr ea = null;
		String urlpost = "";
		try {
			ea = new ElementAttr(form);
			urlpost = ElementUty.normalizzarichiesta(this, ea.getattributo("action"));

		} catch (Throwable t) {
			vi.videolog("Impossibile recuperare action dal form.");

			return posizioni;
		}

		List<FormControl> fcs = form.getFormControls();

		for (FormControl fc : fcs) {
			if (fc.getFormControlType() == FormControlType.RADIO) {
				try {
					ea.setelement(fc.getElement());
				} catch (Throwable t) {
					continue;
				}
				FormEntity fex = new FormEntity();
				fex.addnvps(fc.getName(), ea.getattributo("value"));
				fex.setUrl(urlpost);
				fex.setDescrizione(ea.getattributo("value"));
				try {
					// The row is the radio's grandparent; its first four campoHeader cells fill
					// Posizioni, and a row with fewer cells gets an empty Posizioni.
					Element tr = fc.getElement().getParentElement().getParentElement();
					if (tr == null) {
						throw new TsException(TsException.eErrori.NO_RECORD_POSIZIONI);
					}
					List<Element> tds = tr.getAllElementsByClass("campoHeader");

					if (tds.isEmpty() || tds.size() < 4) {
						throw new TsException(TsException.eErrori.NO_RECORD_POSIZIONI);
					}

					fex.setPosizione(new Posizioni(tds.get(0).getTextExtractor().toString(),
							tds.get(1).getTextExtractor().toString(), tds.get(2).getTextExtractor().toString(),
							tds.get(3).getTextExtractor().toString()));
				} catch (Throwable t) {
					fex.setPosizione(new Posizioni());
				}
				posizioni.add(fex);
			}
		}

		return posizioni;
	}

	/**
	 * Posts the chosen position and reloads the menu for it; errors set fatal.
	 */
	public void impostaposizione(FormEntity fe) {
		fatal = false;
		vi.videolog("Imposto posizione : " + fe.getDescrizione());
		try {
			generapost(fe);
			recuperamenu();
		} catch (Throwable ex) {
			err = new Gerrori(ex, classe);
			err.scrivierrore(rc.esito);
			fatal = true;
		}
	}

	public static final String urlcud = "https://serviziweb2.inps.it/GatewayAuth/Servizi/CudUniCons/CudUniConsCF.jsp?S=S";

	/**
	 * Values of modo for autentica, choosing the address sent as "uri".
	 */
	public static final int CPAC = 0;
	public static final int CUD = 1;

	/**
	 * Overwrites the file at rc.pkcs11config with three lines: a fixed provider name, the card
	 * library and the slot index.
	 */
	private void writepkcs11config() throws IOException {
		File fConfig = new File(rc.pkcs11config);
		BufferedWriter fwriter = new BufferedWriter(new FileWriter(fConfig));
		fwriter.write("name=BusinessKey");
		fwriter.newLine();
		fwriter.write("library=" + rc.libcard);
		fwriter.newLine();
		fwriter.write("slotListIndex=" + rc.cardindex);
		fwriter.close();
	}

}
