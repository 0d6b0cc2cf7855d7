/*
 * Holds one device-initialization event. JallatroPlatform.postDeviceInit fills it, and fastjson
 * serializes it through these getters into the JSON body posted with flag 5.
 */
package com.hm.util.xo;

public class JallatroDeviceInit {
	private int gameid;
	private String devicecode;
	private String models;
	private String opersystem;
	/**
	 * MD5 hex that postDeviceInit computes over the other five fields plus SignUtil.SIGN. It is
	 * set last and is not part of what it signs.
	 */
	private String sign;
	private String createDate;
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public int getGameid() {
		return gameid;
	}
	public void setGameid(int gameid) {
		this.gameid = gameid;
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
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}

}
