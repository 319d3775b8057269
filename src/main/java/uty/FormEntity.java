/*
 * Collects the name/value pairs of one form post, together with its target address, a description
 * and an optional position. generaentity() turns the pairs into a UTF-8 url-encoded body, keeping
 * the order in which they were added.
 */
package uty;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import RecordsOut.Posizioni;

/**
 * A form to post: its fields, its address, a description and, for the form of a position, that
 * position.
 */
public class FormEntity {
	private List<NameValuePair> nvps = new ArrayList<NameValuePair>();
	private String url;
	private String descrizione;
	private Posizioni posizione;

	public FormEntity() {
	}

	/**
	 * Copies the entries in the map's own iteration order. A name added again later with addnvps()
	 * is kept as a second pair, not replaced.
	 */
	public FormEntity(Map<String, String> campi, String url) {
		for (Entry<String, String> campo : campi.entrySet()) {
			addnvps(campo.getKey(), campo.getValue());
		}
		this.url = url;
	}

	public void addnvps(String nome, String valore) {
		nvps.add(new BasicNameValuePair(nome, valore));
	}

	public List<NameValuePair> getNvps() {
		return nvps;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public UrlEncodedFormEntity generaentity() throws UnsupportedEncodingException {
		return new UrlEncodedFormEntity(nvps, "UTF-8");
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public void setPosizione(Posizioni posizione) {
		this.posizione = posizione;
	}

	public Posizioni getPosizione() {
		return posizione;
	}
}
