/*
 * Stand-in for the iPayNow plugin's PreSignMessageUtil (not served by any registry): the order
 * fields, and the pre-sign message made of the set ones as key=value joined by &.
 */
package com.ipaynow.wechatpay.plugin.utils;

public class PreSignMessageUtil {
    public String appId;
    public String mhtOrderNo;
    public String mhtOrderName;
    public String mhtOrderType;
    public String mhtCurrencyType;
    public String mhtOrderAmt;
    public String mhtOrderDetail;
    public String mhtOrderTimeOut;
    public String mhtOrderStartTime;
    public String notifyUrl;
    public String mhtCharset;
    public String mhtReserved;
    public String payChannelType;

    public String generatePreSignMessage() {
        String[][] fields = {{"appId", appId}, {"mhtCharset", mhtCharset}, {"mhtCurrencyType", mhtCurrencyType},
                {"mhtOrderAmt", mhtOrderAmt}, {"mhtOrderDetail", mhtOrderDetail}, {"mhtOrderName", mhtOrderName},
                {"mhtOrderNo", mhtOrderNo}, {"mhtOrderStartTime", mhtOrderStartTime},
                {"mhtOrderTimeOut", mhtOrderTimeOut}, {"mhtOrderType", mhtOrderType}, {"mhtReserved", mhtReserved},
                {"notifyUrl", notifyUrl}, {"payChannelType", payChannelType}};
        StringBuilder sb = new StringBuilder();
        for (String[] field : fields) {
            if (field[1] != null && field[1].length() > 0) {
                sb.append(sb.length() > 0 ? "&" : "").append(field[0]).append("=").append(field[1]);
            }
        }
        return sb.toString();
    }
}
