/*
 * An Activity subclass with no members; it adds nothing to Activity.
 */
package com.mx.torvazo.ngt.activity;

import android.app.Activity;

public class WNVideoPlayerActivity extends Activity {

}
