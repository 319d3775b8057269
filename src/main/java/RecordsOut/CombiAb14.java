/*
 * Formats the CB14 record. The six setters fill the notice fields, and campi() writes them after
 * the common header, blank-padded or cut to fixed widths that total 311 characters
 * (30+20+16+30+15+200).
 */
package RecordsOut;

/**
 * CB14: one notice of the two-way communications from 2014, with its PDF.
 */
public class CombiAb14 extends RecordOut {
	private static final int SEDE=30;
	private static final int CODAZIE=20;
	private static final int CODFISTIT=16;
	private static final int NUMEROAVVISO=30;
	private static final int IMPORTO=15;
	/**
	 * The PDF path is cut at 200 characters, so a longer path is truncated without any warning in
	 * the output.
	 */
	private static final int PDFFILE=200;
	private String sede;
	private String codazie;
	private String codfistit;
	private String numeroavviso;
	private String importo;
	private String pdffile;

	public void setSede(String sede){this.sede=sede;}
	public void setCodazie(String codazie){this.codazie=codazie;}
	public void setCodfistit(String codfistit){this.codfistit=codfistit;}
	public void setNumeroavviso(String numeroavviso){this.numeroavviso=numeroavviso;}
	public String getNumeroavviso(){return numeroavviso;}
	public void setImporto(String importo){this.importo=importo;}
	public void setPdffile(String pdffile){this.pdffile=pdffile;}
	protected String tiporecord(){return "CB14";}
	protected String campi(){
		return campo(sede,SEDE)+campo(codazie,CODAZIE)+campo(codfistit,CODFISTIT)+
				campo(numeroavviso,NUMEROAVVISO)+campo(importo,IMPORTO)+campo(pdffile,PDFFILE);
	}
}
