// Stand-in for androidx.appcompat's AppCompatActivity (not served as a jar): the screens need
// nothing beyond a plain Activity.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Plain Activity here; the library class extends FragmentActivity.
 */
public class AppCompatActivity extends Activity {
}
