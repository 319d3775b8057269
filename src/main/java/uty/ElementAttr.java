package uty;

import net.htmlparser.jericho.Element;

/**
 * The attributes of one page element; with no element set, every attribute is missing.
 */
public class ElementAttr {
	private Element element;

	public ElementAttr() {
	}

	public ElementAttr(Element element) {
		this.element = element;
	}

	public void setelement(Element element) {
		this.element = element;
	}

	public Element getelement() {
		return element;
	}

	public boolean haveattr(String nome) {
		// True for an attribute that is present even without a value.
		return element != null && element.getAttributes() != null && element.getAttributes().get(nome) != null;
	}

	public String getattributo(String nome) {
		// null when no element is set.
		return element == null ? null : element.getAttributeValue(nome);
	}
}
