package uty;

/**
 * The menu entries the program follows. Each key is the one Connettore.recuperamenu builds: the
 * texts of the entries from the top level down, each followed by "|".
 */
public enum Link {
	/**
	 * A key must equal the built text exactly, the trailing | of every level included.
	 */
	ANAGRAFICASOGGETTO("Anagrafica|Soggetto|"),
	ANAGRAFICAAZIENDALE("Anagrafica|Aziendale|"),
	DATIDELMODELLOF24("Dati del modello F24|"),
	VERSAMENTICOMPLESSIVI("Versamenti|Complessivi|"),
	ESTRATTODEBITORIO("Estratto conto debitorio|"),
	COMUNICAZIONEBIDIMODELLIF24("Comunicazione bidirezionale|Modelli F24|"),
	COMUNICAZIONEBIDIMODELLIF2415("Comunicazione bidirezionale|Modelli F24 da 06/2014|"),
	COMUNICAZIONEBIDIAVVISIBONARI("Comunicazione bidirezionale|Avvisi bonari|"),
	COMUNICAZIONEBIDIAVVISIBONARI2014("Comunicazione bidirezionale|Avvisi bonari dal 2014|"),
	POSIZIONEASSICURATIVAAVVISIBONARI("Posizione assicurativa|Avvisi bonari|"),
	DELEGHERICEVUTE("Deleghe|Deleghe ricevute|");

	private final String link;

	Link(String link) {
		this.link = link;
	}

	public String getLink() {
		return link;
	}
}
