package com.velroren.tneb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

// The page's side is played by calling the bridge and onPageFinished; calls to the page are read back from the WebView.
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private RegisterActivity activity;
    private WebView webView;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        webView = activity.findViewById(R.id.register_view);
    }

    static void disconnect() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    static String dialogMessage() {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void pressOk() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String pageFinished() {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        return shadowOf(webView).getLastLoadedUrl();
    }

    private String click(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(webView).getLastLoadedUrl();
    }

    private boolean shows(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void startLoadsRegisterPageWithBridge() {
        assertEquals("https://www.tnebnet.org/awp/userRegister?execution=e1s1", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertSame(activity, shadowOf(webView).getJavascriptInterface("Android"));
        assertTrue(shows(R.id.mainView));
    }

    @Test
    public void noConnectionAlertClosesOnOk() {
        disconnect();
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals("Please check your connection.", dialogMessage());
        pressOk();
        assertTrue(activity.isFinishing());
    }
}
