/*
 * Base of every SDK test. Before each test it clears the SDK's static singletons by reflection,
 * starts the local servers and points the SDK at them, then sets ANDROID_ID and writes the app's
 * meta-data; after each test it stops the servers. It also provides helpers that find views by
 * resource id name in an Activity or a Dialog, click them, and read the latest toast. Its wait
 * helpers idle the main looper so that posted work runs while a test waits.
 */
package com.jallatro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.brivalin.comm.XoSdk;
import com.ipaynow.wechatpay.plugin.api.WechatPayPlugin;
import com.jallatro.example.GameActivity;
import com.jallatro.pay.util.PubUtils;
import com.reyun.sdk.TrackingIO;
import com.tendcloud.tenddata.TalkingDataGA;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Starts the stand-in servers, gives the host's meta-data and clears the SDK's singletons. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Written as Settings.Secure.ANDROID_ID, so tests expect it wherever the SDK sends a device
     * id, as MAC, as imei, or as a key on the server.
     */
    protected static final String DEVICE = "a1b2c3d4e5f60718";
    protected StandInServer servers;
    protected Application app;

    @Before
    public void startServers() throws Exception {
        // reset runs first, so singletons left by an earlier test are gone before this test
        // creates new ones.
        reset();
        servers = new StandInServer();
        servers.start(0);
        servers.pointSdkHere();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        setMeta("test-app-key");
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    /**
     * A null appKey leaves the app key out of the meta-data. The app id 2001 is what PayConfigTest
     * expects as the "app" parameter.
     */
    protected void setMeta(String appKey) {
        Bundle meta = new Bundle();
        if (appKey != null) {
            meta.putString(PubUtils.META_APPKEY, appKey);
        }
        meta.putString(PubUtils.META_APPID, "2001");
        meta.putString(PubUtils.META_GAMEID, "101");
        // The package's meta-data is replaced in Robolectric's package manager, so reads of the
        // application meta-data see this bundle.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
    }

    /** The example's game Activity, which starts the SDK in debug mode. */
    protected GameActivity startGame() {
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /**
     * Idles the main looper every 20 ms for the given wall-clock time, then once more so that
     * tasks posted at the end also run.
     */
    protected static void idle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Idles the main looper until the condition holds (at most 10 s). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, () -> "");
    }

    /**
     * The condition is checked first, so nothing idles when it already holds. Otherwise the helper
     * idles and sleeps 20 ms until it holds, and after 10000 ms it throws with state's text
     * appended.
     */
    protected static void waitFor(Callable<Boolean> condition, Callable<String> state) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out " + state.call());
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(Object owner, String name) {
        Activity activity = owner instanceof Activity ? (Activity) owner : null;
        android.content.Context context = activity != null ? activity : ((android.app.Dialog) owner).getContext();
        int id = PubUtils.getIdentifier(context, name, "id");
        return (T) (activity != null ? activity.findViewById(id) : ((android.app.Dialog) owner).findViewById(id));
    }

    protected static String text(Object owner, String name) {
        return ((TextView) view(owner, name)).getText().toString();
    }

    /**
     * Idles the main looper once after the click so that posted work runs before the test checks
     * anything.
     */
    protected static void click(Object owner, String name) {
        ((View) view(owner, name)).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void reset() throws Exception {
        // The database helper is closed before its field is cleared.
        if (XoSdk.dbHelper != null) {
            XoSdk.dbHelper.close();
        }
        // Each listed static field is set to null; a field that does not exist throws
        // NoSuchFieldException and fails setup.
        clear("com.brivalin.comm.XoSdk", "instance", "mActivity", "xoTD", "dbHelper");
        clear("com.jallatro.pay.Payment", "instance", "weiXinInstance", "gwweiXinInstance", "wxType", "gwType");
        clear("com.jallatro.pay.weixin.IPayNowWeiXin", "instance");
        clear("com.jallatro.pay.gwweixin.ui.PayWXInit", "instance");
        clear("com.jallatro.sdk.login.LoginUtils", "instance", "sf", "_activity");
        clear("com.jallatro.sdk.login.LoginModel", "loginCallBack", "registCallBack");
        clear("com.jallatro.sdk.login.LoginActivity", "pop", "adapter", "listView");
        clear("com.hm.util.xo.JallatroPlatform", "instance");
        clear("com.jallatro.pay.util.CheckPayOrderId", "instance");
        clear("com.jallatro.pay.util.update.UpdateGame", "instance", "paysdf");
        clear("com.jallatro.pay.util.PubUtils", "progressDialog");
        // The paid switches and the recorded tracking events are reset as well.
        PayTask.setPaidForTest(false);
        WechatPayPlugin.setPaidForTest(false);
        TrackingIO.events.clear();
        TalkingDataGA.events.clear();
    }

    /**
     * Works only on static fields, because Field.set with a null target throws for an instance
     * field.
     */
    private static void clear(String className, String... fields) throws Exception {
        for (String name : fields) {
            Field field = Class.forName(className).getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
