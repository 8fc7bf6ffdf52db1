/*
 * Tests RegisterMobileNumber under Robolectric: the URL it loads by default or from stored
 * settings, the script it runs when the page finishes, the hand-off to an external browser and the
 * no-connection path. It reuses RegisterActivityTest's static helpers for the connectivity shadow,
 * the dialog message, the OK press and the count of injected assets.
 */
package com.velroren.tneb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegisterMobileNumberTest {

    private RegisterMobileNumber start() {
        return Robolectric.buildActivity(RegisterMobileNumber.class).setup().get();
    }

    @Test
    public void defaultPageLoadsAndFinishedPageHidesPortalChrome() throws Exception {
        RegisterMobileNumber activity = start();
        WebView webView = activity.findViewById(R.id.register_view);
        assertEquals("http://tneb.tnebnet.org:8087/mobilenoentry/", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        // A finished page makes the activity call hideElements on the page.
        assertEquals("javascript:hideElements()", shadowOf(webView).getLastLoadedUrl());
        assertEquals(3, RegisterActivityTest.appendedAssets(activity));
    }

    @Test
    public void settingsUrlLoadsAndRegisterDirectlyOpensItInBrowser() {
        String url = "http://localhost:8087/mobilenoentry/";
        // Stored before start() because the activity reads appSettings at creation; commit writes
        // synchronously, so the value is already there.
        RuntimeEnvironment.getApplication().getSharedPreferences("share_preference", Context.MODE_PRIVATE)
                .edit().putString("appSettings", "{\"mobileRegisterURL\":\"" + url + "\"}").commit();
        RegisterMobileNumber activity = start();
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.register_view)).getLastLoadedUrl());
        activity.findViewById(R.id.registerDirectlyBtn).performClick();
        // The button starts a VIEW intent for the configured URL and then finishes the activity.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noConnectionAlertClosesOnOk() {
        // Must run before start(), because the connection check happens during startup.
        RegisterActivityTest.disconnect();
        RegisterMobileNumber activity = start();
        assertEquals("Please check your connection.", RegisterActivityTest.dialogMessage());
        RegisterActivityTest.pressOk();
        assertTrue(activity.isFinishing());
    }
}
