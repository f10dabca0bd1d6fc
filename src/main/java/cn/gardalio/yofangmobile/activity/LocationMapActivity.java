/*
 * Empty activity that adds nothing to the platform Activity defaults.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;

public class LocationMapActivity extends Activity {
}
