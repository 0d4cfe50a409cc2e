package com.belnevo.cameraprank;

import android.app.Activity;

/**
 * Base of the app's purchase-aware screens. No screen starts a purchase, so it adds nothing to
 * Activity.
 */
public class BaseIAPActivity extends Activity {
}
