/*
 * Stand-in of the SPID browser manager's answer (outside code no registry serves): where to post, and what.
 */
package com.teamsystem.spid.dto;

import java.util.Map;

public class ResponseData {
	private String postUrl;
	private Map<String, String> keyvalue;

	public ResponseData(String postUrl, Map<String, String> keyvalue) {
		this.postUrl = postUrl;
		this.keyvalue = keyvalue;
	}

	public String getPostUrl() {
		return postUrl;
	}

	public Map<String, String> getKeyvalue() {
		return keyvalue;
	}
}
