package com.melsatra;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens.
 */
public class NVBaseActivity extends FragmentActivity {
}
