/*
 * Carries one register event. JallatroPlatform.postregister fills it, and fastjson serializes it
 * through the getters into the JSON posted with flag 1.
 */
package com.hm.util.xo;

public class JallatroRegister {
	private int gameid;//游戏代号
	/**
	 * postregister sets 1 here and signs the literal "1".
	 */
	private int connectionid;//连接号
	private int serverid;//区服号
	private int channel;//渠道
	/**
	 * Parsed from the caller's string, while the signature covers the unparsed text.
	 */
	private int accountid;//账号
	/**
	 * postregister calls PubUtils.getImei separately for the signed map and for this field.
	 */
	private String devicecode;//设备号
	private String models;//用户设备的制造商及型号
	private String opersystem;//用户操作系统版本
	private String ip;//用户ip地址
	/**
	 * MD5 hex over the map of the other fields as strings plus SignUtil.SIGN. It is set only after
	 * those values are fixed.
	 */
	private String sign;
	private String roleid;
	/**
	 * The same timestamp string goes into the signed map, so the two must stay equal for the sign
	 * to match.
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
