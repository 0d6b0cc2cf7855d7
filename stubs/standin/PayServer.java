/*
 * Stand-in for the pay servers: checks orders (a paid order is refused), makes the Alipay order
 * string, signs the iPayNow pre-sign message and answers order queries. Every order is unpaid
 * until a test's own call to markPaid.
 */
package standin;

import com.hm.util.xo.JallatroPlatform;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PayServer extends StandInServer.Handler {
    /** What the order check answers for how to pay. */
    public String paytype = "xiaoaopay";
    public String payXotype = "nowH5";
    public String price = "";
    private final Set<String> paid = new HashSet<String>();
    /** Each request: its path and parameters, oldest first. */
    public final List<String> requests = new ArrayList<String>();

    /** For tests only: the order is paid. */
    public synchronized void markPaid(String orderId) {
        paid.add(orderId);
    }

    @Override
    synchronized String handle(String path, Map<String, String> params, String body) {
        requests.add(path + " " + params);
        if (path.endsWith("/checkPayOrder.do")) {
            if (paid.contains(params.get("orderid"))) {
                return "{\"status\":1,\"description\":\"订单已支付\"}";
            }
            return "{\"status\":0,\"paytype\":\"" + paytype + "\",\"payXotype\":\"" + payXotype + "\",\"price\":\""
                    + price + "\"}";
        } else if (path.endsWith("/hgalipayOrder.do")) {
            String order = "out_trade_no=" + params.get("outTradeNo") + "&total_amount=" + params.get("totalAmount")
                    + "&subject=" + params.get("body");
            return order + "&sign=" + JallatroPlatform.getMD5Str(order);
        } else if (path.endsWith("/hgIpaynowSignService.do")) {
            return "mhtSignType=MD5&mhtSignature=" + JallatroPlatform.getMD5Str(params.get("paydata"));
        } else if (path.endsWith("/hgh5pay.do")) {
            return "<html><body>" + params.get("mhtOrderName") + " " + params.get("mhtOrderAmt") + "</body></html>";
        } else if (path.endsWith("/checkOrder.do")) {
            return "{\"result\":" + (paid.contains(params.get("orderid")) ? 1 : -2) + "}";
        }
        return null;
    }
}
