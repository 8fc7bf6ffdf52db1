/*
 * Prints an activity's view tree to standard output under Robolectric, so a screen can be
 * inspected without a device. The test looks up the class by simple name in the app package and
 * drives it through setup. It then walks the content view recursively with print and finally
 * reports the newest alert dialog, if one is still showing.
 */
package com.velroren.tneb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// Starts the activity named by -Dactivity (RegisterActivity by default) as a launcher would, and prints its screen.
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        String name = System.getProperty("activity", "RegisterActivity");
        // An unknown name throws ClassNotFoundException, and a class that is not an Activity makes
        // asSubclass throw ClassCastException; either one fails the test.
        Class<? extends Activity> type = Class.forName("com.velroren.tneb." + name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type).setup().get();
        System.out.println("== " + name);
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
        // This is null when the activity never showed a dialog, which the check below allows for.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        }
    }

    /**
     * Prints one line per view, indented two more spaces at each level, for example a child line
     * like `  TextView #title "Hello"`.
     */
    private static void print(View view, String indent) {
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        // A visible view adds nothing, a gone view adds " (gone)", and any other state is reported
        // as " (invisible)".
        line += view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        if (view instanceof WebView) {
            // A WebView line shows the last URL the shadow recorded as loaded, which includes
            // injected javascript: URLs.
            line += " url=" + shadowOf((WebView) view).getLastLoadedUrl();
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
