// Stand-in for the support library's ActionBarActivity (not served here): the platform Activity, nothing more.
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {
}
