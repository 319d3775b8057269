package RecordsOut;

/**
 * A position of the delegante, from the four campoHeader cells of its row: matricola, tipo, sede,
 * stato. getDettaglio() is the position detail carried by every output record.
 */
public class Posizioni {
	private static final int MATRICOLA=20;
	private static final int TIPO=30;
	private static final int SEDE=30;
	private static final int STATO=20;
	/**
	 * 100 columns, the width RecordOut reserves for the position detail.
	 */
	static final int LUNGHEZZA=MATRICOLA+TIPO+SEDE+STATO;
	private String matricola="";
	private String tipo="";
	private String sede="";
	private String stato="";

	/**
	 * No position: getDettaglio gives 100 blanks.
	 */
	public Posizioni(){
	}
	/**
	 * Values are trimmed, so none may be null.
	 */
	public Posizioni(String matricola,String tipo,String sede,String stato){
		this.matricola=matricola.trim();
		this.tipo=tipo.trim();
		this.sede=sede.trim();
		this.stato=stato.trim();
	}
	public String getMatricola(){return matricola;}
	public String getDettaglio(){
		return RecordOut.campo(matricola,MATRICOLA)+RecordOut.campo(tipo,TIPO)+
				RecordOut.campo(sede,SEDE)+RecordOut.campo(stato,STATO);
	}
}
