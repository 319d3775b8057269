/*
 * Formats the ECDE record. Eleven setters fill one statement row, and campi() writes them after
 * the common header in a fixed order at three widths: 4 for the two years, 15 for the six amounts,
 * and 30 for the descriptions and stato.
 */
package RecordsOut;

/**
 * ECDE: one row of the debit statement of a position.
 */
public class EcDebitorio extends RecordOut {
	private static final int ANNO=4;
	private static final int DESCRIZIONE=30;
	private static final int IMPORTO=15;
	private String annoemissione;
	private String tiposoggetto;
	private String tipotributo;
	private String annocompetenza;
	private String reddito;
	private String importodovuto;
	private String totaleversato;
	private String importoresiduo;
	private String sanzionisuomissioni;
	private String sanzioniperritardo;
	private String stato;

	public void setAnnoemissione(String annoemissione){this.annoemissione=annoemissione;}
	/**
	 * The two years are the only fields with getters, so they alone can be read back from a filled
	 * row.
	 */
	public String getAnnoemissione(){return annoemissione;}
	public void setTiposoggetto(String tiposoggetto){this.tiposoggetto=tiposoggetto;}
	public void setTipotributo(String tipotributo){this.tipotributo=tipotributo;}
	public void setAnnocompetenza(String annocompetenza){this.annocompetenza=annocompetenza;}
	public String getAnnocompetenza(){return annocompetenza;}
	public void setReddito(String reddito){this.reddito=reddito;}
	public void setImportodovuto(String importodovuto){this.importodovuto=importodovuto;}
	public void setTotaleversato(String totaleversato){this.totaleversato=totaleversato;}
	public void setImportoresiduo(String importoresiduo){this.importoresiduo=importoresiduo;}
	public void setSanzionisuomissioni(String sanzionisuomissioni){this.sanzionisuomissioni=sanzionisuomissioni;}
	public void setSanzioniperritardo(String sanzioniperritardo){this.sanzioniperritardo=sanzioniperritardo;}
	public void setStato(String stato){this.stato=stato;}
	protected String tiporecord(){return "ECDE";}
	/**
	 * 188 characters: 4+30+30+4, then six amounts of 15, then 30 for stato. Amounts are strings,
	 * so they are copied as given, neither reformatted nor aligned to the right.
	 */
	protected String campi(){
		return campo(annoemissione,ANNO)+campo(tiposoggetto,DESCRIZIONE)+campo(tipotributo,DESCRIZIONE)+
				campo(annocompetenza,ANNO)+campo(reddito,IMPORTO)+campo(importodovuto,IMPORTO)+
				campo(totaleversato,IMPORTO)+campo(importoresiduo,IMPORTO)+campo(sanzionisuomissioni,IMPORTO)+
				campo(sanzioniperritardo,IMPORTO)+campo(stato,DESCRIZIONE);
	}
}
