package com.jallatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brivalin.comm.XoSdk;
import com.hm.util.xo.SignUtil;
import com.jallatro.example.GameActivity;
import com.jallatro.pay.Payment;
import com.reyun.sdk.TrackingIO;
import com.tendcloud.tenddata.TalkingDataGA;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/** J1 SDK start, J2 device report, J11 game events. */
public class StartAndReportsTest extends SdkTestBase {

    /**
     * setup() takes the Activity through create, start and resume, so the SDK gets a live, resumed
     * Activity.
     */
    private Activity plainActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void startKeepsTheKeyAndStartsPaymentAndConfigFetch() throws Exception {
        Activity activity = plainActivity();
        XoSdk sdk = XoSdk.getInstance(activity);
        // getInstance alone already sets SignUtil.SIGN and creates Payment.instance, before any
        // onSdkInit call.
        assertEquals("test-app-key", SignUtil.SIGN);
        assertNotNull(Payment.instance);
        // The config fetch is asynchronous, so the test waits until the config server has logged a
        // request before reading its gid.
        waitFor(() -> !servers.config.requests.isEmpty());
        assertEquals("101", servers.config.requests.get(0).get("gid"));

        // onSdkInit replaces the key. The flag maps inversely: true gives the debug toast and
        // testflag "0", and false gives "1".
        sdk.onSdkInit("passed-key", true);
        idle(100);
        assertEquals("passed-key", SignUtil.SIGN);
        assertEquals("提醒：当前SDK处于DeBug模式。", toast());
        assertEquals("0", sdk.get_testflag());
        sdk.onSdkInit("passed-key", false);
        idle(100);
        assertEquals("1", sdk.get_testflag());
    }

    @Test
    public void anEmptyKeyStartsNothing() throws Exception {
        Activity activity = plainActivity();
        // Before any start, onResume and a recharge event reach no analytics stub.
        XoSdk.onResume(activity);
        XoSdk.doRechargeEvent("o1", "alipay", "600", "diamond60");
        assertTrue(TalkingDataGA.events.isEmpty());
        setMeta(null);
        XoSdk.getInstance(activity).onSdkInit("", true);
        // With an empty key, the 300 ms idle leaves time for any asynchronous start to show; none
        // may create Payment, toast or ask for config.
        idle(300);
        assertNull(Payment.instance);
        assertNull(toast());
        assertTrue(servers.config.requests.isEmpty());
    }

    @Test
    public void deviceReportIsSignedWithTheKeyAndDelivered() throws Exception {
        XoSdk.getInstance(plainActivity());
        XoSdk.DeviceInit(app);
        waitFor(() -> servers.stats.received("deviceinit.do").size() == 1);
        JSONObject record = new JSONObject(servers.stats.received("deviceinit.do").get(0));
        assertEquals(DEVICE, record.getString("devicecode"));
        assertEquals(101, record.getInt("gameid"));
        // A TreeMap keeps the five fields in key order, which sign() needs to rebuild the same
        // link the SDK signed.
        Map<String, String> fields = new TreeMap<String, String>();
        for (String name : new String[] {"gameid", "devicecode", "models", "opersystem", "createDate"}) {
            fields.put(name, record.getString(name));
        }
        assertEquals(sign(fields, "test-app-key"), record.getString("sign"));
        // After delivery, the stored copy of the report is removed from the local database.
        waitFor(() -> XoSdk.dbHelper.query().isEmpty());
    }

    @Test
    public void aReportStaysStoredUntilThePlatformIsReached() throws Exception {
        Activity activity = plainActivity();
        XoSdk.getInstance(activity);
        int closedPort;
        // The socket is closed as soon as its free port is read, so nothing listens on that port
        // afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Sending HTTP through the closed port makes delivery fail, so the report must stay stored
        // with flag "5".
        System.setProperty("http.proxyPort", String.valueOf(closedPort));
        XoSdk.DeviceInit(app);
        idle(1000);
        assertEquals(1, XoSdk.dbHelper.query().size());
        assertEquals("5", XoSdk.dbHelper.query().get(0).getFlag());

        // Once the servers are reachable again, onResume makes the SDK resend the stored report,
        // after which it is deleted.
        servers.pointSdkHere();
        XoSdk.onResume(activity);
        waitFor(() -> XoSdk.dbHelper.query().isEmpty());
        assertEquals(1, servers.stats.received("deviceinit.do").size());
    }

    @Test
    public void roleAndRechargeEventsReachThePlatformAndTheAnalytics() throws Exception {
        GameActivity game = startGame();
        assertTrue(TalkingDataGA.events.contains("resume GameActivity"));
        game.silentLogin();
        // Only login.do is awaited; reading register.do right after relies on the register post
        // having arrived first.
        waitFor(() -> servers.stats.received("login.do").size() == 1);
        JSONObject register = new JSONObject(servers.stats.received("register.do").get(0));
        assertEquals(10001, register.getInt("accountid"));
        assertEquals("role-1", register.getString("roleid"));
        assertEquals(10, new JSONObject(servers.stats.received("login.do").get(0)).getInt("levelno"));
        assertTrue(TrackingIO.events.contains("register 10001"));
        assertTrue(TrackingIO.events.contains("login 10001"));
        assertTrue(TalkingDataGA.events.contains("accountName 10001 勇者"));

        // The amount "600" reaches TrackingIO as 6.0, so the SDK divides it by 100; recharge.do
        // also carries amt "6.0".
        XoSdk.doRechargeEvent("o1", "alipay", "600", "diamond60");
        assertTrue(TrackingIO.events.contains("paymentStart o1 alipay CNY 6.0"));
        XoSdk sdk = XoSdk.getInstance(game);
        sdk.set_param("o1", "600", "diamond60", "100%+钻石");
        sdk.set_payType("alipay");
        sdk.doRechargeSuccessEvent();
        waitFor(() -> servers.stats.received("recharge.do").size() == 1);
        JSONObject recharge = new JSONObject(servers.stats.received("recharge.do").get(0));
        Map<String, String> fields = new TreeMap<String, String>();
        // goodname arrives URL-encoded and is decoded here so sign() can encode it again. Every
        // other value is taken as sent.
        for (Iterator<String> names = recharge.keys(); names.hasNext(); ) {
            String name = names.next();
            fields.put(name, name.equals("goodname") ? URLDecoder.decode(recharge.getString(name), "UTF-8") : recharge.getString(name));
        }
        assertEquals("100%+钻石", fields.get("goodname"));
        // paraFilter drops sign and empty values before the signature is recomputed with the
        // current key.
        assertEquals(sign(new TreeMap<String, String>(SignUtil.paraFilter(fields)), SignUtil.SIGN), recharge.getString("sign"));
        assertEquals("6.0", recharge.getString("amt"));
        assertEquals("alipay", recharge.getString("recharge_type"));
        assertEquals("0", recharge.getString("testflag"));
        assertTrue(TalkingDataGA.events.contains("chargeSuccess o1"));

        // the TD register event is sent once; a role id in Chinese arrives whole
        sdk.setAccount("角色-2", "法师", "1");
        waitFor(() -> servers.stats.received("register.do").size() == 2);
        assertEquals("角色-2", new JSONObject(servers.stats.received("register.do").get(1)).getString("roleid"));
        // register.do received two posts, yet TrackingIO must hold only one register event.
        assertEquals(1, TrackingIO.events.stream().filter(e -> e.startsWith("register")).count());
    }

    @Test
    public void eventsWithoutAccountOrRoleAreRefused() throws Exception {
        XoSdk sdk = XoSdk.getInstance(plainActivity());
        // Both calls must be refused with a toast and send nothing to the stats server or
        // TrackingIO.
        sdk.onLogin("1", "1", "role-1");
        idle(100);
        assertEquals("onLogin 参数不对.", toast());
        sdk.setAccount("", "name", "1");
        idle(500);
        assertEquals("setAccount 参数不对.", toast());
        assertTrue(servers.stats.records.isEmpty());
        assertTrue(TrackingIO.events.isEmpty());
    }

    @Test
    public void signFiltersEmptyValuesAndSignKeysAndSortsTheLink() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("b", "2");
        map.put("a", "x y");
        map.put("empty", "");
        map.put("sign", "old");
        map.put("sign_type", "MD5");
        // Of the five entries, paraFilter removes the empty value, sign and sign_type, which
        // leaves a and b.
        Map<String, String> filtered = SignUtil.paraFilter(map);
        assertEquals(2, filtered.size());
        // The link is sorted by key and a space is encoded as "+", so "x y" becomes "x+y".
        assertEquals("a=x+y&b=2", SignUtil.createLinkString(filtered, true, true));
    }

    /**
     * Joins the entries in the map's iteration order as key=value with & and URL-encodes each
     * value as UTF-8. It then appends the key with no separator and takes the MD5.
     */
    private static String sign(Map<String, String> sorted, String key) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append("=").append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest((sb + key).getBytes("UTF-8"));
        // BigInteger drops leading zero bytes, so %032x pads the hex back to a full 32 characters.
        return String.format("%032x", new BigInteger(1, md5));
    }
}
