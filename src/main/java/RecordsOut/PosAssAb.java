/*
 * Formats the PAAB record from one notice: four list columns, three detail-page fields and eleven
 * amounts. Each setter only stores a string. campi() writes them after the common header in a
 * fixed order: 30 for the descriptions, 10 for the sede code and for the date, and 15 for each
 * amount.
 */
package RecordsOut;

/**
 * PAAB: one notice of the insurance position, with the amounts of its detail page.
 */
public class PosAssAb extends RecordOut {
	private static final int DESCRIZIONE=30;
	private static final int CODICESEDE=10;
	private static final int DATA=10;
	private static final int IMPORTO=15;
	private String codice;
	private String sedeemissione;
	private String stato;
	private String tipo;
	private String detcodicesede;
	private String detsedeemissione;
	private String detdatainvioavviso;
	/**
	 * The eight amounts come in pairs, contributi then sanzioni, and campi() writes them in
	 * declaration order. A new amount must therefore go at the same place both in the fields and
	 * in campi().
	 */
	private String contributiomessiavvisoemesso;
	private String sanzioniomessiavvisoemesso;
	private String contributiomessiavvisodefinito;
	private String sanzioniomessiavvisodefinito;
	private String contributiinritardoavvisoemesso;
	private String sanzioniinritardoavvisoemesso;
	private String contributiinritardoavvisodefinito;
	private String sanzioniinritardoavvisodefinito;
	private String totaleavvisobonario;
	private String importoversato;
	private String importoaccreditato;

	public void setCodice(String codice){this.codice=codice;}
	public void setSedeemissione(String sedeemissione){this.sedeemissione=sedeemissione;}
	public void setStato(String stato){this.stato=stato;}
	public void setTipo(String tipo){this.tipo=tipo;}
	public void setDetcodicesede(String detcodicesede){this.detcodicesede=detcodicesede;}
	public void setDetsedeemissione(String detsedeemissione){this.detsedeemissione=detsedeemissione;}
	public void setDetdatainvioavviso(String detdatainvioavviso){this.detdatainvioavviso=detdatainvioavviso;}
	/**
	 * These setters with a one-letter parameter work like the rest: they store the string as
	 * given, with no check on its format.
	 */
	public void setContributiomessiavvisoemesso(String v){contributiomessiavvisoemesso=v;}
	public void setSanzioniomessiavvisoemesso(String v){sanzioniomessiavvisoemesso=v;}
	public void setContributiomessiavvisodefinito(String v){contributiomessiavvisodefinito=v;}
	public void setSanzioniomessiavvisodefinito(String v){sanzioniomessiavvisodefinito=v;}
	public void setContributiinritardoavvisoemesso(String v){contributiinritardoavvisoemesso=v;}
	public void setSanzioniinritardoavvisoemesso(String v){sanzioniinritardoavvisoemesso=v;}
	public void setContributiinritardoavvisodefinito(String v){contributiinritardoavvisodefinito=v;}
	public void setSanzioniinritardoavvisodefinito(String v){sanzioniinritardoavvisodefinito=v;}
	public void setTotaleavvisobonario(String totaleavvisobonario){this.totaleavvisobonario=totaleavvisobonario;}
	public void setImportoversato(String importoversato){this.importoversato=importoversato;}
	public void setImportoaccreditato(String importoaccreditato){this.importoaccreditato=importoaccreditato;}
	protected String tiporecord(){return "PAAB";}
	protected String campi(){
		// 4×30+10+30+10 = 170 characters of notice data, then 11×15 = 165 of amounts: 335 in all.
		// A value longer than its width is cut without warning.
		return campo(codice,DESCRIZIONE)+campo(sedeemissione,DESCRIZIONE)+campo(stato,DESCRIZIONE)+campo(tipo,DESCRIZIONE)+
				campo(detcodicesede,CODICESEDE)+campo(detsedeemissione,DESCRIZIONE)+campo(detdatainvioavviso,DATA)+
				campo(contributiomessiavvisoemesso,IMPORTO)+campo(sanzioniomessiavvisoemesso,IMPORTO)+
				campo(contributiomessiavvisodefinito,IMPORTO)+campo(sanzioniomessiavvisodefinito,IMPORTO)+
				campo(contributiinritardoavvisoemesso,IMPORTO)+campo(sanzioniinritardoavvisoemesso,IMPORTO)+
				campo(contributiinritardoavvisodefinito,IMPORTO)+campo(sanzioniinritardoavvisodefinito,IMPORTO)+
				campo(totaleavvisobonario,IMPORTO)+campo(importoversato,IMPORTO)+campo(importoaccreditato,IMPORTO);
	}
}
