package RecordsOut;

/**
 * CB24: a letter of the two-way communications on F24 models: the letter header (with its
 * attachment) or one key/value detail row, numbered by sottotipo.
 */
public class CombiF24 extends RecordOut {
	private static final int STATOLETTERA=60;
	private static final int PDFFILE=200;
	private static final int SOTTOTIPO=4;
	private static final int CHIAVE=60;
	private static final int VALORE=100;
	private String dettagliolettera;
	private String statolettera;
	private String pdffile;
	private int sottotipo;
	private String chiave;
	private String valore;

	public void setDettagliolettera(String dettagliolettera){this.dettagliolettera=dettagliolettera;}
	public void setStatolettera(String statolettera){this.statolettera=statolettera;}
	public void setPdffile(String pdffile){this.pdffile=pdffile;}
	public void setSottotipo(int sottotipo){this.sottotipo=sottotipo;}
	public void setChiave(String chiave){this.chiave=chiave;}
	public void setValore(String valore){this.valore=valore;}
	protected String tiporecord(){return "CB24";}
	protected String campi(){
		// The letter detail fills CbF24Row.LUNGHEZZA columns, and sottotipo is four digits, so 7
		// gives 0007. Total: 170 + 60 + 200 + 4 + 60 + 100 = 594.
		return campo(dettagliolettera,CbF24Row.LUNGHEZZA)+campo(statolettera,STATOLETTERA)+campo(pdffile,PDFFILE)+
				numero(sottotipo,SOTTOTIPO)+campo(chiave,CHIAVE)+campo(valore,VALORE);
	}
}
