/*
 * Stand-in for the Megvii SDK's ID-card screen (outside code that no registry serves: a camera
 * device). A plain screen; on a device the capture comes back through onActivityResult, and going
 * back from here cancels it.
 */
package com.megvii.idcardlib;

import android.app.Activity;

public class IDCardScanActivity extends Activity {
}
