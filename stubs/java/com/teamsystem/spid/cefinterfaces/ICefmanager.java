/*
 * Stand-in of the SPID browser manager's interface (outside code no registry serves): the members Connettore calls.
 */
package com.teamsystem.spid.cefinterfaces;

import com.teamsystem.spid.cefexception.BrowserException;
import com.teamsystem.spid.dto.ResponseData;

public interface ICefmanager {
	void setProxyhost(String proxyhost);

	void setProxyport(int proxyport);

	void setServiceprovider(String serviceprovider);

	void startUrl(String url);

	void setRepository(String repository);

	void setVideologger(Object videologger);

	ResponseData start() throws BrowserException;
}
