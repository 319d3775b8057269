/*
 * Holds one letter row of a list and formats its five fields, 170 characters in all. The url is
 * left out of that text and is kept only for reading back through getUrl().
 */
package RecordsOut;

/**
 * A letter row of the two-way communications list. toString() is the letter detail (no url).
 */
public class CbF24Row {
	private static final int ID=20;
	private static final int NOMINATIVO=60;
	private static final int TIPOLOGIA=40;
	private static final int LAVORAZIONE=30;
	private static final int DATAINVIO=20;
	/**
	 * 20+60+40+30+20 = 170. CombiF24 uses this width for its dettagliolettera field, so changing a
	 * width here changes the CB24 layout too.
	 */
	static final int LUNGHEZZA=ID+NOMINATIVO+TIPOLOGIA+LAVORAZIONE+DATAINVIO;
	private String id;
	private String url;
	private String nominativo;
	private String tipologia;
	private String lavorazione;
	private String datainvio;

	public void setId(String id){this.id=id;}
	public String getId(){return id;}
	public void setUrl(String url){this.url=url;}
	public String getUrl(){return url;}
	public void setNominativo(String nominativo){this.nominativo=nominativo;}
	public void setTipologia(String tipologia){this.tipologia=tipologia;}
	public void setLavorazione(String lavorazione){this.lavorazione=lavorazione;}
	public void setDatainvio(String datainvio){this.datainvio=datainvio;}
	@Override
	public String toString(){
		// Calls RecordOut.campo statically because this class is not a RecordOut. The result has
		// no type or header, only the padded fields.
		return RecordOut.campo(id,ID)+RecordOut.campo(nominativo,NOMINATIVO)+RecordOut.campo(tipologia,TIPOLOGIA)+
				RecordOut.campo(lavorazione,LAVORAZIONE)+RecordOut.campo(datainvio,DATAINVIO);
	}
}
