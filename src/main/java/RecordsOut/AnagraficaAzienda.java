/*
 * Builds the AZIE record text. The setters fill five person fields, and campi() lays them out
 * after the common header that RecordOut.toString() writes, each one blank-padded or cut to its
 * width.
 */
package RecordsOut;

/**
 * AZIE: one person row of the company data of a position.
 */
public class AnagraficaAzienda extends RecordOut {
	private static final int TIPOSOGGETTO=30;
	private static final int NOMI=50;
	private static final int DATANASCITA=10;
	private static final int CODICEFISCALE=16;
	private String tiposoggetto;
	private String cognome;
	private String nome;
	private String datanascita;
	private String codicefiscale;

	public void setTiposoggetto(String tiposoggetto){this.tiposoggetto=tiposoggetto;}
	public void setCognome(String cognome){this.cognome=cognome;}
	public void setNome(String nome){this.nome=nome;}
	public void setDatanascita(String datanascita){this.datanascita=datanascita;}
	public void setCodicefiscale(String codicefiscale){this.codicefiscale=codicefiscale;}
	protected String tiporecord(){return "AZIE";}
	/**
	 * The fields come to a fixed 156 characters (30+50+50+10+16). Cognome and nome each get 50
	 * characters, so a longer surname is cut, not carried over into the next field.
	 */
	protected String campi(){
		return campo(tiposoggetto,TIPOSOGGETTO)+campo(cognome,NOMI)+campo(nome,NOMI)+
				campo(datanascita,DATANASCITA)+campo(codicefiscale,CODICEFISCALE);
	}
}
