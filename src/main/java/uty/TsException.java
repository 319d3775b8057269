/*
 * Defines the errors that stop a step, each a fixed pair of code and text, and an exception that
 * carries one of them with a text that can be changed after it is built. The constructor copies
 * the enum's text into its own field. The message methods then replace or extend that copy, and
 * getMessage returns the copy rather than the text handed to the superclass.
 */
package uty;

/**
 * The errors that end a step of the program. Each carries a two-digit code and an Italian message,
 * which Gerrori writes to the outcome file as code|message.
 */
public class TsException extends Exception {
	/**
	 * Codes run from "01" to "17" in declaration order, so a new entry needs a code none of the
	 * others uses.
	 */
	public enum eErrori {
		AUTHFAIL("01", "Autenticazione fallita"),
		BODY_NOT_FOUND("02", "Corpo della pagina non trovato"),
		DELEGANTE_ERRATO("03", "Delegante non valido"),
		INVALID_USER("04", "Utente non abilitato o profilo da scegliere"),
		LINK_NOT_AVAILABLE("05", "Collegamento non disponibile"),
		NOFORMACTION("06", "Form senza action"),
		NOTODO("07", "Nessuna operazione da eseguire"),
		NO_CAPTCHA_URL("08", "Indirizzo immagine captcha non trovato"),
		NO_DELEGANTI("09", "Nessun delegante trovato"),
		NO_FORM_REPLACE("10", "Form non trovato"),
		NO_HREF_MENU_FOUND("11", "Nessun collegamento nel menu"),
		NO_IMAGE_CAPTCHA("12", "Immagine captcha non disponibile"),
		NO_MENU_FOUND("13", "Menu non trovato"),
		NO_NEW_CAPTCHA("14", "Collegamento nuovo captcha non trovato"),
		NO_RECORD_POSIZIONI("15", "Riga della posizione non trovata"),
		OPERAZIONE_ANNULLATA("16", "Operazione annullata dall'utente"),
		TROPPE_DELEGHE("17", "Numero di deleghe da visualizzare troppo elevato");

		final String codice;
		final String messaggio;

		eErrori(String codice, String messaggio) {
			this.codice = codice;
			this.messaggio = messaggio;
		}
	}

	private eErrori errore;
	/**
	 * This starts as the enum's text; the superclass keeps the original text, but getMessage is
	 * overridden to return this field.
	 */
	private String messaggio;

	public TsException(eErrori errore) {
		super(errore.messaggio);
		this.errore = errore;
		this.messaggio = errore.messaggio;
	}

	public eErrori getErrore() {
		return errore;
	}

	@Override
	public String getMessage() {
		return messaggio;
	}

	public void setMessage(String messaggio) {
		this.messaggio = messaggio;
	}

	/**
	 * The detail goes after one space, for example "Utente non abilitato o profilo da scegliere"
	 * plus "[INTERMEDIARIO, CONSULENTE]", which is the outcome the sign-in test expects after code
	 * 04.
	 */
	public void addMessage(String dettaglio) {
		messaggio = messaggio + " " + dettaglio;
	}

	/**
	 * The enum's text is dropped here: the result is only the two arguments joined by a space.
	 */
	public void setMessage(String messaggio, String valore) {
		this.messaggio = messaggio + " " + valore;
	}
}
