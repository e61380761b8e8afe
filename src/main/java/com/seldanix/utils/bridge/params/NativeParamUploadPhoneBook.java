/*
 * Request for handler id 0, adding shouldAuthQuery and ruleId.
 */
package com.seldanix.utils.bridge.params;

public class NativeParamUploadPhoneBook extends NativeBaseParam {
    public boolean  shouldAuthQuery;
    public String   ruleId;
}
