/*
 * Robolectric tests of the pay configuration that the SDK fetches when it starts. They check the
 * request parameters and the flags UpdateGame keeps both in static fields and in the "paysdf"
 * preferences. They also check the update offer, the queued APK download with its install prompt,
 * and the status polling started by RechargeTypePay. Each test builds a plain Activity and lets
 * XoSdk.getInstance start the fetch. It then waits on the config server's recorded requests or on
 * UpdateGame's static fields.
 */
package com.jallatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.brivalin.comm.XoSdk;
import com.jallatro.pay.util.RechargeTypePay;
import com.jallatro.pay.util.update.UpdateGame;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** J12 pay config and app update. */
public class PayConfigTest extends SdkTestBase {

    /**
     * A bare Activity is enough: getInstance alone starts the config request that the tests wait
     * for.
     */
    private Activity startSdk() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XoSdk.getInstance(activity);
        return activity;
    }

    /**
     * The same config address that the tests send again by hand through sendUrl, with version 1.
     */
    private String configUrl() {
        return servers.host() + "/pay/changeRecharge?version=1";
    }

    @Test
    public void configAnswerSetsAndStoresTheFlagsWhichAreUsedOffline() throws Exception {
        // The flags are set on the server before startup so the first answer carries them; the
        // expected string "0|2|1|4" has 0, 2 and 4 in its first, second and fourth places.
        servers.config.chinaMobile = 0;
        servers.config.unicom = 2;
        servers.config.otherChargeType = 4;
        Activity activity = startSdk();
        waitFor(() -> UpdateGame.unicom == 2);
        Map<String, String> sent = servers.config.requests.get(0);
        assertEquals(app.getPackageName(), sent.get("pname"));
        assertEquals("2001", sent.get("app"));
        assertEquals(DEVICE, sent.get("imei"));
        assertEquals("0|2|1|4", UpdateGame.getPayCharge());
        SharedPreferences stored = activity.getSharedPreferences("paysdf", Context.MODE_PRIVATE);
        assertEquals(4, stored.getInt("otherCharge", -1));

        // With no active network, sendUrl sends nothing more, yet unicom comes back to 2 from the
        // stored preferences, and the request count stays at one.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        UpdateGame.unicom = -1;
        UpdateGame.instance.sendUrl(configUrl());
        assertEquals(2, UpdateGame.unicom);
        assertEquals(1, servers.config.requests.size());
    }

    @Test
    public void anAnswerWithAnUpdateReachesTheGame() throws Exception {
        startSdk();
        waitFor(() -> !servers.config.requests.isEmpty());
        List<String> offers = new ArrayList<String>();
        // The listener records each offer; a resend while the server keeps its default version
        // offers nothing.
        UpdateGame.instance.setShowUpgrade((up, url, type, title, items, name) -> offers.add(up + " " + url + " " + title + " " + name));
        UpdateGame.instance.sendUrl(configUrl());
        assertTrue(offers.isEmpty());
        // A latestVersion of 5, above the version=1 in the address, makes the next answer offer
        // the update, with a name that matches the last segment of the download URL.
        servers.config.latestVersion = 5;
        UpdateGame.instance.sendUrl(configUrl());
        assertEquals(List.of("true http://download.example/game-latest.apk 新版本 game-latest.apk"), offers);
    }

    @Test
    public void downloadIsQueuedAndItsCompletionOffersTheInstall() throws Exception {
        Activity activity = startSdk();
        waitFor(() -> UpdateGame.instance != null);
        // The queued download's id is stored under "refernece" in the "downloadcomplete"
        // preferences, which is how the test finds the request.
        UpdateGame.instance.updateDownLoad("http://download.example/game-latest.apk", "新版本", "game");
        SharedPreferences prefs = app.getSharedPreferences("downloadcomplete", 0);
        waitFor(() -> prefs.contains("refernece"));
        long id = prefs.getLong("refernece", -1);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
        assertEquals("game", request.getTitle());
        assertEquals("application/vnd.android.package-archive", request.getMimeType());
        // The shadow request is marked as successful before the completion broadcasts are sent.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);

        // A completion for another id, id + 1, starts nothing.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        idle(100);
        assertNull(shadowOf(app).getNextStartedActivity());
        // The matching id starts an ACTION_VIEW with the APK MIME type.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle(100);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void statusPollingAppliesTheFlagsAndStopsOnStatusOne() throws Exception {
        // After startup, the server's time of 1 shows up as UpdateGame.delay == 1.
        servers.config.time = 1;
        Activity activity = startSdk();
        waitFor(() -> UpdateGame.delay == 1);
        servers.config.telicom = 7;
        // Each polling answer carries telicom = 7, which ends up in both the static field and the
        // preferences.
        RechargeTypePay.getInstance().queryRechargeTypeStatus(activity, 1, "600", 0, "ORD", null);
        waitFor(() -> servers.config.requests.size() >= 3);
        assertEquals(7, UpdateGame.telicom);
        assertEquals(7, activity.getSharedPreferences("paysdf", Context.MODE_PRIVATE).getInt("telicom", -1));
        // Once confirmStatus is 1, the requests still grow within the next 1.5 s but not at all in
        // the 2 s after that, so the polling has stopped.
        servers.config.confirmStatus = 1;
        int before = servers.config.requests.size();
        Thread.sleep(1500);
        int stopped = servers.config.requests.size();
        assertTrue(stopped > before);
        Thread.sleep(2000);
        assertEquals(stopped, servers.config.requests.size());
    }
}
