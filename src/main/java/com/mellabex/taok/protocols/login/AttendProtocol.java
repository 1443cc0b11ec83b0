/*
 * Supplies the attend path and a request body holding only what paramLogin adds.
 */
package com.mellabex.taok.protocols.login;

import com.mellabex.taok.protocols.ProtocolAbs;

import java.util.HashMap;
import java.util.Map;

public class AttendProtocol extends ProtocolAbs {

	private static final String URL = "/member/attend";
	
	public String getUrl() {
		return URL;
	}

	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		paramLogin(params);
		return params;
	}
}
