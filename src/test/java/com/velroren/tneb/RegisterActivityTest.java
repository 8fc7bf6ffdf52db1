/*
 * Walks RegisterActivity through its registration flow under Robolectric. Each test clicks a
 * native control or feeds JSON to a public bridge method. It then checks the last javascript: URL
 * sent to the WebView, which screen section is visible, and the message of the latest dialog. A
 * new activity is built before each test, so each one starts on the main view with the register
 * page loaded. The static helpers are shared with RegisterMobileNumberTest.
 */
package com.velroren.tneb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import java.lang.reflect.Method;
import java.util.regex.Pattern;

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
        // setup runs the lifecycle through resume, so the initial page load, the bridge
        // registration and the connection check have already happened.
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        webView = activity.findViewById(R.id.register_view);
    }

    /**
     * Makes the shadow connectivity service report a disconnected Wi-Fi network, so
     * ConnectionDetector answers false; call it before building the activity, because the check
     * runs at startup.
     */
    static void disconnect() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    static String dialogMessage() {
        // Assumes a dialog has been shown; with none, getLatestAlertDialog returns null and this
        // call fails.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void pressOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Dialog button handlers are delivered through the main looper, so idling it runs the OK
        // listener before callers check isFinishing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // counts the decoded assets that the injection appends to the page
    static long appendedAssets(Activity activity) throws Exception {
        // injectJS is private, so it is found by its exact name on the runtime class and invoked
        // directly.
        Method injectJS = activity.getClass().getDeclaredMethod("injectJS");
        injectJS.setAccessible(true);
        injectJS.invoke(activity);
        // Counts snippets shaped like `x.innerHTML = window.atob('...');parent.appendChild(x);` in
        // the last loaded URL; the backreference requires that the same variable is decoded and
        // appended.
        return Pattern.compile("(\\w+)\\.innerHTML = window\\.atob\\('[^']*'\\);parent\\.appendChild\\(\\1\\);")
                .matcher(shadowOf((WebView) activity.findViewById(R.id.register_view)).getLastLoadedUrl()).results().count();
    }

    private String pageFinished() {
        // Acts as the page finishing its load and returns whatever the activity's client loaded in
        // response.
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
    public void startLoadsRegisterPageWithBridge() throws Exception {
        assertEquals("https://www.tnebnet.org/awp/userRegister?execution=e1s1", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertSame(activity, shadowOf(webView).getJavascriptInterface("Android"));
        assertTrue(shows(R.id.mainView));
        assertEquals(3, appendedAssets(activity));
    }

    @Test
    public void noConnectionAlertClosesOnOk() {
        disconnect();
        // Rebuilt because the activity from start() checked the connection while the network was
        // still up.
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals("Please check your connection.", dialogMessage());
        pressOk();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serviceTypesFillSpinnerThenButtonSendsChoice() {
        click(R.id.serviceSelectionBtn);
        assertEquals("Please wait while we get the service details", dialogMessage());
        // After the click, the next finished page triggers the request for service values.
        assertEquals("javascript:getServiceValues()", pageFinished());
        // The two keys of this map become the two spinner entries, in the same order.
        activity.setServiceValues("{\"Low Tension\":\"LT\",\"High Tension\":\"HT\"}");
        Spinner spinner = activity.findViewById(R.id.service);
        assertEquals(2, spinner.getCount());
        spinner.setSelection(1);
        // Index 1 is "High Tension", and its key is what goes to the page.
        assertEquals("javascript:setServiceValues1('High Tension')", click(R.id.serviceSelectionBtn));
        assertEquals("javascript:getRegionData()", pageFinished());
    }

    @Test
    public void regionRowSendsItsCodeThenNumberPageShows() {
        activity.showRegion("[{\"regionName\":\"Chennai North\",\"regionCode\":\"01\"},{\"regionName\":\"Madurai\",\"regionCode\":\"05\"}]");
        assertTrue(shows(R.id.selectRegion) && !shows(R.id.mainView));
        ListView regions = activity.findViewById(R.id.regionTable);
        assertEquals(2, regions.getAdapter().getCount());
        // With no view to reuse, the adapter inflates a new row for position 1, the Madurai entry.
        View row = regions.getAdapter().getView(1, null, regions);
        assertEquals("Madurai", ((TextView) row.findViewById(R.id.regionName)).getText().toString());
        row.findViewById(R.id.selectRegion).performClick();
        // The page receives the region code, not its name, and the code also becomes the title of
        // the number entry screen.
        assertEquals("javascript:selectRegion('05')", shadowOf(webView).getLastLoadedUrl());
        assertEquals("05", ((TextView) activity.findViewById(R.id.titleCustomerNumberEntry)).getText().toString());
        pageFinished();
        assertTrue(shows(R.id.customerNoEntry) && !shows(R.id.selectRegion));
    }

    @Test
    public void customerNumberIsCheckedThenErrorOrDetailsShow() {
        TextView number = activity.findViewById(R.id.consumerNumer);
        // The letter makes the number invalid, so a dialog appears instead of a call to the page.
        number.setText("12a");
        click(R.id.consumerNumberBtn);
        assertEquals("Please enter Customer Number", dialogMessage());
        number.setText("0110001234");
        assertEquals("javascript:submitCustomerNumber('0110001234')", click(R.id.consumerNumberBtn));
        assertEquals("javascript:checkErrorForCustomerNumber()", pageFinished());
        activity.showCustomerNumberErrorMessage("Consumer number not found");
        assertEquals("Consumer number not found", dialogMessage());
        activity.showCutomerDetails("{\"Name\":\"R. Kumar\",\"Address\":\"12 Anna Salai\"}");
        TableLayout table = activity.findViewById(R.id.customerDetailsTable);
        // Each JSON key becomes one row, in order, so Address is row 1 and its first cell holds
        // the key.
        assertEquals(2, table.getChildCount());
        assertEquals("Address", ((TextView) ((TableRow) table.getChildAt(1)).getChildAt(0)).getText().toString());
        assertTrue(shows(R.id.confirmDetailsLayout));
    }

    @Test
    public void confirmSendsAndClaimPageShows() {
        assertEquals("javascript:confirmCustomerDetails()", click(R.id.confirmDetails));
        assertEquals("javascript:checkClaimDetails()", pageFinished());
        activity.setClaimDetails("{\"title\":\"Register Claim\",\"note\":\"Password will be mailed\"}");
        assertTrue(shows(R.id.claimDetails) && !shows(R.id.customerNoEntry));
        assertEquals("Register Claim", ((TextView) activity.findViewById(R.id.claimTitle)).getText().toString());
        assertEquals("Password will be mailed", ((TextView) activity.findViewById(R.id.noteTxt)).getText().toString());
    }

    @Test
    public void claimNeedsNameAndEmailThenSuccessCloses() {
        ((TextView) activity.findViewById(R.id.consumerName)).setText("R. Kumar");
        // A name alone is rejected; both name and email are needed.
        click(R.id.registerClaimBtn);
        assertEquals("Name and Email Required", dialogMessage());
        ((TextView) activity.findViewById(R.id.consumerUserName)).setText("kumar@example.com");
        // Both values are written as a JSON object literal in the submitClaim call.
        assertEquals("javascript:submitClaim({\"name\":\"R. Kumar\",\"email\":\"kumar@example.com\"})", click(R.id.registerClaimBtn));
        activity.registerComplaintSuccess("Password sent to kumar@example.com");
        assertEquals("Password sent to kumar@example.com", dialogMessage());
        // The success dialog is the closing kind, so OK finishes the activity.
        pressOk();
        assertTrue(activity.isFinishing());
    }
}
