package uty;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import net.htmlparser.jericho.Attribute;
import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Segment;

/**
 * Searches of a page (a Source or any Element inside it) and the addresses of its links.
 */
public class ElementUty {

	/**
	 * The first element with that tag whose attribute equals valore; with valore null, the first
	 * that has the attribute.
	 */
	public static Element getelement(Segment seg, String tag, String attr, String valore) {
		List<Element> trovati = cerca(seg, tag, attr, valore, false, 1);
		return trovati.isEmpty() ? null : trovati.get(0);
	}

	public static Element getelementstartwith(Segment seg, String tag, String attr, String inizio) {
		List<Element> trovati = cerca(seg, tag, attr, inizio, true, 1);
		return trovati.isEmpty() ? null : trovati.get(0);
	}

	public static List<Element> getallelements(Segment seg, String tag, String attr, String valore) {
		return cerca(seg, tag, attr, valore, false, Integer.MAX_VALUE);
	}

	public static List<Element> getallelements(Segment seg, String tag, String attr, String valore, int max) {
		return cerca(seg, tag, attr, valore, false, max);
	}

	public static boolean containelement(Segment seg, String tag, String attr, String valore) {
		return getelement(seg, tag, attr, valore) != null;
	}

	private static List<Element> cerca(Segment seg, String tag, String attr, String valore, boolean inizio, int max) {
		List<Element> trovati = new ArrayList<Element>();
		for (Element e : seg.getAllElements(tag)) {
			// With max 1, only the first match is returned.
			if (trovati.size() >= max) {
				break;
			}
			// Elements without the attribute are never returned, even with valore null.
			Attribute a = e.getAttributes() == null ? null : e.getAttributes().get(attr);
			if (a == null) {
				continue;
			}
			// startsWith is used only in the prefix search; an attribute with no value never
			// matches a given valore.
			if (valore == null || (inizio ? a.getValue() != null && a.getValue().startsWith(valore) : valore.equals(a.getValue()))) {
				trovati.add(e);
			}
		}
		return trovati;
	}

	/**
	 * An address starting with http stays; one starting with / gets the host in front; any other is
	 * resolved against the page being read.
	 */
	public static String normalizzarichiesta(Connettore co, String url) {
		// The test ignores case, so https and HTTP addresses also pass unchanged.
		if (url.toLowerCase().startsWith("http")) {
			return url;
		}
		if (url.startsWith("/")) {
			return co.targethost.toURI() + url;
		}
		return URI.create(co.referer).resolve(url).toString();
	}

	/**
	 * The page links of the paged lists may be bare queries (?d-1234-p=2): they go on the path of
	 * the page being read, without its query.
	 */
	public static String normalizzaversamenti(Connettore co, String href) {
		if (href.startsWith("?")) {
			int q = co.referer.indexOf('?');
			return (q < 0 ? co.referer : co.referer.substring(0, q)) + href;
		}
		return normalizzarichiesta(co, href);
	}
}
