/*
 * Checks that F24 and Versamenti build fixed-column records from their fields, with each value
 * padded or cut to its width and the S/N flags at fixed places.
 */
package RecordsOut;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RecordOutTest {
	@Test
	public void tracciatoAColonneFisse() {
		F24 f24 = new F24();
		f24.setRecordid("RSSMRA70A01H501S");
		f24.setInrecordid("00000007");
		f24.setPosizioneid("1234567890");
		f24.setDettaglioposizione(new Posizioni(" 1234567890 ", "ARTIGIANO", "ROMA", "ATTIVA").getDettaglio());
		f24.setPagina(2);
		f24.setCognomenome("UN NOME MOLTO LUNGO CHE SUPERA DI GRAN LUNGA I SESSANTA CARATTERI DEL CAMPO");
		String riga = f24.toString();
		// The whole record is 550 characters, whatever its field values.
		assertEquals(550, riga.length());
		assertEquals("F24N", riga.substring(0, 4));
		assertEquals("RSSMRA70A01H501S00000007", riga.substring(4, 28));
		// The position id given with blanks around it comes out trimmed and left-aligned in both
		// 20-column fields.
		assertEquals(String.format("%-20s%-20s%-30s%-30s%-20s", "1234567890", "1234567890", "ARTIGIANO", "ROMA", "ATTIVA"),
				riga.substring(28, 148));
		assertEquals("0002N", riga.substring(148, 153));
		// The name field holds 60 columns, from 0-based 288 to 348, so the longer name is cut
		// after "CARA".
		assertEquals("UN NOME MOLTO LUNGO CHE SUPERA DI GRAN LUNGA I SESSANTA CARA", riga.substring(288, 348));
		assertEquals("NN", riga.substring(348, 350));

		// These two setters turn three flags from N to S: the fourth letter of the type, the flag
		// after the page at 152 and the first of the pair at 348.
		f24.setPdfsn();
		f24.setDisponibile();
		riga = f24.toString();
		assertEquals("F24S", riga.substring(0, 4));
		assertEquals("S", riga.substring(152, 153));
		assertEquals("SN", riga.substring(348, 350));
		// a record with its ids only: blanks, page zero, not available
		assertEquals(String.format("VERC%-16s%-8s%-120s0000N%-105s", "RSSMRA70A01H501S", "", "", ""), ver());
	}

	private String ver() {
		Versamenti v = new Versamenti();
		v.setRecordid("RSSMRA70A01H501S");
		return v.toString();
	}
}
