/*
 * Formats the CB15 record. Setters fill the fields of one communication; the availability flag
 * starts false and only setPdfdisponibile() sets it true. campi() writes the five fields, then
 * that flag as S or N, then the PDF path.
 */
package RecordsOut;

/**
 * CB15: one row of the two-way communications on F24 models after 06/2014.
 */
public class F2415 extends RecordOut {
	private static final int SEDE=30;
	private static final int CODICEAZIENDA=20;
	private static final int CODICEFISCALE=16;
	private static final int EMISSIONE=20;
	private static final int IMPORTO=15;
	private static final int PDF=200;
	private String sede;
	private String codiceazienda;
	private String codicefiscaletit;
	private String emissione;
	private String importoeuro;
	private boolean pdfdisponibile;
	private String pdf;

	public void setSede(String sede){this.sede=sede;}
	public String getSede(){return sede;}
	public void setCodiceazienda(String codiceazienda){this.codiceazienda=codiceazienda;}
	public void setCodicefiscaletit(String codicefiscaletit){this.codicefiscaletit=codicefiscaletit;}
	public void setEmissione(String emissione){this.emissione=emissione;}
	public String getEmissione(){return emissione;}
	public void setImportoeuro(String importoeuro){this.importoeuro=importoeuro;}
	public void setPdfdisponibile(){pdfdisponibile=true;}
	public void setPdf(String pdf){this.pdf=pdf;}
	protected String tiporecord(){return "CB15";}
	/**
	 * 30+20+16+20+15 = 101 characters, one flag letter, then 200 for the PDF: 302 in all.
	 */
	protected String campi(){
		return campo(sede,SEDE)+campo(codiceazienda,CODICEAZIENDA)+campo(codicefiscaletit,CODICEFISCALE)+
				campo(emissione,EMISSIONE)+campo(importoeuro,IMPORTO)+flag(pdfdisponibile)+campo(pdf,PDF);
	}
}
