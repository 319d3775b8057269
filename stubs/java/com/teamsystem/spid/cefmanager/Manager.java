/*
 * Plain stand-in of the SPID browser manager (a sign-in service that can't be had here): it opens no
 * browser. start() answers as post address the start address without its query, and as values the
 * start address's query parameters; the INPS site stand-in signs in its SPID user on that post.
 * The site stand-in serves it packed in a jar, as the real manager is downloaded from its repository.
 */
package com.teamsystem.spid.cefmanager;

import com.teamsystem.spid.cefexception.BrowserException;
import com.teamsystem.spid.cefinterfaces.ICefmanager;
import com.teamsystem.spid.dto.ResponseData;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Manager implements ICefmanager {
	private String proxyhost, serviceprovider, url, repository;
	private int proxyport;
	private Object videologger;

	public void setProxyhost(String proxyhost) {
		this.proxyhost = proxyhost;
	}

	public void setProxyport(int proxyport) {
		this.proxyport = proxyport;
	}

	public void setServiceprovider(String serviceprovider) {
		this.serviceprovider = serviceprovider;
	}

	public void startUrl(String url) {
		this.url = url;
	}

	public void setRepository(String repository) {
		this.repository = repository;
	}

	public void setVideologger(Object videologger) {
		this.videologger = videologger;
	}

	public ResponseData start() throws BrowserException {
		if (url == null) {
			throw new BrowserException("Url di partenza non impostato");
		}
		int q = url.indexOf('?');
		Map<String, String> valori = new LinkedHashMap<String, String>();
		if (q >= 0) {
			for (String coppia : url.substring(q + 1).split("&")) {
				if (coppia.isEmpty()) {
					continue;
				}
				int u = coppia.indexOf('=');
				String nome = u < 0 ? coppia : coppia.substring(0, u);
				String valore = u < 0 ? "" : coppia.substring(u + 1);
				valori.put(URLDecoder.decode(nome, StandardCharsets.UTF_8), URLDecoder.decode(valore, StandardCharsets.UTF_8));
			}
		}
		return new ResponseData(q < 0 ? url : url.substring(0, q), valori);
	}
}
