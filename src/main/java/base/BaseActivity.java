package base;

import android.app.Activity;

/**
 * The base of every activity of the app.
 */
public class BaseActivity extends Activity {
}
