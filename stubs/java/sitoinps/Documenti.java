/*
 * Stand-in del sito INPS (serviziweb2.inps.it / portal.inps.it) per prove e test: NON e' il sito reale.
 * Documenti: i PDF fatti al volo, le immagini captcha (PNG) e il jar del gestore SPID finto.
 */
package sitoinps;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.jar.*;

import javax.imageio.ImageIO;

final class Documenti {
	private static final Random caso = new Random();
	private static final String SIMBOLI = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	static final String PACCHETTO = "com/teamsystem/spid/cefmanager/";

	/** Un PDF di una pagina con una riga di testo per elemento (Helvetica, solo ASCII). */
	static byte[] pdf(List<String> testo) {
		StringBuilder cs = new StringBuilder("BT /F1 11 Tf 40 800 Td 16 TL\n");
		for (String r : testo) {
			r = r.replace("\u20ac", "EUR").replaceAll("[^\\x20-\\x7e]", "?");
			cs.append('(').append(r.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
		}
		cs.append("ET");
		String[] oggetti = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
				"<< /Length " + cs.length() + " >>\nstream\n" + cs + "\nendstream" };
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		int[] posizioni = new int[oggetti.length];
		for (int i = 0; i < oggetti.length; i++) {
			posizioni[i] = sb.length();
			sb.append(i + 1).append(" 0 obj\n").append(oggetti[i]).append("\nendobj\n");
		}
		int xref = sb.length();
		sb.append("xref\n0 ").append(oggetti.length + 1).append("\n0000000000 65535 f \n");
		for (int p : posizioni) {
			sb.append(String.format("%010d 00000 n \n", p));
		}
		sb.append("trailer\n<< /Size ").append(oggetti.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
				.append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	static String codicecaptcha() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			sb.append(SIMBOLI.charAt(caso.nextInt(SIMBOLI.length())));
		}
		return sb.toString();
	}

	/** L'immagine 200x60 del codice, testo grande e chiaro su poche linee di disturbo. */
	static byte[] png(String codice) throws IOException {
		BufferedImage im = new BufferedImage(200, 60, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(238, 242, 250));
		g.fillRect(0, 0, 200, 60);
		g.setColor(new Color(190, 200, 225));
		for (int i = 0; i < 6; i++) {
			g.drawLine(caso.nextInt(200), caso.nextInt(60), caso.nextInt(200), caso.nextInt(60));
		}
		g.setColor(new Color(20, 40, 110));
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 38));
		for (int i = 0; i < codice.length(); i++) {
			g.drawString(String.valueOf(codice.charAt(i)), 14 + i * 36, 44 + caso.nextInt(5) - 2);
		}
		g.dispose();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(im, "png", bos);
		return bos.toByteArray();
	}

	/** Il jar con le classi del pacchetto del gestore SPID trovate sul classpath, o null se mancano. */
	static byte[] jar() {
		URL u = Documenti.class.getClassLoader().getResource(PACCHETTO + "Manager.class");
		if (u == null) {
			return null;
		}
		Map<String, byte[]> voci = new TreeMap<String, byte[]>();
		try {
			if (u.getProtocol().equals("file")) {
				try (DirectoryStream<Path> ds = Files.newDirectoryStream(Paths.get(u.toURI()).getParent(), "*.class")) {
					for (Path p : ds) {
						voci.put(PACCHETTO + p.getFileName(), Files.readAllBytes(p));
					}
				}
			} else if (u.getProtocol().equals("jar")) {
				JarURLConnection jc = (JarURLConnection) u.openConnection();
				jc.setUseCaches(false);
				try (JarFile jf = jc.getJarFile()) {
					for (Enumeration<JarEntry> en = jf.entries(); en.hasMoreElements();) {
						JarEntry e = en.nextElement();
						String n = e.getName();
						if (n.startsWith(PACCHETTO) && n.endsWith(".class") && n.indexOf('/', PACCHETTO.length()) < 0) {
							try (InputStream in = jf.getInputStream(e)) {
								voci.put(n, in.readAllBytes());
							}
						}
					}
				}
			}
			if (voci.isEmpty()) {
				return null;
			}
			Manifest mf = new Manifest();
			mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try (JarOutputStream jo = new JarOutputStream(bos, mf)) {
				for (Map.Entry<String, byte[]> v : voci.entrySet()) {
					jo.putNextEntry(new JarEntry(v.getKey()));
					jo.write(v.getValue());
					jo.closeEntry();
				}
			}
			return bos.toByteArray();
		} catch (Exception e) {
			System.err.println("sitoinps: jar del gestore SPID non costruito: " + e);
			return null;
		}
	}
}
