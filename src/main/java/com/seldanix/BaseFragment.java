package com.seldanix;

import android.support.v4.app.Fragment;

/**
 * Base of the fragments that RongOcrEntryActivity swaps in.
 */
public class BaseFragment extends Fragment {
}
