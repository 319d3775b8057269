/*
 * Stand-in del sito INPS (serviziweb2.inps.it / portal.inps.it) per prove e test: NON e' il sito reale.
 * Pagine: l'HTML servito, nelle forme che uty.Connettore e WelteBex.Anagrafica leggono.
 */
package sitoinps;

import java.util.List;

final class Pagine {
	static final String C = "/CassettoPrevidenzialeArtCommInternet";
	static final String HOME = "https://serviziweb2.inps.it" + C + "/index.jsp?S=S";

	/** Le voci del menu: gruppo ("" = voce di primo livello), testo, indirizzo sotto C. */
	private static final String[][] MENU = { { "Anagrafica", "Soggetto", "AnagraficaSoggetto.do" },
			{ "Anagrafica", "Aziendale", "AnagraficaAziendale.do" }, { "", "Dati del modello F24", "DatiModelloF24.do" },
			{ "Versamenti", "Complessivi", "VersamentiComplessivi.do" },
			{ "", "Estratto conto debitorio", "EstrattoContoDebitorio.do" },
			{ "Comunicazione bidirezionale", "Modelli F24", "ComBidModelliF24.do" },
			{ "Comunicazione bidirezionale", "Modelli F24 da 06/2014", "ComBidModelliF24Da2014.do" },
			{ "Comunicazione bidirezionale", "Avvisi bonari", "ComBidAvvisiBonari.do" },
			{ "Comunicazione bidirezionale", "Avvisi bonari dal 2014", "ComBidAvvisiBonari2014.do" },
			{ "Posizione assicurativa", "Avvisi bonari", "PosAssAvvisiBonari.do" },
			{ "Deleghe", "Deleghe ricevute", "DelegheRicevute.do" } };

	/** Le liste paginate: indirizzo, record dei dati, titolo, intestazioni delle colonne. */
	static final String[][] LISTE = {
			{ "AnagraficaAziendale.do", "AZIENDA", "Anagrafica aziendale",
					"Tipo soggetto;Cognome;Nome;Data di nascita;Codice fiscale" },
			{ "DatiModelloF24.do", "F24", "Dati del modello F24",
					"Sede;Causale contributo;Codice INPS;Periodo dal;Periodo al;Importo euro;Rata;Scadenza;Codice soggetto;Cognome e nome;Modello" },
			{ "VersamentiComplessivi.do", "VERSAMENTO", "Versamenti complessivi",
					"Data versamento;Tipo versamento;Sede;Importo euro" },
			{ "EstrattoContoDebitorio.do", "ESTRATTO", "Estratto conto debitorio",
					"Anno emissione;Tipo soggetto;Tipo tributo;Anno competenza;Reddito;Importo dovuto;Totale versato;Importo residuo;Sanzioni su omissioni;Sanzioni per ritardo;Stato" },
			{ "PosAssAvvisiBonari.do", "AVVISO", "Posizione assicurativa - Avvisi bonari",
					"Numero avviso;Sede emissione;Stato;Tipo" },
			{ "ComBidModelliF24Da2014.do", "F2415", "Comunicazione bidirezionale - Modelli F24 da 06/2014",
					"Sede;Codice azienda;Codice fiscale titolare;Data emissione;Importo;Descrizione;Modello" } };

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String a(String href, String testo) {
		return "<a href=\"" + esc(href) + "\">" + testo + "</a>";
	}

	static String pagina(String titolo, String menu, String corpo) {
		return "<!DOCTYPE html>\n<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"
				+ "<title>INPS - " + esc(titolo) + "</title></head>\n<body>\n"
				+ "<div id=\"testata\"><h1>INPS - Istituto Nazionale Previdenza Sociale</h1>"
				+ "<p>Sito di prova: stand-in per test, non il sito reale.</p></div>\n" + (menu == null ? "" : menu + "\n")
				+ "<div id=\"contenuto\"><h2>" + esc(titolo) + "</h2>\n" + corpo + "\n</div>\n</body></html>\n";
	}

	/** Il menu del Cassetto; con dati le voci della posizione, selezionata la voce di quell'indirizzo. */
	static String menu(boolean dati, String selezionata) {
		StringBuilder sb = new StringBuilder("<table summary=\"Menu\" class=\"bgServBack\"><tr><td>\n<ul>\n");
		String gruppo = null;
		for (String[] v : MENU) {
			if (!dati && !v[0].equals("Deleghe")) {
				continue;
			}
			if (!v[0].equals(gruppo)) {
				if (gruppo != null && !gruppo.isEmpty()) {
					sb.append("</ul></li>\n");
				}
				gruppo = v[0];
				if (!gruppo.isEmpty()) {
					sb.append("<li>").append(a("#", gruppo)).append("<ul>\n");
				}
			}
			sb.append("<li>").append(v[2].equals(selezionata) ? a("#", "<label class=\"selezionato\">" + v[1] + "</label>")
					: a(C + "/" + v[2], v[1])).append("</li>\n");
		}
		if (gruppo != null && !gruppo.isEmpty()) {
			sb.append("</ul></li>\n");
		}
		return sb.append("</ul>\n</td></tr></table>").toString();
	}

	static String login(String messaggio, String uri) {
		return pagina("Accesso ai servizi", null, (messaggio == null ? "" : "<p class=\"errore\">" + esc(messaggio) + "</p>\n")
				+ "<form name=\"login\" action=\"/PassiWeb/CheckLogin\" method=\"post\">"
				+ "<input type=\"hidden\" name=\"uri\" value=\"" + esc(uri) + "\"><input type=\"hidden\" name=\"S\" value=\"S\">"
				+ "<p>Codice fiscale o utente <input type=\"text\" name=\"utente\"></p>"
				+ "<p>PIN o password <input type=\"password\" name=\"password\"></p>"
				+ "<input type=\"submit\" name=\"Submit\" value=\" Invia \"></form>");
	}

	static String profilo(String[] utente, String uri, String messaggio) {
		StringBuilder sb = new StringBuilder();
		if (messaggio != null) {
			sb.append("<p class=\"errore\">").append(esc(messaggio)).append("</p>\n");
		}
		sb.append("<p>Utente ").append(esc(utente[1])).append(": scegliere il profilo con cui operare.</p>\n")
				.append("<form id=\"sceltaProfilo\" name=\"sceltaProfilo\" action=\"/PassiWeb/SceltaProfilo\" method=\"post\">\n")
				.append("<input type=\"hidden\" name=\"uri\" value=\"").append(esc(uri)).append("\">")
				.append("<input type=\"hidden\" name=\"S\" value=\"S\">\n");
		for (String p : (utente[3] + ",CITTADINO").split(",")) {
			sb.append("<p><input type=\"radio\" name=\"codiceente\" value=\"").append(esc(p)).append("\"> ").append(esc(p))
					.append("</p>\n");
		}
		return pagina("Scelta del profilo", null,
				sb.append("<input type=\"submit\" name=\"prosegui\" value=\"Prosegui\"></form>").toString());
	}

	/** L'avviso di una delega attivata a nome dell'utente; il link per proseguire e' relativo. */
	static String avvisodelega(String soggetto) {
		return pagina("Comunicazione", null, "<div id=\"mainDiv\"><p>Ti informiamo che " + esc(soggetto)
				+ " attiva una delega ad operare in tuo nome.</p>\n<p>" + a("ProseguiServizio", "Prosegui per il servizio richiesto")
				+ "</p></div>");
	}

	static String captcha1(String uri, String profilo, String messaggio) {
		return pagina("Verifica di sicurezza", null, (messaggio == null ? "" : "<p class=\"errore\">" + esc(messaggio) + "</p>\n")
				+ "<form id=\"sceltaProfilo\" name=\"verificaCaptcha\" action=\"/PassiWeb/CheckCaptcha\" method=\"post\">\n"
				+ "<input type=\"hidden\" name=\"uri\" value=\"" + esc(uri) + "\"><input type=\"hidden\" name=\"codiceente\" value=\""
				+ esc(profilo) + "\"><input type=\"hidden\" name=\"S\" value=\"S\">\n<p><img src=\"/PassiWeb/captcha?time="
				+ System.currentTimeMillis() + "\" alt=\"codice di verifica\"></p>\n<p>"
				+ a("/PassiWeb/switchprofile?nuovaimmagine=S", "Genera una nuova immagine") + "</p>\n"
				+ "<p>Codice <input type=\"text\" name=\"captcha\"></p><input type=\"submit\" name=\"conferma\" value=\"Conferma\"></form>");
	}

	static String captcha2(String messaggio) {
		return pagina("Controllo di sicurezza", null, (messaggio == null ? "" : "<p class=\"errore\">" + esc(messaggio) + "</p>\n")
				+ "<form name=\"controlloCaptcha\" action=\"" + C + "/ControlloCaptcha.do\" method=\"post\">\n<p><img src=\"" + C
				+ "/captchaimg?time=" + System.currentTimeMillis() + "\" alt=\"codice di verifica\"></p>\n"
				+ "<p>Codice <input type=\"text\" name=\"answer\"></p><input type=\"submit\" name=\"conferma\" value=\"Conferma\"></form>");
	}

	/** La home del Cassetto (anche la home della posizione scelta). */
	static String home(String[] delegante, String[] posizione, String messaggio) {
		StringBuilder sb = new StringBuilder("<p>Cassetto previdenziale per artigiani e commercianti.</p>\n");
		if (messaggio != null) {
			sb.append("<p class=\"errore\">").append(esc(messaggio)).append("</p>\n");
		}
		if (delegante != null) {
			sb.append("<p>Delegante: ").append(esc(delegante[1])).append(" - ").append(esc(delegante[2])).append("</p>\n");
		}
		if (posizione != null) {
			sb.append("<p>Posizione: ").append(esc(String.join(" - ", posizione[2], posizione[3], posizione[4], posizione[5]))).append("</p>");
		}
		return pagina("Cassetto previdenziale", menu(posizione != null, null), sb.toString());
	}

	/** Le deleghe ricevute; troppe: il messaggio rosso al posto delle scelte. */
	static String deleghe(String[] utente, List<String[]> deleganti, boolean troppe, String messaggio) {
		StringBuilder sb = new StringBuilder("<form name=\"scelta\" action=\"" + C + "/DelegheRicevute.do\" method=\"post\">\n");
		for (String h : new String[] { "cfdelegante", "cfdelegato", "cfsubdelegato", "esisteDelegaAssCat", "livelloDelega" }) {
			sb.append("<input type=\"hidden\" name=\"").append(h).append("\" value=\"\">");
		}
		sb.append("<input type=\"hidden\" name=\"operazione\" value=\"sceltaDelegante\">\n");
		if (troppe) {
			sb.append("<p style=\"color:red\">Numero di deleghe da visualizzare troppo elevato: indicare il codice fiscale del delegante.</p>\n");
		}
		if (messaggio != null) {
			sb.append("<p class=\"messaggio\">").append(esc(messaggio)).append("</p>\n");
		}
		sb.append("<p>Codice fiscale del delegante <input type=\"text\" name=\"cfDeleganteSpecificato\" value=\"\">")
				.append(" <input type=\"submit\" name=\"cerca\" value=\"Cerca\"></p>\n");
		if (!deleganti.isEmpty()) {
			sb.append("<table class=\"elencoDeleghe\"><tr><th></th><th>Codice fiscale</th><th>Nominativo</th><th>Livello</th></tr>\n");
			for (String[] d : deleganti) {
				sb.append("<tr><td><input type=\"radio\" name=\"CF\" value=\"").append(d[1])
						.append("\" onclick=\"javascript:esegui('").append(d[1]).append("','").append(d[4]).append("','")
						.append(utente[7]).append("','").append(d[5]).append("');\"></td><td>").append(d[1]).append("</td><td>")
						.append(esc(d[2])).append("</td><td>").append(d[5]).append("</td></tr>\n");
			}
			sb.append("</table>\n<input type=\"submit\" name=\"buttonPressed\" value=\"Accedi\">\n");
		}
		return pagina("Deleghe ricevute", menu(false, "DelegheRicevute.do"), sb.append("</form>").toString());
	}

	/** Le posizioni del delegante scelto; senza PEC prima il riquadro con la sua form. */
	static String posizioni(String[] delegante, List<String[]> posizioni, boolean dati) {
		StringBuilder sb = new StringBuilder("<p>Delegante: " + delegante[1] + " - " + esc(delegante[2]) + "</p>\n");
		if (delegante[3].equals("-")) {
			sb.append("<div id=\"modal\"><form name=\"richiestaPec\" action=\"").append(C)
					.append("/RichiestaPec.do\" method=\"post\"><p>Il delegante non ha comunicato un indirizzo PEC.</p>")
					.append("<p>PEC <input type=\"text\" name=\"pec\"> <input type=\"submit\" name=\"invia\" value=\"Invia\"></p></form></div>\n");
		}
		sb.append("<form name=\"posizioni\" action=\"").append(C).append("/SceltaPosizione.do\" method=\"post\">\n")
				.append("<table class=\"elencoPosizioni\"><tr><th></th><th>Matricola</th><th>Tipo</th><th>Sede</th><th>Stato</th></tr>\n");
		for (String[] p : posizioni) {
			sb.append("<tr><td><input type=\"radio\" name=\"matricola\" value=\"").append(p[2]).append("\"></td>");
			for (int i = 2; i <= 5; i++) {
				sb.append("<td class=\"campoHeader\">").append(esc(p[i])).append("</td>");
			}
			sb.append("</tr>\n");
		}
		sb.append("</table>\n<input type=\"submit\" name=\"conferma\" value=\"Conferma\"></form>");
		return pagina("Posizioni", menu(dati, "DelegheRicevute.do"), sb.toString());
	}

	/** I collegamenti di pagina come li fa displaytag. */
	static String paginazione(String id, int pagina, int pagine) {
		String q = "?d-" + id + "-p=";
		StringBuilder sb = new StringBuilder("<span class=\"pagelinks\">");
		sb.append(pagina > 1 ? "[" + a(q + 1, "First") + "/" + a(q + (pagina - 1), "Prev") + "] " : "[First/Prev] ");
		for (int i = 1; i <= pagine; i++) {
			sb.append(i > 1 ? ", " : "").append(i == pagina ? "<strong>" + i + "</strong>" : a(q + i, String.valueOf(i)));
		}
		sb.append(pagina < pagine ? " [" + a(q + (pagina + 1), "Next") + "/" + a(q + pagine, "Last") + "]" : " [Next/Last]");
		return sb.append("</span>").toString();
	}

	/** Una lista paginata (l: riga di LISTE); celle gia' in HTML; in form per le F24 da 06/2014. */
	static String lista(String[] l, List<String[]> celle, int pagina, int perpagina) {
		String corpo;
		if (celle.isEmpty()) {
			corpo = "<p class=\"messaggio\">Nessun dato presente per la posizione selezionata.</p>";
		} else {
			int pagine = (celle.size() + perpagina - 1) / perpagina;
			pagina = Math.max(1, Math.min(pagina, pagine));
			int da = (pagina - 1) * perpagina;
			int a = Math.min(da + perpagina, celle.size());
			StringBuilder sb = new StringBuilder();
			sb.append(paginazione(String.valueOf(Math.abs(l[0].hashCode()) % 90000 + 10000), pagina, pagine))
					.append("\n<table class=\"tabellaCassetto\"><tr>");
			for (String h : l[3].split(";")) {
				sb.append("<th>").append(esc(h)).append("</th>");
			}
			sb.append("</tr>\n");
			for (int i = da; i < a; i++) {
				sb.append("<tr class=\"").append(i % 2 == 0 ? "odd" : "even").append("\">");
				for (String c : celle.get(i)) {
					sb.append("<td>").append(c).append("</td>");
				}
				sb.append("</tr>\n");
			}
			sb.append("</table>");
			corpo = sb.toString();
		}
		corpo = l[1].equals("F2415") ? "<form name=\"listaF24\" action=\"" + C + "/" + l[0] + "\" method=\"post\">\n" + corpo + "\n</form>"
				: "<div>\n" + corpo + "\n</div>";
		return pagina(l[2], menu(true, l[0]), corpo);
	}

	static String anagrafica(String[] r) {
		if (r == null) {
			return pagina("Anagrafica soggetto", menu(true, "AnagraficaSoggetto.do"),
					"<p class=\"messaggio\">Dati anagrafici non disponibili.</p>");
		}
		StringBuilder sb = new StringBuilder("<form name=\"richiesta\" action=\"" + C + "/AnagraficaSoggetto.do\" method=\"post\">\n");
		sb.append("<table class=\"anagrafica\"><tr><td colspan=\"8\">ANAGRAFICA</td></tr>\n<tr>")
				.append(coppie(r, 2, "COGNOME:", "NOME:", "SESSO:", "CODICE FISCALE:")).append("</tr>\n<tr>")
				.append(coppie(r, 6, "DATA NASCITA:", "COMUNE:", "PROVINCIA:")).append("</tr>\n")
				.append("<tr><td colspan=\"8\">RESIDENZA</td></tr>\n<tr>")
				.append(coppie(r, 9, "COMUNE:", "PROVINCIA:", "INDIRIZZO:", "CAP:")).append("</tr></table>\n")
				.append("<table class=\"recapiti\"><tr><td colspan=\"8\">RECAPITI</td></tr>\n");
		String[] recapiti = { "wkTelefonoCasaOld", "wkTelCellulareOld", "wkTelUfficioOld", "wkFaxOld", "wkMailOld", "wkPecOld" };
		for (int i = 0; i < recapiti.length; i++) {
			String v = esc(r[13 + i].equals("-") ? "" : r[13 + i]);
			sb.append("<tr><td>").append(recapiti[i].substring(2, recapiti[i].length() - 3).toUpperCase()).append("</td><td>").append(v)
					.append("<input type=\"hidden\" name=\"").append(recapiti[i]).append("\" value=\"").append(v).append("\"></td></tr>\n");
		}
		return pagina("Anagrafica soggetto", menu(true, "AnagraficaSoggetto.do"), sb.append("</table></form>").toString());
	}

	private static String coppie(String[] r, int da, String... etichette) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < etichette.length; i++) {
			sb.append("<td>").append(etichette[i]).append("</td><td>").append(esc(r[da + i])).append("</td>");
		}
		return sb.toString();
	}

	/** La pagina della comunicazione bidirezionale: la lista delle lettere sta nell'iframe. */
	static String iframe(String voce, String titolo, String tipo) {
		return pagina(titolo, menu(true, voce), "<iframe id=\"comunicEpistIFrame\" src=\"" + C + "/ListaLettere.do?tipo=" + tipo
				+ "\" width=\"100%\" height=\"500\"></iframe>");
	}

	static String lettere(List<String[]> lettere) {
		StringBuilder sb = new StringBuilder("<table id=\"tbContent\" class=\"Lista\"><tr><th>Comunicazione</th><th>Nominativo</th>"
				+ "<th>Tipologia</th><th>Lavorazione</th><th>Data invio</th></tr>\n");
		for (String[] l : lettere) {
			sb.append("<tr id=\"").append(l[3]).append("\"><td>").append(a("DettaglioLettera.do?id=" + l[3], l[3])).append("</td>");
			for (int i = 4; i <= 7; i++) {
				sb.append("<td>").append(esc(l[i])).append("</td>");
			}
			sb.append("</tr>\n");
		}
		sb.append("</table>").append(lettere.isEmpty() ? "\n<p class=\"messaggio\">Nessuna comunicazione presente.</p>" : "");
		return "<!DOCTYPE html>\n<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"
				+ "<title>Comunicazioni</title></head><body>\n" + sb + "\n</body></html>\n";
	}

	static String lettera(String[] l, List<String[]> dettagli) {
		StringBuilder sb = new StringBuilder("<div class=\"ContainerDetail\"><h2 id=\"stato\">" + esc(l[8]) + "</h2>\n"
				+ "<table class=\"Lista Detail\">\n");
		for (String[] d : dettagli) {
			sb.append("<tr><td>").append(esc(d[2])).append("</td><td>").append(esc(d[3])).append("</td></tr>\n");
		}
		sb.append("</table>\n<div id=\"lblPdf\">").append(a(C + "/Allegato.do?id=" + l[3], esc(l[9]))).append("</div></div>");
		return pagina("Dettaglio comunicazione " + l[3], null, sb.toString());
	}

	static String avvisi2014(List<String[]> righe, String m) {
		StringBuilder sb = new StringBuilder("<form name=\"CircolariMessaggiForm\" action=\"" + C
				+ "/ComBidAvvisiBonari2014.do\" method=\"post\">\n<table class=\"tabellaCassetto\"><tr><th>Sede</th><th>Azienda</th>"
				+ "<th>Codice fiscale</th><th>Numero avviso</th><th>Importo</th><th>Avviso</th></tr>\n");
		for (int i = 0; i < righe.size(); i++) {
			sb.append("<tr class=\"").append(i % 2 == 0 ? "odd" : "even").append("\">");
			for (int j = 2; j <= 6; j++) {
				sb.append("<td>").append(esc(righe.get(i)[j])).append("</td>");
			}
			sb.append("<td>").append(a(C + "/Visualizza.do?id=AVVISO14-" + m + "-" + i, "Visualizza")).append("</td></tr>\n");
		}
		sb.append("</table>\n").append(righe.isEmpty() ? "<p class=\"messaggio\">Nessun avviso presente.</p>\n" : "");
		return pagina("Comunicazione bidirezionale - Avvisi bonari dal 2014", menu(true, "ComBidAvvisiBonari2014.do"),
				sb.append("</form>").toString());
	}

	/** La pagina che apre il PDF con window.open(urlpdf). */
	static String apripdf(String id) {
		return "<!DOCTYPE html>\n<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"
				+ "<title>Documento</title>\n<script type=\"text/javascript\">\nvar urlpdf='https://serviziweb2.inps.it" + C
				+ "/Pdf.do?id=" + id + "';\nwindow.open(urlpdf);\n</script></head>\n<body><p>Apertura del documento in corso.</p></body></html>\n";
	}

	/** Il dettaglio dell'avviso bonario: tre tabelle riga10 nella cella layout-manager. */
	static String avviso(String[] r) {
		StringBuilder sb = new StringBuilder("<table class=\"layout\"><tr><td class=\"layout-manager\">\n");
		sb.append("<table class=\"riga10\"><tr><th>Codice sede</th><td>").append(esc(r[6])).append("</td><th>Sede emissione</th><td>")
				.append(esc(r[7])).append("</td></tr>\n<tr><th>Data invio avviso</th><td>").append(esc(r[8]))
				.append("</td></tr>\n<tr><th>Numero avviso</th><td>").append(esc(r[2])).append("</td></tr></table>\n");
		sb.append("<table class=\"riga10\"><tr><th></th><th colspan=\"2\">Avviso emesso</th><th colspan=\"2\">Avviso definito</th></tr>\n")
				.append("<tr><th></th><th>Contributi</th><th>Sanzioni</th><th>Contributi</th><th>Sanzioni</th></tr>\n<tr><th>Omesso versamento</th>");
		for (int i = 9; i <= 16; i++) {
			sb.append(i == 13 ? "</tr>\n<tr><th>Ritardato versamento</th>" : "").append("<td>").append(esc(r[i])).append("</td>");
		}
		sb.append("</tr></table>\n<table class=\"riga10\"><tr><th>Totale avviso bonario</th><td>").append(esc(r[17]))
				.append("</td><td>euro</td></tr>\n<tr><th>Importo versato</th><td>").append(esc(r[18]))
				.append("</td><th>Importo accreditato</th><td>").append(esc(r[19])).append("</td></tr></table>\n</td></tr></table>");
		return pagina("Dettaglio avviso bonario " + r[2], null, sb.toString());
	}
}
