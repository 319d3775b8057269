/*
 * Collects the ANAG fields in an EnumMap keyed by eAS and writes them in the enum's declaration
 * order, each at the width larghezza() gives it. eAS constants with width 0 are section markers
 * that produce no column, so setfield drops them and campi() skips them.
 */
package RecordsOut;

import java.util.EnumMap;

/**
 * ANAG: the personal data of the delegante, fields in the order of eAS.
 */
public class AnagraficaSoggetto extends RecordOut {
	private static final int NOMI=50;
	private static final int SESSO=1;
	private static final int CODICEFISCALE=16;
	private static final int DATA=10;
	private static final int COMUNE=50;
	private static final int PROVINCIA=30;
	private static final int INDIRIZZO=100;
	private static final int CAP=5;
	private static final int TELEFONO=20;
	private static final int MAIL=100;
	private EnumMap<eAS,String> valori=new EnumMap<eAS,String>(eAS.class);

	/** Stores the value of the field; the section markers are not stored. */
	public void setfield(eAS campo,String valore){
		if(campo!=eAS.ANAGRAFICA && campo!=eAS.RESIDENZA)
			valori.put(campo, valore);
	}
	/**
	 * Maps each eAS constant to its column width. Any constant not listed falls to default and
	 * gets the TELEFONO width of 20, so a new eAS constant quietly becomes a 20-character column.
	 */
	private static int larghezza(eAS campo){
		switch(campo){
			case COGNOME: case NOME: return NOMI;
			case SESSO: return SESSO;
			case CODICEFISCALE: return CODICEFISCALE;
			case DATANASCITA: return DATA;
			case COMUNENASCITA: case COMUNERESIDENZA: return COMUNE;
			case PROVINCIANASCITA: case PROVINCIARESIDENZA: return PROVINCIA;
			case INDIRIZZO: return INDIRIZZO;
			case CAP: return CAP;
			case MAIL: case PEC: return MAIL;
			case ANAGRAFICA: case RESIDENZA: return 0;
			default: return TELEFONO;
		}
	}
	protected String tiporecord(){return "ANAG";}
	protected String campi(){
		StringBuilder sb=new StringBuilder();
		// Walks every eAS constant, not just the stored ones, so a field that was never set still
		// takes its width as blanks, since campo turns null into blanks.
		for(eAS c:eAS.values())
			if(larghezza(c)>0)
				sb.append(campo(valori.get(c),larghezza(c)));
		return sb.toString();
	}
}
