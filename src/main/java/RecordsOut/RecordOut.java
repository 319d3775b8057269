package RecordsOut;

/**
 * Common part of every output record of acbl.txt: the 4-letter type, the tax code, the input record
 * id, the position (matricola and detail), the page and the availability flag, then the fields of
 * the record itself. Named RecordOut so as not to hide java.lang.Record.
 */
public abstract class RecordOut {
	private static final int RECORDID=16;
	private static final int INRECORDID=8;
	private static final int POSIZIONEID=20;
	private static final int PAGINA=4;
	private String recordid;
	private String inrecordid;
	private String posizioneid;
	private String dettaglioposizione;
	private int pagina;
	private boolean disponibile;

	public void setRecordid(String recordid){this.recordid=recordid;}
	public String getRecordid(){return recordid;}
	public void setInrecordid(String inrecordid){this.inrecordid=inrecordid;}
	public void setPosizioneid(String posizioneid){this.posizioneid=posizioneid;}
	public String getPosizioneid(){return posizioneid;}
	public void setDettaglioposizione(String dettaglioposizione){this.dettaglioposizione=dettaglioposizione;}
	public void setPagina(int pagina){this.pagina=pagina;}
	/** Marks the data as found (S); a record never marked says N. */
	public void setDisponibile(){disponibile=true;}

	/** The 4-letter type that opens the record. */
	protected abstract String tiporecord();
	/** The record's own fields, fixed width. */
	protected abstract String campi();

	/** The value blank-padded on the right or cut to l characters; null gives blanks. */
	protected static String campo(String v,int l){
		// campo("ABC",5) is "ABC  " and campo("ABCDEFG",5) is "ABCDE". l must be at least 1, since
		// a zero width is no valid format width.
		return String.format("%-"+l+"."+l+"s", v==null?"":v);
	}
	/** The number zero-padded on the left to l digits. */
	protected static String numero(int n,int l){
		// numero(7,4) is 0007. A number with more digits keeps only its first l, so 12345 gives
		// 1234.
		return campo(String.format("%0"+l+"d", n), l);
	}
	protected static String flag(boolean b){
		return b?"S":"N";
	}

	@Override
	public String toString(){
		// 153 columns precede the record's own fields: 4 + 16 + 8 + 20 + 100 + 4 + 1.
		return tiporecord()+campo(recordid,RECORDID)+campo(inrecordid,INRECORDID)+campo(posizioneid,POSIZIONEID)+
				campo(dettaglioposizione,Posizioni.LUNGHEZZA)+numero(pagina,PAGINA)+flag(disponibile)+campi();
	}
}
