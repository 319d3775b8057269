package RecordsOut;

/**
 * CBAB: a letter of the two-way communications on notices; the same layout as CombiF24.
 */
public class CombiAb extends CombiF24 {
	/**
	 * Only the type differs; the fields and widths are those of CB24.
	 */
	@Override
	protected String tiporecord(){return "CBAB";}
}
