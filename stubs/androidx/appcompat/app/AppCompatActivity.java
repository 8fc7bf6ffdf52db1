// Stand-in for androidx.appcompat's AppCompatActivity: the registries here serve appcompat only as
// AARs, which Maven puts on no class path, and its resources need a newer framework than Debian's aapt
// has. The activities use nothing of it beyond android.app.Activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
