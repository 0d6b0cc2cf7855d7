/*
 * Holds the account, role, server, pay type and test flag, each set on its own, and the order id,
 * amount, good id and good name, which are set together by set_param; each getter returns what was
 * last set. Every field starts as "", except testflag, which starts as "1".
 */
package com.brivalin.comm;

/**
 * The account and order values that XoSdk keeps between a login, a pay request and its report.
 */
public class XoPayParam
{
    private String accountid = "";
    private String roleid = "";
    private String serverid = "";
    private String payType = "";
    private String testflag = "1";
    private String orderid = "";
    private String amt = "";
    private String goodid = "";
    private String goodname = "";

    /**
     * The four order values can only change together here; a second call replaces all four, and
     * nulls are stored as given.
     */
    public void set_param(String orderid, String amt, String goodid, String goodname)
    {
        this.orderid = orderid;
        this.amt = amt;
        this.goodid = goodid;
        this.goodname = goodname;
    }

    public String get_accountid() { return accountid; }
    public void set_accountid(String accountid) { this.accountid = accountid; }
    public String get_roleid() { return roleid; }
    public void set_roleid(String roleid) { this.roleid = roleid; }
    public String get_serverid() { return serverid; }
    public void set_serverid(String serverid) { this.serverid = serverid; }
    public String get_payType() { return payType; }
    public void set_payType(String payType) { this.payType = payType; }
    public String get_testflag() { return testflag; }
    public void set_testflag(String testflag) { this.testflag = testflag; }
    public String get_orderid() { return orderid; }
    public String get_amt() { return amt; }
    public String get_goodid() { return goodid; }
    public String get_goodname() { return goodname; }
}
