/*
 * Request for handler id 3; JSON keys that are absent keep null or false.
 */
package com.seldanix.utils.bridge.params;

public class NativeParamRong360 extends NativeBaseParam {
    public String   ruleId = null;
    public boolean  shouldAuthQuery = false;
    public String   url = null;
}
