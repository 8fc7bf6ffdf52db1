/*
 * Shows modal alert dialogs with a single OK button on the UI thread of the activity given at
 * construction. When asked, it also finishes that activity once OK is pressed. Both public entry
 * points pass their arguments to one private routine, which posts the dialog through the held
 * activity, so any thread may call them. The dialog is built on the Context passed with each call,
 * not on the stored activity.
 */
package com.velroren.tneb;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class AlertDialogManager {

    private Activity activity;

    public AlertDialogManager(Activity activity){
        this.activity = activity;
    }

    // OK dismisses the dialog
    public void showAlertDialog(Context context, String title, String message, Boolean status){
        show(context, title, message, false);
    }

    // OK dismisses the dialog and closes the activity
    public void showAlertDialogClose(Context context, String title, String message, Boolean status){
        show(context, title, message, true);
    }

    // the bridge calls arrive off the UI thread
    private void show(final Context context, final String title, final String message, final boolean close){
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The dialog cannot be cancelled, so back or an outside tap cannot close it; OK is
                // the only way out, which makes sure the closing variant's finish step runs.
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The activity is finished only for showAlertDialogClose, and only
                                // after the dialog has been dismissed.
                                if (close) {
                                    activity.finish();
                                }
                            }
                        })
                        .show();
            }
        });
    }
}
