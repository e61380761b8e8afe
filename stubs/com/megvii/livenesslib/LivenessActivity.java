/*
 * Stand-in for the Megvii SDK's liveness screen (outside code that no registry serves: a camera
 * device). A plain screen; on a device the capture comes back through onActivityResult, and going
 * back from here cancels it.
 */
package com.megvii.livenesslib;

import android.app.Activity;

public class LivenessActivity extends Activity {
}
