/*
 * Formats one F24 row. Setters fill the model fields, and two boolean flags start false and can
 * only be set true. campi() writes the fields, the two flags as S/N and the PDF path after the
 * common header. The type depends on pdfsn, so the same class gives either F24S or F24N.
 */
package RecordsOut;

/**
 * F24N / F24S: one row of the F24 model data of a position; F24S when read with the PDF.
 */
public class F24 extends RecordOut {
	private static final int SEDE=30;
	private static final int CAUSCONTR=10;
	private static final int CODICEINPS=20;
	private static final int PERIODO=10;
	private static final int IMPORTO=15;
	private static final int RATA=10;
	private static final int SCADENZA=10;
	private static final int CODICESOGGETTO=20;
	private static final int COGNOMENOME=60;
	private static final int PDF=200;
	private String sede;
	private String causcontr;
	private String codiceinps;
	private String periododal;
	private String periodoal;
	private String importoeuro;
	private String rata;
	private String scadenza;
	private String codicesoggetto;
	private String cognomenome;
	/**
	 * Both flags can only be turned on, never off, so an object filled again for another row keeps
	 * them set.
	 */
	private boolean pdfsn;
	private boolean pdfdisponibile;
	private String pdf;

	public void setSede(String sede){this.sede=sede;}
	public void setCauscontr(String causcontr){this.causcontr=causcontr;}
	public void setCodiceinps(String codiceinps){this.codiceinps=codiceinps;}
	public void setPeriododal(String periododal){this.periododal=periododal;}
	public String getPeriododal(){return periododal;}
	public void setPeriodoal(String periodoal){this.periodoal=periodoal;}
	public String getPeriodoal(){return periodoal;}
	public void setImportoeuro(String importoeuro){this.importoeuro=importoeuro;}
	public void setRata(String rata){this.rata=rata;}
	public String getRata(){return rata;}
	public void setScadenza(String scadenza){this.scadenza=scadenza;}
	public void setCodicesoggetto(String codicesoggetto){this.codicesoggetto=codicesoggetto;}
	public void setCognomenome(String cognomenome){this.cognomenome=cognomenome;}
	/** The record comes from the list read with the PDF (type F24S). */
	public void setPdfsn(){pdfsn=true;}
	public void setPdfdisponibile(){pdfdisponibile=true;}
	public void setPdf(String pdf){this.pdf=pdf;}
	/**
	 * Evaluated when the record is written, so setPdfsn() must be called before toString() for the
	 * row to be typed F24S.
	 */
	protected String tiporecord(){return pdfsn?"F24S":"F24N";}
	/**
	 * The ten fields take 30+10+20+10+10+15+10+10+20+60 = 195 characters, then two one-letter
	 * flags, then 200 for the PDF: 397 in all.
	 */
	protected String campi(){
		return campo(sede,SEDE)+campo(causcontr,CAUSCONTR)+campo(codiceinps,CODICEINPS)+
				campo(periododal,PERIODO)+campo(periodoal,PERIODO)+campo(importoeuro,IMPORTO)+
				campo(rata,RATA)+campo(scadenza,SCADENZA)+campo(codicesoggetto,CODICESOGGETTO)+
				campo(cognomenome,COGNOMENOME)+flag(pdfsn)+flag(pdfdisponibile)+campo(pdf,PDF);
	}
}
