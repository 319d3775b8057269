/*
 * Checks the helpers that find page elements by tag and attribute, and those that turn links into
 * full URLs from the Connettore's host and the page last fetched.
 */
package uty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

import org.apache.http.HttpHost;
import org.junit.Test;

public class ElementUtyTest {
	private final Source pagina = new Source("<body><div id='a'><a href='#'>gruppo</a><a>senza</a>"
			+ "<a href='/x/uno' class='pag'>1</a><a href='?p=2' class='pagina'>2</a></div>"
			+ "<p style='color:red;font-weight:bold'>troppe</p><table class='Lista Detail'></table></body>");

	@Test
	public void trovaPerValorePresenzaEInizio() {
		assertEquals("1", ElementUty.getelement(pagina, "a", "class", "pag").getTextExtractor().toString());
		// A null value matches any element that has the attribute, so the first link with an href
		// wins.
		assertEquals("gruppo", ElementUty.getelement(pagina, "a", "href", null).getTextExtractor().toString());
		// Without startwith the value must match exactly, so "pa" finds neither "pag" nor
		// "pagina".
		assertNull(ElementUty.getelement(pagina, "a", "class", "pa"));
		assertEquals("2", ElementUty.getelementstartwith(pagina, "a", "class", "pagi").getTextExtractor().toString());
		assertEquals("troppe", ElementUty.getelementstartwith(pagina, "p", "style", "color:red").getTextExtractor().toString());
		assertEquals(3, ElementUty.getallelements(pagina, "a", "href", null).size());
		// The extra argument caps the result: three links match, two come back.
		assertEquals(2, ElementUty.getallelements(pagina, "a", "href", null, 2).size());
		assertTrue(ElementUty.containelement(pagina, "table", "class", "Lista Detail"));
		// The class is compared as one whole string, not split into names.
		assertFalse(ElementUty.containelement(pagina, "table", "class", "Lista"));
		// an element is searched from itself inward
		Element div = ElementUty.getelement(pagina, "div", "id", "a");
		assertEquals(4, div.getAllElements("a").size());
		// The paragraph lies outside the div, so a search from the div doesn't reach it.
		assertNull(ElementUty.getelement(div, "p", "style", null));
	}

	@Test
	public void normalizzaIndirizzi() {
		// The host and referer are set directly, because the normalizers read only these two
		// fields.
		Connettore co = new Connettore();
		co.targethost = new HttpHost("serviziweb2.inps.it", -1, "https");
		co.referer = "https://serviziweb2.inps.it/Cassetto/liste/f24.do?d-1-p=1&x=2";
		assertEquals("https://altro.it/a", ElementUty.normalizzarichiesta(co, "https://altro.it/a"));
		// A path with a leading slash goes to the host's root.
		assertEquals("https://serviziweb2.inps.it/Root/b.do", ElementUty.normalizzarichiesta(co, "/Root/b.do"));
		// A bare relative link resolves against the referer's directory, /Cassetto/liste/, and the
		// referer's own query is dropped.
		assertEquals("https://serviziweb2.inps.it/Cassetto/liste/dettaglio.do?id=3",
				ElementUty.normalizzarichiesta(co, "dettaglio.do?id=3"));
		// A link made only of a query keeps the referer's path and replaces its whole query.
		assertEquals("https://serviziweb2.inps.it/Cassetto/liste/f24.do?d-1-p=3",
				ElementUty.normalizzaversamenti(co, "?d-1-p=3"));
		// "../" climbs one level from /Cassetto/liste/, giving /Cassetto/c.do.
		assertEquals("https://serviziweb2.inps.it/Cassetto/c.do", ElementUty.normalizzaversamenti(co, "../c.do"));
	}
}
