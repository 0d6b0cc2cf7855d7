/*
 * Carries one login event. JallatroPlatform.postlogin sets every field, the sign last, and
 * fastjson turns the getters into the JSON body posted with flag 2.
 */
package com.hm.util.xo;

public class JallatroLogin {
	
	private int gameid;
	/**
	 * postlogin sets 1 here and puts the literal "1" in the signed map, so the two agree.
	 */
	private int connectionid;
	private int serverid;
	private int channel;
	/**
	 * Parsed with PubUtils.parseInt from the caller's string, while the signature is computed over
	 * the unparsed string.
	 */
	private int accountid;
	private int levelno;
	private String devicecode;
	private String models;
	private String opersystem;
	private String ip;
	/**
	 * MD5 hex over the other fields as strings, followed by SignUtil.SIGN. Changing any field
	 * after it is set leaves the sign computed over the old values.
	 */
	private String sign;
	private String roleid;
	/**
	 * Timestamp from PubUtils.getNewCurrentTime. The same string is placed in the signed map, so
	 * the sent and signed times match.
	 */
	private String createDate;
	
	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getRoleid() {
		return roleid;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	public int getGameid() {
		return gameid;
	}

	public void setGameid(int gameid) {
		this.gameid = gameid;
	}

	public int getConnectionid() {
		return connectionid;
	}

	public void setConnectionid(int connectionid) {
		this.connectionid = connectionid;
	}

	public int getServerid() {
		return serverid;
	}

	public void setServerid(int serverid) {
		this.serverid = serverid;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public int getAccountid() {
		return accountid;
	}

	public void setAccountid(int accountid) {
		this.accountid = accountid;
	}

	public int getLevelno() {
		return levelno;
	}

	public void setLevelno(int levelno) {
		this.levelno = levelno;
	}

	public String getDevicecode() {
		return devicecode;
	}

	public void setDevicecode(String devicecode) {
		this.devicecode = devicecode;
	}

	public String getModels() {
		return models;
	}

	public void setModels(String models) {
		this.models = models;
	}

	public String getOpersystem() {
		return opersystem;
	}

	public void setOpersystem(String opersystem) {
		this.opersystem = opersystem;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

}
