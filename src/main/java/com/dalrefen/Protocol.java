/*
 * Describes one request: a string header map plus a Content body whose output stream callers fill
 * before sending and whose input stream they read afterwards. The header always starts with
 * cmdMain and sendTime, which is the current epoch milliseconds as text.
 */
package com.dalrefen;

import java.util.HashMap;
import java.util.Iterator;

public class Protocol {
	private int cmdMain;
	private HashMap<String,String> header;
	private Content content;
	private String sendTime;

	private String ptName;

	public Protocol(int cmdMain, String ptName) {
		this.cmdMain = cmdMain;
		this.setPtName(ptName);
		sendTime = (System.currentTimeMillis()) + "";
		header = new HashMap<String, String>();
		header.put("cmdMain", cmdMain + "");
		header.put("sendTime", sendTime);

		// Only this constructor creates the Content that ProtocolManager writes into.
		content = new Content();

	}

	public Protocol(int cmdMain, Object content) {
		this.cmdMain = cmdMain;
		sendTime = (System.currentTimeMillis()) + "";
		header = new HashMap<String, String>();
		header.put("cmdMain", cmdMain + "");
		header.put("sendTime", sendTime);
	}

	public int getCmdMain() {
		return cmdMain;
	}

	public void setCmdMain(int cmdMain) {
		this.cmdMain = cmdMain;
	}

	public Content getContent() {
		return content;
	}

	public HashMap<String,String> getHeader() {
		return header;
	}

	/**
	 * Copies every entry, replacing any value under the same key; a null or empty map changes
	 * nothing.
	 */
	public void addHeader(HashMap<String,String> header) {
		if (header != null && header.size() > 0) {
			Iterator<String> ie = header.keySet().iterator();
			while (ie.hasNext()) {
				String key = ie.next();
				String value = header.get(key);
				this.header.put(key, value);
			}
		}
	}

	public void addHeader(String key, String value) {
		header.put(key, value);
	}

	public String getSendTime() {
		return sendTime;
	}

	/**
	 * Updates the field only; the sendTime header entry keeps the constructor's value.
	 */
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public void setPtName(String ptName) {
		this.ptName = ptName;
	}

	public String getPtName() {
		return ptName;
	}
}
