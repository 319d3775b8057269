package uty;

import org.apache.commons.logging.impl.SimpleLog;

/**
 * The commons-logging Log that Connettore names with DEBUG: HttpClient's log, written by SimpleLog.
 */
public class TsSimpleLog extends SimpleLog {
	public TsSimpleLog(String nome) {
		// Only the name is passed on; the output format is SimpleLog's.
		super(nome);
	}
}
