/*
 * Request for handler id 4; absent keys keep ruleId null and shouldAuthQuery false.
 */
package com.seldanix.utils.bridge.params;

public class NativeParamRongOcr extends NativeBaseParam {
    public String   ruleId = null;
    public boolean  shouldAuthQuery = false;
}
