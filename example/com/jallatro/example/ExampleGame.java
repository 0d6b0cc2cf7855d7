/*
 * Drives GameActivity under Robolectric through a silent login, the login screen and a pay
 * request, and prints what the SDK opened and showed. Before the Activity is built, it starts the
 * servers, calls pointSdkHere, and writes the app key, app id, game id and an Android id where
 * PubUtils reads them back through the package manager and secure settings. After each step the
 * test calls idle, so that queued main-thread work and answers posted from other threads run
 * before the next step looks at the result.
 */
package com.jallatro.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import com.jallatro.pay.util.PubUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * Runs GameActivity as a device would (under Robolectric), against the stand-in servers:
 * mvn -q test -Dtest=ExampleGame -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void run() throws Exception {
        StandInServer servers = new StandInServer();
        servers.start(0);
        servers.pointSdkHere();
        // the ids and key that the game's manifest meta-data gives
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString(PubUtils.META_APPKEY, GameActivity.APP_KEY);
        meta.putString(PubUtils.META_APPID, "2001");
        meta.putString(PubUtils.META_GAMEID, "101");
        // The meta-data goes on the shadow package info because PubUtils.getMetaData reads it
        // through getApplicationInfo with GET_META_DATA; without it, getAppKey, getAppID and
        // getGameID would each return "".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        // PubUtils.getImei falls back to this Android id when the telephony device id is empty or
        // not allowed.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");

        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        game.silentLogin();
        idle(3000);

        game.showLogin();
        idle(500);
        Intent opened = shadowOf(game).getNextStartedActivity();
        System.out.println("sdk: opened " + opened.getComponent().getShortClassName());

        Thread.sleep(1600);
        game.pay("EX" + System.currentTimeMillis());
        idle(3000);
        // The pay chooser is taken as the latest dialog shown, and its productN and productP views
        // are found by name through getIdentifier.
        Dialog chooser = ShadowDialog.getLatestDialog();
        TextView name = chooser.findViewById(PubUtils.getIdentifier(game, "productN", "id"));
        TextView price = chooser.findViewById(PubUtils.getIdentifier(game, "productP", "id"));
        System.out.println("sdk: pay chooser shows " + name.getText() + " / " + price.getText());
        System.out.println("stats platform received: " + servers.stats.received(".do").size() + " records");
        servers.stop();
    }

    /**
     * Runs the main looper again and again for about millis of wall time, with 50 ms sleeps
     * between passes, so work posted from other threads (such as PubUtils.closeProgressDialog's
     * dismissal) gets picked up; idle(3000) makes about 60 passes.
     */
    private static void idle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
