// Stand-in for androidx.appcompat's AlertDialog (see AppCompatActivity beside it): its Builder is
// android.app.AlertDialog.Builder, whose setters return the android.app types.
package androidx.appcompat.app;

import android.content.Context;

public class AlertDialog {

    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
