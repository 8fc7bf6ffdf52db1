/*
 * Runs a multi-step registration flow by loading a remote registration page in a WebView and
 * driving it from native controls. After every page load it injects bundled CSS, jQuery and a
 * script, then calls a named page function chosen by currentPage. Page scripts report back through
 * the annotated methods exposed as "Android". currentPage is the shared state: each button handler
 * sets it before triggering a page action, and onPageFinished reads it on the next load. Bridge
 * callbacks parse JSON and switch between native panels (service spinner, region list, customer
 * number entry, details table, claim form), posting view changes to the UI thread with
 * runOnUiThread.
 */
package com.velroren.tneb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity{

    /**
     * Holds the keys of serviceTypeData in iteration order; setServiceValues rebuilds it and it
     * feeds the service spinner.
     */
    private String[] arraySpinner;
    Spinner serviceSelect;
    RelativeLayout mainPage, regionPage, customerNoEntry;
    /**
     * Set by onPageStarted and cleared by onPageFinished, so repeated starts during one load do
     * not re-show the loader.
     */
    boolean loaderShowing = false;
    ProgressBar ringProgressDialog;
    private Button serviceSelectionBtn;
    private TableLayout customerDetailsTable;
    private ListView regionTable;
    private EditText consumerNo;
    private Button submitCustomerNoBtn, confirmDetails;
    LinearLayout confirmDetailsLayout;
    RelativeLayout claimDetails;
    /**
     * Service types reported by the page as a JSON object; only its keys are used, as spinner
     * entries.
     */
    private JSONObject serviceTypeData;
    private Button registerClaimBtn;
    SharedPreferences pref;
    SharedPreferences.Editor prefs;
    TextView claimTitle, alreadyRegisterUser,noteTxt,titleCustomerNumberEntry;
    EditText consumerName,consumerUserName;

    RelativeLayout topItem,rootElement;

    // manager class
    AlertDialogManager alert;
    ConnectionDetector cd;
    AlertDialog.Builder builderSingle;

    /**
     * Step 5 is set after a claim is submitted or succeeds; onPageFinished has no branch for it,
     * so later loads only re-inject the assets.
     */
    private int currentPage = 0; // 0-ServiceSelection,1-regionSelection,2-consumer No,3-customer Details,4-register claim

    private WebView mWebview;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.register_activity);
        rootElement = (RelativeLayout) findViewById(R.id.rootElement);

        // The loader is built in code, centred at 300x300 over the root layout, and stays hidden
        // until a page load starts.
        ringProgressDialog = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams mRlp = new RelativeLayout.LayoutParams(300, 300);
        mRlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootElement.addView(ringProgressDialog, mRlp);
        ringProgressDialog.setVisibility(View.GONE);


        serviceSelect =  (Spinner)findViewById(R.id.service);
        serviceSelectionBtn =  (Button)findViewById(R.id.serviceSelectionBtn);
        regionTable =  (ListView)findViewById(R.id.regionTable);
        customerDetailsTable =  (TableLayout)findViewById(R.id.customerDetailsTable);


        mainPage = (RelativeLayout)findViewById(R.id.mainView);
        regionPage = (RelativeLayout)findViewById(R.id.selectRegion);
        customerNoEntry = (RelativeLayout)findViewById(R.id.customerNoEntry);

        submitCustomerNoBtn = (Button) findViewById(R.id.consumerNumberBtn);
        consumerNo = (EditText)findViewById(R.id.consumerNumer);

        confirmDetailsLayout = findViewById(R.id.confirmDetailsLayout);
        confirmDetails = (Button)findViewById(R.id.confirmDetails);
        claimTitle = (TextView)findViewById(R.id.claimTitle);
        alreadyRegisterUser = (TextView)findViewById(R.id.alreadyRegisterUser);
        noteTxt = (TextView)findViewById(R.id.noteTxt);
        titleCustomerNumberEntry = (TextView)findViewById(R.id.titleCustomerNumberEntry);

        consumerName = (EditText)findViewById(R.id.consumerName);
        consumerUserName = (EditText)findViewById(R.id.consumerUserName);

        registerClaimBtn = (Button)findViewById(R.id.registerClaimBtn);
        claimDetails = (RelativeLayout)findViewById(R.id.claimDetails);
        topItem = (RelativeLayout)findViewById(R.id.topItem);


        // connection manager
        cd = new ConnectionDetector(getApplicationContext());
        alert = new AlertDialogManager(this);

        // Without a connection the method returns here, before the WebView, preferences and button
        // listeners are set up.
        if (!cd.isConnectingToInternet()) {
            // Internet Connection is not present
            alert.showAlertDialogClose(RegisterActivity.this, "Error", "Please check your connection.", false);
            return;
        }

        pref = getSharedPreferences("share_preference", MODE_PRIVATE);
        prefs = getSharedPreferences("share_preference", MODE_PRIVATE).edit();
        mWebview = (WebView) findViewById(R.id.register_view);
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setSaveFormData(true);
        mWebview.getSettings().setSupportZoom(true);          // enable zoom
        mWebview.getSettings().setBuiltInZoomControls(true);  // show zoom controls
        mWebview.getSettings().setLoadWithOverviewMode(true);
        mWebview.getSettings().setUseWideViewPort(true);
        mWebview.loadUrl("https://www.tnebnet.org/awp/userRegister?execution=e1s1");
        // Exposes this activity's @JavascriptInterface methods to page scripts as window.Android;
        // only annotated methods are callable from the page.
        mWebview.addJavascriptInterface(this,"Android");

        mWebview.setWebViewClient(new WebViewClient() {
            // Runs after each navigation; assets are re-injected every time because a new page
            // does not keep the previously injected elements.
            public void onPageFinished(WebView view, String url) {
                System.out.println("-------------------------onPageFinished-------------"+currentPage);
                ringProgressDialog.setVisibility(View.GONE);
                loaderShowing = false;
                // The injection is queued before the step call so that the functions defined by
                // register.js exist when the step function runs.
                injectJS();
                super.onPageFinished(view, url);

                // Step 0 asks the page for its service list; setServiceValues is the bridge method
                // that fills the spinner.
                if(currentPage == 0){
                    mWebview.loadUrl("javascript:getServiceValues()");
                }
                else if(currentPage == 1){
                    mWebview.loadUrl("javascript:getRegionData()");
                }
                else if(currentPage == 2){
                    // Step 2 needs no page call; it only switches to the native customer number
                    // panel.
                    showCustomerNoEntry();
                }
                else if(currentPage == 3){
                    // Step 3 follows a customer number submit; if the page reports an error,
                    // showCustomerNumberErrorMessage moves the flow back to step 2.
                    ringProgressDialog.setVisibility(View.GONE);
                    mWebview.loadUrl("javascript:checkErrorForCustomerNumber()");
                }
                else if(currentPage == 4){
                    mWebview.loadUrl("javascript:checkClaimDetails()");
                }
            }
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A page can start more than once before it finishes (for example on redirects);
                // the flag keeps the loader from being re-shown each time.
                if(!loaderShowing) {
                    ringProgressDialog.setVisibility(View.VISIBLE);
                }
                System.out.println("-------------------------onPageStarted-------------");
                loaderShowing = true;
            }
        });

        serviceSelectionBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // stopSpinnerSelection stays true until setServiceValues has filled the spinner,
                // so getSelectedItem is never read from an empty spinner.
                if(stopSpinnerSelection == true){
                    alert.showAlertDialog(RegisterActivity.this, "Alert", "Please wait while we get the service details", false);
                    return;
                }
                String selectedServiceName = serviceSelect.getSelectedItem().toString();
                // The step is set before the page call so that the navigation it triggers lands in
                // the step 1 branch of onPageFinished.
                currentPage = 1;
                mWebview.loadUrl("javascript:setServiceValues1('"+selectedServiceName+"')");

            }
        });


        submitCustomerNoBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                String customerNumberEntered = consumerNo.getText().toString();
                consumerNo.clearFocus();
                // isNumeric accepts anything Double.parseDouble accepts: "12345" passes, "12a"
                // fails, and "1.5" or "1e3" also pass.
                if(customerNumberEntered.length() == 0 || isNumeric(customerNumberEntered) == false){
                    alert.showAlertDialog(RegisterActivity.this, "Error", "Please enter Customer Number", false);
                    return;
                }
                else {
                    // Step 3 is set before the submit so that the resulting load runs
                    // checkErrorForCustomerNumber.
                    currentPage = 3;
                    ringProgressDialog.setVisibility(View.VISIBLE);
                    mWebview.loadUrl("javascript:submitCustomerNumber('"+customerNumberEntered+"')");
                }
            }
        });

        confirmDetails.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                mWebview.loadUrl("javascript:confirmCustomerDetails()");
                // The page call is queued before the step changes, but the step is read only when
                // the next load finishes, which then runs checkClaimDetails.
                currentPage = 4;
            }
        });

        registerClaimBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                String name = consumerName.getText().toString();
                String email = consumerUserName.getText().toString();
                System.out.println("-------------------------registerClaimBtn-------------"+name+email);
                // Only emptiness is checked; the email text is not validated here.
                if(name.length() == 0 || email.length() == 0){
                    alert.showAlertDialog(RegisterActivity.this, "Error", "Name and Email Required", false);
                }
                else{
                    try{
                        // Building a JSONObject makes toString produce a quoted, escaped object
                        // literal, e.g. {"name":"A","email":"b@c"}, that is passed directly as the
                        // argument of submitClaim.
                        JSONObject userOBJ = new JSONObject();
                        userOBJ.put("name",name);
                        userOBJ.put("email",email);
                        mWebview.loadUrl("javascript:submitClaim("+userOBJ.toString()+")");
                        currentPage = 5;
                    }
                    catch (JSONException e) {
                        System.out.print(e);
                    }
                }
            }
        });

    }

    /**
     * Returns true when Double.parseDouble succeeds; a null argument raises NullPointerException,
     * which is caught, so it returns false.
     */
    public static boolean isNumeric(String str)
    {
        try
        {
            Double.parseDouble(str);
        }
        catch(NumberFormatException | NullPointerException nfe)
        {
            return false;
        }
        return true;
    }

    @JavascriptInterface
    public void showRegisterPatient(){
        // Only logs; the method has no other effect.
        System.out.println("-------------------------showRegisterPatient-------------");
    }

    @JavascriptInterface
    public void setClaimDetails(String details){
        System.out.println("-------------------------setClaimDetails-------------"+details);
        try {
            final JSONObject claim = new JSONObject(details);
            // Bridge methods are called off the UI thread, so view changes are posted with
            // runOnUiThread.
            runOnUiThread(new Runnable() {
                public void run() {
                    claimTitle.setText(claim.optString("title"));
                    noteTxt.setText(claim.optString("note"));
                    customerNoEntry.setVisibility(View.GONE);
                    claimDetails.setVisibility(View.VISIBLE);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void showCutomerDetails(String details){
        System.out.println("-------------------------showCutomerDetails-------------"+details);
        try {
            final JSONObject customer = new JSONObject(details);
            runOnUiThread(new Runnable() {
                public void run() {
                    // Clearing first keeps repeated calls from stacking rows from earlier
                    // responses.
                    customerDetailsTable.removeAllViews();
                    // Rows follow the iteration order of keys(), not any ordering chosen here.
                    Iterator<String> labels = customer.keys();
                    while (labels.hasNext()) {
                        String label = labels.next();
                        TableRow row = new TableRow(RegisterActivity.this);
                        TextView labelView = new TextView(RegisterActivity.this);
                        labelView.setText(label);
                        TextView valueView = new TextView(RegisterActivity.this);
                        valueView.setText(customer.optString(label));
                        row.addView(labelView);
                        row.addView(valueView);
                        customerDetailsTable.addView(row);
                    }
                    confirmDetailsLayout.setVisibility(View.VISIBLE);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only from onPageFinished, which already runs on the UI thread, so no runOnUiThread is
     * needed.
     */
    private void showCustomerNoEntry(){
        regionPage.setVisibility(View.GONE);
        customerNoEntry.setVisibility(View.VISIBLE);
    }


    @JavascriptInterface
    public void registerComplaintSuccess(String passwordSent){
        // Shows the page-supplied message through showAlertDialogClose and moves to step 5, which
        // onPageFinished does not act on.
        alert.showAlertDialogClose(RegisterActivity.this, "Error", passwordSent, false);
        currentPage = 5;
    }

    @JavascriptInterface
    public void showCustomerNumberErrorMessage(String customerNoMessage){
        // Returning to step 2 makes the next page load show the customer number panel again; the
        // loader is hidden on the UI thread.
        alert.showAlertDialog(RegisterActivity.this, "Error", customerNoMessage, false);
        currentPage = 2;
        runOnUiThread(new Runnable() {
            public void run() {
                ringProgressDialog.setVisibility(View.GONE);
            }
        });
    }

    @JavascriptInterface
    public void showRegion(String region){
        System.out.println("-------------------------showRegion-------------"+region);
        try {
            // fromJson is an instance method of the inner class Region, so an empty Region is
            // created only to call it.
            final ArrayList<Region> regions = new Region().fromJson(new JSONArray(region));
            runOnUiThread(new Runnable() {
                public void run() {
                    regionTable.setAdapter(new RegionAdapter(RegisterActivity.this, regions));
                    mainPage.setVisibility(View.GONE);
                    regionPage.setVisibility(View.VISIBLE);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void injectJS() {
        // Each asset is read whole into a buffer, Base64-encoded, and decoded in the page with
        // window.atob.
        try {
            //CSS
            InputStream inputCSS = getAssets().open("register.css");
            int sizeCSS = inputCSS.available();
            byte[] bufferCSS = new byte[sizeCSS];
            inputCSS.read(bufferCSS);
            inputCSS.close();
            // NO_WRAP keeps the encoded text on one line so it fits inside a single-quoted
            // JavaScript string; the Base64 alphabet contains no quote characters.
            String encodedCSS = Base64.encodeToString(bufferCSS, Base64.NO_WRAP);

            //JS
            InputStream inputJS = getAssets().open("register.js");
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

            // Wrapping the code in a self-invoking function keeps its var declarations out of the
            // page's globals. jQuery is appended before register.js so that register.js can use
            // it.
            mWebview.loadUrl("javascript:(function() {"+
                    "var parent = document.getElementsByTagName('head').item(0);"+
                    "var style = document.createElement('style');"+
                    "style.type = 'text/css';"+
                    // Tell the browser to BASE64-decode the string into your script !!!
                    "style.innerHTML = window.atob('" + encodedCSS + "');"+
                    "parent.appendChild(style);" +
                    "var parent = document.getElementsByTagName('head').item(0);"+
                    "var script = document.createElement('meta');"+
                    "script.name = 'viewport';"+
                    "script.content = 'user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1, width=device-width, height=device-height';"+
                    "var parent = document.getElementsByTagName('body').item(0);"+
                    "var script = document.createElement('script');"+
                    "script.type = 'text/javascript';"+
                    "script.innerHTML = window.atob('" + jqueryJS + "');"+
                    "parent.appendChild(script);" +
                    "var parent = document.getElementsByTagName('body').item(0);"+
                    "var script = document.createElement('script');"+
                    "script.type = 'text/javascript';"+
                    // Tell the browser to BASE64-decode the string into your script !!!
                    "script.innerHTML = window.atob('" + encodedJs + "');"+
                    "parent.appendChild(script);" +
                    "})()");
        } catch (Exception e) {
            // A failed read skips the injection entirely; onPageFinished still issues its step
            // call afterwards.
            e.printStackTrace();
        }
    }

    /**
     * The flag is cleared inside a UI-thread runnable and read in a click handler, so both
     * accesses happen on the UI thread.
     */
    boolean stopSpinnerSelection = true;
    @JavascriptInterface
    public void setServiceValues(String serviceTypes){
        try {
            serviceTypeData = new JSONObject(serviceTypes);
            arraySpinner = new String[serviceTypeData.length()];
            Iterator<String> names = serviceTypeData.keys();
            for (int i = 0; names.hasNext(); i++) {
                arraySpinner[i] = names.next();
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    serviceSelect.setAdapter(new ArrayAdapter<String>(RegisterActivity.this, android.R.layout.simple_spinner_dropdown_item, arraySpinner));
                    // The flag is cleared only after the adapter is set, so the selection button
                    // works only once the spinner has items.
                    stopSpinnerSelection = false;
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A plain holder for one region row. If a key is missing, getString throws, the error is
     * logged and that field stays null.
     */
    public class Region{
        public String regionName;
        public String regionCode;

        public Region() {}

        public Region(JSONObject object){
            try {
                this.regionName = object.getString("regionName");
                this.regionCode = object.getString("regionCode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds one Region per array element; elements that are not objects are logged and
         * skipped, and an empty array gives an empty list.
         */
        public ArrayList<Region> fromJson(JSONArray jsonObjects) {
            ArrayList<Region> regions = new ArrayList<Region>();
            for (int i = 0; i < jsonObjects.length(); i++) {
                try {
                    regions.add(new Region(jsonObjects.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return regions;
        }
    }

    public class RegionAdapter extends ArrayAdapter<Region> {
        public RegionAdapter(Context context, ArrayList<Region> regions) {
            // The resource id is 0 because getView inflates region_row itself.
            super(context, 0, regions);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            Region region = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                // Inflates only when the list has no recycled row to reuse.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.region_row, parent, false);
            }
            // Lookup view for data population
            TextView regionCode = (TextView) convertView.findViewById(R.id.regionCode);
            TextView regionName = (TextView) convertView.findViewById(R.id.regionName);
            Button selectRegion = (Button) convertView.findViewById(R.id.selectRegion);
            // Populate the data into the template view using the data object
            regionCode.setText(region.regionCode);
            regionName.setText(region.regionName);

            // The position goes in the tag because recycled rows are rebound; the handler reads
            // the tag to find the item that the row shows at click time.
            selectRegion.setTag(position);
            selectRegion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    Region region = getItem(position);
                    // Tells the page which region was chosen, shows the region code as the entry
                    // title, and sets step 2 so the next load shows the customer number panel.
                    mWebview.loadUrl("javascript:selectRegion('"+region.regionCode+"')");
                    titleCustomerNumberEntry.setText(region.regionCode);
                    currentPage = 2;
                }
            });

            return convertView;
        }
    }
}
