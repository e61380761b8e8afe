/*
 * Request for handler id 2, adding shouldAuthQuery and ruleId.
 */
package com.seldanix.utils.bridge.params;

public class NativeParamGeoLocation extends NativeBaseParam {
    public boolean  shouldAuthQuery;
    public String   ruleId;
}
