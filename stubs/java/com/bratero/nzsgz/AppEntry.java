// Stand-in for the AIR app's activity (the AIR runtime is not served): a plain activity.
package com.bratero.nzsgz;

import android.app.Activity;

public class AppEntry extends Activity {
}
