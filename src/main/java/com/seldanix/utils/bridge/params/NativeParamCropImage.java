/*
 * Request for handler id 1, carrying only the common fields.
 */
package com.seldanix.utils.bridge.params;

public class NativeParamCropImage extends NativeBaseParam {
}
