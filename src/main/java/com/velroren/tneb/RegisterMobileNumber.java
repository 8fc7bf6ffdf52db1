/*
 * Opens the mobile number registration page in a WebView, with a button that hands the same
 * address to an external browser and closes the activity. The address starts as a field default
 * and is replaced by mobileRegisterURL from the appSettings JSON in shared preferences when
 * present. After each page load it injects bundled CSS, jQuery and register_mobile_number.js, then
 * calls hideElements on the page. A progress bar covers each load from start to finish.
 */
package com.velroren.tneb;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterMobileNumber extends AppCompatActivity{

    private String[] arraySpinner;
    RelativeLayout mainPage, regionPage, customerNoEntry;
    boolean loaderShowing = false;
    ProgressBar ringProgressDialog;
    private Button serviceSelectionBtn, registerDirectlyBtn;
    private TableLayout regionTable,customerDetailsTable;
    private EditText consumerNo;
    private Button submitCustomerNoBtn, confirmDetails;
    LinearLayout confirmDetailsLayout;
    RelativeLayout claimDetails;
    private JSONObject serviceTypeData;
    private Button registerClaimBtn;
    SharedPreferences pref;
    SharedPreferences.Editor prefs;
    TextView claimTitle, alreadyRegisterUser,noteTxt,titleCustomerNumberEntry;
    EditText consumerName,consumerUserName;
    Spinner serviceSelect;
    RelativeLayout topItem,rootElement;

    /**
     * Default address; onCreate may replace it from settings before either the WebView or the
     * browser button uses it.
     */
    String url = "http://tneb.tnebnet.org:8087/mobilenoentry/";

    // manager class
    AlertDialogManager alert;
    ConnectionDetector cd;
    AlertDialog.Builder builderSingle;

    private int currentPage = 0;

    private WebView mWebview;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_mobile_number_activity);

        pref = getSharedPreferences("share_preference", MODE_PRIVATE);
        prefs = getSharedPreferences("share_preference", MODE_PRIVATE).edit();

        rootElement = (RelativeLayout) findViewById(R.id.rootElement);
        registerDirectlyBtn = (Button) findViewById(R.id.registerDirectlyBtn);



        try {
            // The "{}" default makes a missing setting parse to an empty object and keep the
            // default; malformed settings are caught and also leave the default.
            String storedPref = pref.getString("appSettings", "{}");
            JSONObject appSettings = new JSONObject(storedPref);
            if(appSettings.has("mobileRegisterURL")){
                url = appSettings.getString("mobileRegisterURL");
            }
        }
        catch (JSONException e) {
            System.out.print(e);
        }

        // The external browser button is wired before the connection check, so it still works when
        // the method returns early offline.
        registerDirectlyBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Any app that handles ACTION_VIEW for the address can open it; the activity then
                // finishes.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
                finish();
            }
        });

        ringProgressDialog = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        // This loader is 100x100, centred over the root layout and hidden until a page load
        // starts.
        RelativeLayout.LayoutParams mRlp = new RelativeLayout.LayoutParams(100, 100);
        mRlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootElement.addView(ringProgressDialog, mRlp);
        ringProgressDialog.setVisibility(View.GONE);


        cd = new ConnectionDetector(getApplicationContext());
        alert = new AlertDialogManager(this);

        if (!cd.isConnectingToInternet()) {
            // Internet Connection is not present
            alert.showAlertDialogClose(RegisterMobileNumber.this, "Error", "Please check your connection.", false);
            // Without a connection the WebView is never configured or loaded.
            return;
        }


        mWebview = (WebView) findViewById(R.id.register_view);
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setSaveFormData(true);
        mWebview.loadUrl(url);
        // Exposes the activity to page scripts as window.Android; only methods annotated with
        // @JavascriptInterface would be callable.
        mWebview.addJavascriptInterface(this,"Android");

        mWebview.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                System.out.println("-------------------------onPageFinished-------------"+currentPage);
                // Each finished load hides the loader and resets loaderShowing, so the next
                // onPageStarted shows it again.
                ringProgressDialog.setVisibility(View.GONE);
                loaderShowing = false;
                injectJS();
                super.onPageFinished(view, url);
                // hideElements is queued after injectJS, so it runs once the injected script has
                // defined it.
                mWebview.loadUrl("javascript:hideElements()");
            }
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Repeated starts before a finish, for example on redirects, do not re-show the
                // loader.
                if(!loaderShowing) {
                    ringProgressDialog.setVisibility(View.VISIBLE);
                }
                System.out.println("-------------------------onPageStarted-------------");
                loaderShowing = true;
            }
        });
    }

    private void injectJS() {
        // Reads each asset whole, Base64-encodes it and has the page decode it with window.atob.
        try {
            //CSS
            InputStream inputCSS = getAssets().open("register.css");
            int sizeCSS = inputCSS.available();
            byte[] bufferCSS = new byte[sizeCSS];
            inputCSS.read(bufferCSS);
            inputCSS.close();
            // NO_WRAP keeps the text on one line inside a single-quoted JavaScript string.
            String encodedCSS = Base64.encodeToString(bufferCSS, Base64.NO_WRAP);

            //JS
            InputStream inputJS = getAssets().open("register_mobile_number.js");
            int sizeJS = inputJS.available();
            byte[] bufferJS = new byte[sizeJS];
            inputJS.read(bufferJS);
            inputJS.close();
            String encodedJs = Base64.encodeToString(bufferJS, Base64.NO_WRAP);

            InputStream inputJquery = getAssets().open("jquery.js");
            int sizeJquery = inputJquery.available();
            byte[] bufferJquery = new byte[sizeJquery];
            inputJquery.read(bufferJquery);
            inputJquery.close();
            String jqueryJS = Base64.encodeToString(bufferJquery, Base64.NO_WRAP);

            // A self-invoking function keeps the repeated var declarations local. It appends the
            // style and viewport meta to head, then jQuery before the page script so the script
            // can use it.
            mWebview.loadUrl("javascript:(function() {"+
                    "var parent = document.getElementsByTagName('head').item(0);"+
                    "var style = document.createElement('style');"+
                    "style.type = 'text/css';"+
                    // Tell the browser to BASE64-decode the string into your script !!!
                    "style.innerHTML = window.atob('" + encodedCSS + "');" +
                    "parent.appendChild(style);" +
                    "var parent = document.getElementsByTagName('head').item(0);"+
                    "var script = document.createElement('meta');"+
                    "script.name = 'viewport';"+
                    "script.content = 'user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1, width=device-width, height=device-height';" +
                    "parent.appendChild(script);" +
                    "var parent = document.getElementsByTagName('body').item(0);"+
                    "var script = document.createElement('script');"+
                    "script.type = 'text/javascript';"+
                    "script.innerHTML = window.atob('" + jqueryJS + "');" +
                    "parent.appendChild(script);" +
                    "var parent = document.getElementsByTagName('body').item(0);"+
                    "var script = document.createElement('script');"+
                    "script.type = 'text/javascript';"+
                    // Tell the browser to BASE64-decode the string into your script !!!
                    "script.innerHTML = window.atob('" + encodedJs + "');" +
                    "parent.appendChild(script);" +
                    "})()");
        } catch (Exception e) {
            // Any failure reading the assets skips the injection; hideElements is still called
            // afterwards.
            e.printStackTrace();
        }
    }

}
