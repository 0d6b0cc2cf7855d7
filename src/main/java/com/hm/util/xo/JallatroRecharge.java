/*
 * Carries one recharge event. JallatroPlatform.postRecharge fills it, and fastjson serializes it
 * through the getters into the JSON posted with flag 3.
 */
package com.hm.util.xo;

public class JallatroRecharge {
	
	private int gameid;//游戏代号
	/**
	 * Set to 1 by postRecharge, which signs the same value as text.
	 */
	private int connectionid;//连接号
	private int serverid;//区服号
	private int channel;//渠道
	private int accountid;//账号
	/**
	 * Kept as the caller's string in both the JSON and the signed map, unlike gold, which is
	 * parsed to an int.
	 */
	private String amt;//金额
	private int gold;//游戏币充值数额
	private String goodid;//充值点
	/**
	 * Holds the URL-encoded form of the name, while the sign was computed over the decoded one.
	 */
	private String goodname;//充值点名称
	private int levelno;//充值时的角色等级
	private String orderid;     // 订单号
	/**
	 * MD5 hex that postRecharge sets last, over every other field plus SignUtil.SIGN. It is not
	 * part of what it signs.
	 */
	private String sign;
	/**
	 * Passed through unchanged as the caller's string in both the JSON and the signed map.
	 */
	private String testflag;
	private String roleid;
	/**
	 * recharge_type and platformid are serialized under these exact names, taken from their
	 * underscore-style getters.
	 */
	private String recharge_type;
	private String platformid;
	/**
	 * Timestamp string from PubUtils.getNewCurrentTime, read once so that the JSON and the
	 * signature agree.
	 */
	private String createDate;
	

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getRecharge_type() {
		return recharge_type;
	}

	public void setRecharge_type(String recharge_type) {
		this.recharge_type = recharge_type;
	}

	public String getPlatformid() {
		return platformid;
	}

	public void setPlatformid(String platformid) {
		this.platformid = platformid;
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

	public String getAmt() {
		return amt;
	}

	public void setAmt(String amt) {
		this.amt = amt;
	}

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public String getGoodid() {
		return goodid;
	}

	public void setGoodid(String goodid) {
		this.goodid = goodid;
	}

	public String getGoodname() {
		return goodname;
	}

	public void setGoodname(String goodname) {
		this.goodname = goodname;
	}

	public int getLevelno() {
		return levelno;
	}

	public void setLevelno(int levelno) {
		this.levelno = levelno;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getTestflag() {
		return testflag;
	}

	public void setTestflag(String testflag) {
		this.testflag = testflag;
	}
}
