/*
 * Common request fields, which Gson fills from JSON keys of the same name.
 */
package com.seldanix.utils.bridge.params;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class NativeBaseParam implements Serializable {
    public String token;
    public String mobno;
    public String userId;
}
