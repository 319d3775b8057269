package RecordsIn;

/**
 * One input record: columns 1-16 the delegante's tax code, 17-24 the record id, and in the dated
 * files the year in the last datalen columns.
 */
public class AnagraficaIn {
	private String record;
	private boolean data;
	private int datalen;

	public AnagraficaIn(String record, boolean data, int datalen) {
		this.record = record;
		this.data = data;
		this.datalen = datalen;
	}

	public String getCf() {
		// The record must be at least 24 characters long; DatiIn pads every line to the record
		// size.
		return record.substring(0, 16).trim();
	}

	public String getInrecordid() {
		return record.substring(16, 24).trim();
	}

	/**
	 * The year, or "0" (no date limit) when it is blank or the file has none.
	 */
	public String getData() {
		// With datalen 4, a record ending in "2019" gives "2019"; four blanks give "0".
		String anno = data ? record.substring(record.length() - datalen).trim() : "";
		return anno.isEmpty() ? "0" : anno;
	}

	@Override
	public String toString() {
		return record.substring(0, 24).replaceAll("\\s+$", "");
	}
}
