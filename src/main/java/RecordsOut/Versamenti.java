/*
 * Formats the VERC record. Four setters fill one payment, and campi() writes date, type, sede and
 * amount after the common header: 105 characters, blank-padded or cut.
 */
package RecordsOut;

/**
 * VERC: one payment row of a position.
 */
public class Versamenti extends RecordOut {
	private static final int DATAVERSAMENTO=10;
	private static final int TIPOVERSAMENTO=50;
	private static final int SEDE=30;
	private static final int IMPORTO=15;
	private String dataversamento;
	private String tipoversamento;
	private String sede;
	private String importoeuro;

	public void setDataversamento(String dataversamento){this.dataversamento=dataversamento;}
	/**
	 * The payment date is the only field with a getter; it reads back as the string that was set.
	 */
	public String getDataversamento(){return dataversamento;}
	public void setTipoversamento(String tipoversamento){this.tipoversamento=tipoversamento;}
	public void setSede(String sede){this.sede=sede;}
	public void setImportoeuro(String importoeuro){this.importoeuro=importoeuro;}
	protected String tiporecord(){return "VERC";}
	protected String campi(){
		return campo(dataversamento,DATAVERSAMENTO)+campo(tipoversamento,TIPOVERSAMENTO)+
				campo(sede,SEDE)+campo(importoeuro,IMPORTO);
	}
}
