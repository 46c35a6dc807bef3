/*
 * Checks where each home-screen control leads. Four controls start the app's own screens, and the
 * more-apps control opens a store link. The ad image opens the link from the first entry of the
 * stubbed ad list once that list has loaded. With no active network, the ad image falls back to
 * the app's own store page.
 */
package com.belrotor.gifmaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.belrotor.gifmaker.activity.CameraActivity;
import com.belrotor.gifmaker.activity.GifListActivity;
import com.belrotor.gifmaker.activity.MainActivity;
import com.belrotor.gifmaker.activity.MyImagesActivity;
import com.belrotor.gifmaker.activity.MyVideo;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Job 1: the home screen's controls lead on; the promoted app opens the ad server's link. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Clicks the view and pops the next intent the activity started, or null if it started none.
     */
    private static Intent click(Activity home, int id) {
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void controlsLeadOn() throws Exception {
        TestHost.install();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(CameraActivity.class.getName(), click(home, R.id.recordVideo).getComponent().getClassName());
        assertEquals(MyVideo.class.getName(), click(home, R.id.selectVideo).getComponent().getClassName());
        assertEquals(MyImagesActivity.class.getName(), click(home, R.id.inputimage).getComponent().getClassName());
        assertEquals(GifListActivity.class.getName(), click(home, R.id.gifList).getComponent().getClassName());
        Intent store = click(home, R.id.moreApp);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("play.google.com", store.getData().getHost());

        // The expected link is the ExtraPeram field of the first object in stubs/ads.json, so the
        // check follows the stub data.
        String adLink = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/ads.json"))))
                .getJSONObject(0).getString("ExtraPeram");
        Intent[] ad = new Intent[1];
        // The ad list may not be loaded at the first click, so the click is repeated until it
        // starts an activity. The one-slot array lets the lambda hand that intent out.
        TestHost.waitFor("the ad list", () -> (ad[0] = click(home, R.id.adsAppImageview)) != null);
        assertEquals(Intent.ACTION_VIEW, ad[0].getAction());
        assertEquals(adLink, ad[0].getDataString());
    }

    @Test
    public void offlineAdOpensBuiltInLink() {
        shadowOf(TestHost.install().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("https://play.google.com/store/apps/details?id=com.belrotor.gifmaker",
                click(home, R.id.adsAppImageview).getDataString());
    }
}
