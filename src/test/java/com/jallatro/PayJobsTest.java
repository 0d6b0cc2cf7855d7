/*
 * Robolectric tests of XoSdk.reuqrstPaytype and of the channels its chooser dialog offers. They
 * cover the dialog's text and close prompt, a special price, refused requests, the guest refusal,
 * iPayNow WeChat, H5 WeChat through PayInterfaceActivity, and Alipay. Each payResult is stored in
 * results as "code msg orderId payType", and result(i) waits until entry i exists. PayTask and
 * WechatPayPlugin keep the last order string and a paid switch that tests set. The local servers
 * record the recharge, stats and account reports that tests wait on.
 */
package com.jallatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.brivalin.comm.XoCallBack;
import com.brivalin.comm.XoSdk;
import com.ipaynow.wechatpay.plugin.api.WechatPayPlugin;
import com.jallatro.example.GameActivity;
import com.jallatro.pay.gwweixin.ui.PayInterfaceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** J9 pay request and J10 pay channels. */
public class PayJobsTest extends SdkTestBase {
    private final List<String> results = new ArrayList<String>();
    /**
     * Created on first use by request(), or earlier by logIn(), and then reused for every later
     * request in the test.
     */
    private GameActivity game;

    private final XoCallBack callBack = new XoCallBack() {
        @Override
        public void payResult(int payNumber, int code, String msg, String orderId, String payType) {
            // A result line reads, for example, "0 支付成功 ORD11 alipay"; an empty order id leaves
            // two spaces in a row.
            results.add(code + " " + msg + " " + orderId + " " + payType);
        }
    };

    /**
     * Every request is for 600, which the chooser shows as 6.0, for the product "60钻石".
     */
    private void request(String orderId) throws Exception {
        if (game == null) {
            game = startGame();
        }
        XoSdk.getInstance(game).reuqrstPaytype(game, 600, "60钻石", orderId, "diamond60", callBack);
    }

    /** Asks to pay and waits for the chooser. */
    private Dialog chooser(String orderId) throws Exception {
        // The current dialog is remembered first so that a chooser left from an earlier request
        // cannot satisfy the wait; the second lambda adds the results and the dialog to the
        // timeout message.
        Dialog before = ShadowDialog.getLatestDialog();
        request(orderId);
        waitFor(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().getClass().getSimpleName().equals("PayChooseDialog"), () -> results + " " + ShadowDialog.getLatestDialog());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The timeout is rethrown with the results so far, so a missing entry shows what did arrive.
     */
    private String result(int index) throws Exception {
        try {
            waitFor(() -> results.size() > index);
        } catch (AssertionError e) {
            throw new AssertionError("results so far: " + results);
        }
        return results.get(index);
    }

    @Test
    public void chooserShowsNameAndPriceAndCloseAsksFirst() throws Exception {
        // A GameActivity is built and destroyed first; the assertSame checks that the chooser
        // still uses the game made by request().
        Robolectric.buildActivity(GameActivity.class).setup().pause().stop().destroy();
        Dialog chooser = chooser("ORD1");
        assertSame(game, ((ContextWrapper) chooser.getContext()).getBaseContext());
        assertEquals("商品名称：60钻石", text(chooser, "productN"));
        assertEquals("商品金额：6.0 元", text(chooser, "productP"));
        // Close asks for confirmation first: cancel keeps the chooser and reports nothing.
        click(chooser, "xo_buy_close");
        click(ShadowDialog.getLatestDialog(), "cancel_Btn");
        assertTrue(chooser.isShowing());
        assertTrue(results.isEmpty());
        // ok reports code -2 with an empty order id and type xo, and closes the chooser.
        click(chooser, "xo_buy_close");
        click(ShadowDialog.getLatestDialog(), "ok_Btn");
        assertEquals("-2 取消支付  xo", result(0));
        assertFalse(chooser.isShowing());
    }

    @Test
    public void specialPriceIsChargedAndShownBesideTheOriginal() throws Exception {
        // Landscape qualifiers make the chooser lay out its buttons horizontally, as checked
        // below.
        RuntimeEnvironment.setQualifiers("+land");
        // A server price of 300 replaces 600 both in the red price text, which also shows the
        // original, and in the charge.
        servers.pay.price = "300";
        Dialog chooser = chooser("ORD2");
        assertEquals("商品金额：限价3.0 元(原价6.0元)", text(chooser, "productP"));
        assertEquals(Color.RED, ((TextView) view(chooser, "productP")).getCurrentTextColor());
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) view(chooser, "weixin_button").getParent()).getOrientation());
        click(chooser, "alipay_button");
        assertEquals("2 支付结果确认中 ORD2 alipay", result(0));
        // The Alipay order string carries the order id with ZZ appended and a total_amount of
        // 300.0.
        assertTrue(PayTask.lastOrderInfo.startsWith("out_trade_no=ORD2ZZ&total_amount=300.0"));
    }

    @Test
    public void refusedRequestsGiveTheirMessages() throws Exception {
        // Two immediate requests for the same order: the second is refused through the callback,
        // which makes it results.get(0).
        request("ORD3");
        request("ORD3");
        assertEquals("2 操作太频繁。 ORD3 alipay", results.get(0));
        servers.pay.markPaid("PAID");
        // The cases are an order id already marked paid, an empty id and a 96-character id.
        // result(results.size()) waits for the next new entry.
        String[][] cases = {{"PAID", "2 订单创建失败，请重新支付。 PAID alipay"}, {"", "2 订单号异常  pay"},
                {"X".repeat(96), "2 订单号异常 " + "X".repeat(96) + " pay"}};
        for (String[] c : cases) {
            // Requests are spaced 1.5 s apart so that the too-quick refusal cannot hide a case.
            Thread.sleep(1500);
            request(c[0]);
            assertEquals(c[1], result(results.size()));
        }
        Thread.sleep(1500);
        // A null active network gives the network-failure line for the next request.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        request("ORD4");
        assertEquals("2 网络连接失败，请检查网络后重新支付。 ORD4 alipay", result(results.size()));
    }

    /** The game logs in by device, as the example does. */
    private void logIn() throws Exception {
        // Login counts as done once the stats server has one login.do report.
        game = startGame();
        game.silentLogin();
        waitFor(() -> servers.stats.received("login.do").size() == 1);
    }

    @Test
    public void aGuestIsRefusedWhenTheServerSaysOpenGuest() throws Exception {
        logIn();
        // With paytype "openGuest", the device login above gets a prompt, whose ts_ok_Btn reports
        // the refusal.
        servers.pay.paytype = "openGuest";
        request("ORD5");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        click(ShadowDialog.getLatestDialog(), "ts_ok_Btn");
        assertEquals("2 游客登录，无法支付。 ORD5 alipay", result(0));
    }

    @Test
    public void iPayNowAnswersComeBackThroughOnActivityResult() throws Exception {
        logIn();
        // The time is taken before the chooser opens, so mhtOrderStartTime, in yyyyMMddHHmmss
        // form, must compare at or after it.
        Thread.sleep(1000);
        String now = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
        click(chooser("ORD6"), "weixin_button");
        assertEquals("1 支付取消 ORD6 weixin", result(0));
        // The plugin's last pay string holds the order number, the amount 600, the id with ZZ, and
        // a signature.
        Matcher start = Pattern.compile("mhtOrderStartTime=(\\d+)").matcher(WechatPayPlugin.lastPayString);
        assertTrue(start.find() && start.group(1).compareTo(now) >= 0);
        assertTrue(WechatPayPlugin.lastPayString.contains("mhtOrderNo=ORD6&"));
        assertTrue(WechatPayPlugin.lastPayString.contains("mhtOrderAmt=600&"));
        assertTrue(WechatPayPlugin.lastPayString.contains("mhtReserved=ORD6ZZ&"));
        assertTrue(WechatPayPlugin.lastPayString.contains("&mhtSignature="));

        // With the plugin reporting paid, two choosers are clicked back to back: ORD7 succeeds and
        // the other order gets code 3.
        WechatPayPlugin.setPaidForTest(true);
        Thread.sleep(1500);
        Dialog first = chooser("ORD7");
        Thread.sleep(1500);
        Dialog second = chooser("ORD8");
        click(first, "weixin_button");
        click(second, "weixin_button");
        result(2);
        assertTrue(results.contains("0 支付成功 ORD7 weixin"));
        assertTrue(results.stream().anyMatch(r -> r.startsWith("3 计费失败,时间间隔小于1秒！")));
        // After the success the SDK keeps weixin as its pay type, and one recharge.do report and
        // one paySuccess account request arrive.
        assertEquals("weixin", XoSdk.getInstance(game).get_payType());
        waitFor(() -> servers.stats.received("recharge.do").size() == 1);
        waitFor(() -> servers.account.requests.stream().anyMatch(p -> "paySuccess".equals(p.get("type"))));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void h5PaymentIsQueriedOnReturn() throws Exception {
        // With payXotype "hggweixin", weixin_button starts PayInterfaceActivity for a result, and
        // it loads an H5 page.
        servers.pay.payXotype = "hggweixin";
        for (String order : new String[] {"ORD9", "ORD10"}) {
            click(chooser(order), "weixin_button");
            waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
            Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
            ActivityController<PayInterfaceActivity> page = Robolectric.buildActivity(PayInterfaceActivity.class, intent).setup();
            WebView web = (WebView) ((android.view.ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
            // The loaded URL is hgh5pay.do with the amount 600.0 and the product name
            // percent-encoded in UTF-8.
            assertTrue(shadowOf(web).getLastLoadedUrl().contains("/hgh5pay.do?mhtOrderAmt=600.0&mhtOrderName=60%E9%92%BB%E7%9F%B3&mhtOrderNo=" + order));
            // Only ORD10 is marked paid before pause and resume return to the page, which then
            // finishes on its own.
            if (order.equals("ORD10")) {
                servers.pay.markPaid(order);
            }
            page.pause().resume();
            Thread.sleep(3000);
            waitFor(page.get()::isFinishing);
            Thread.sleep(1500);
        }
        // The unpaid order gives code 2 and the paid one code 0, both with type gweixin.
        assertEquals("2 支付未完成 ORD9 gweixin", result(0));
        assertEquals("0 支付成功 ORD10 gweixin", result(1));
    }

    @Test
    public void alipayPaidAnswerReportsTheRecharge() throws Exception {
        logIn();
        // With PayTask paid, the success line is followed by one recharge.do report whose JSON
        // holds the order id.
        PayTask.setPaidForTest(true);
        click(chooser("ORD11"), "alipay_button");
        assertEquals("0 支付成功 ORD11 alipay", result(0));
        waitFor(() -> servers.stats.received("recharge.do").size() == 1);
        assertTrue(servers.stats.received("recharge.do").get(0).contains("\"orderid\":\"ORD11\""));
    }
}
