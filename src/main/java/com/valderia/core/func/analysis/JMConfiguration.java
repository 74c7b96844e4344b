/*
 * Holds the settings for analytics upload: ids for the caller and the game, plus the host, time
 * URL, post URL and mask key. Instances come only from the static init factories. The fluent
 * setters then fill the remaining fields, and each returns the same object so that calls can be
 * chained, for example JMConfiguration.init(id).setPostUrl(url).setTimeUrl(url2).
 */
package com.valderia.core.func.analysis;

import com.IPublic;

public class JMConfiguration implements IPublic {

	private String host;
	private String timeUrl;
	private String postUrl;
	private String postMaskKey;
	
	private String cpid;
	private String gameid;
	private String puid;


	/**
	 * Private, so init is the only way to create an instance; every field other than cpid and
	 * gameid starts as null.
	 */
	private JMConfiguration(String cpid, String gameid) {
	
		this.cpid = cpid;
		this.gameid = gameid;		
	}

	public static JMConfiguration init(String cpid, String gameid) {
		return new JMConfiguration(cpid, gameid);
	}

	/**
	 * Leaves cpid null; setCPID can set it later.
	 */
	public static JMConfiguration init(String gameid) {
		return new JMConfiguration(null, gameid);
	}

	public String getHost() {
		return host;
	}

	public String getCpid() {
		return cpid;
	}

	public String getGameid() {
		return gameid;
	}

	public String getPuid() {
		return puid;
	}
	
	public String getPostUrl() {
		return postUrl;
	}

	public JMConfiguration setPostUrl(String postUrl) {
		this.postUrl = postUrl;
		return this;
	}
	
	public String getTimeUrl() {
		return timeUrl;
	}

	public JMConfiguration setTimeUrl(String timeUrl) {
		this.timeUrl = timeUrl;
		return this;
	}

	public String getPostMaskKey() {
		return postMaskKey;
	}

	public JMConfiguration setPostMaskKey(String postMaskKey) {
		this.postMaskKey = postMaskKey;
		return this;
	}

	public JMConfiguration setCPID(String cpid) {
		this.cpid = cpid;
		return this;
	}

	public JMConfiguration setGameID(String gameid) {
		this.gameid = gameid;
		return this;
	}

	public JMConfiguration setPUID(String puid) {
		this.puid = puid;
		return this;
	}

	public JMConfiguration setAnalyticsUploadHost(String host) {
		this.host = host;
		return this;
	}
}
