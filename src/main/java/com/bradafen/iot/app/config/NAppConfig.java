/*
 * Persists a session id and its expiry time as attributes of an XML root named NAppConfig.
 * NXmlHandler calls back into onSetAttribute when saving and onGetAttribute when loading.
 */
package com.bradafen.iot.app.config;

import nl.calbetor.NBaseInfo;
import nl.calbetor.NXmlHandler;

import org.dom4j.Element;

public class NAppConfig implements NXmlHandler.NXmlParserHandler {
	final String def_root = "NAppConfig";
	
	public NAppConfig() {
		xmlHandler = new NXmlHandler(def_root, this);
		
		// These defaults match the fallbacks in onGetAttribute, an empty id and zero expiry, so a
		// missing attribute loads the same as a fresh object.
		sessionId = "";
		setSessionExpireTime(0);
	}

	@Override
	public void onSetAttribute(Element root) throws Exception {
		NBaseInfo.setString(root, "sessionId", sessionId);
		NBaseInfo.setLong(root, "sessionExpireTime", sessionExpireTime);
	}

	@Override
	public void onGetAttribute(Element root) throws Exception {
		sessionId = NBaseInfo.getString(root, "sessionId", "");
		sessionExpireTime = NBaseInfo.getLong(root, "sessionExpireTime", 0L);
	}

	/**
	 * Returns NXmlHandler's result code unchanged.
	 */
	public int load(String fileName) {
		return xmlHandler.load(fileName);
	}

	public int save(String fileName) {
		return xmlHandler.save(fileName);
	}
	
	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public long getSessionExpireTime() {
		return sessionExpireTime;
	}

	public void setSessionExpireTime(long sessionExpireTime) {
		this.sessionExpireTime = sessionExpireTime;
	}

	private NXmlHandler xmlHandler;
	
	private String sessionId;
	private long sessionExpireTime;
}
