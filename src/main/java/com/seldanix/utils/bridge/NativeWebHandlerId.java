/*
 * Names shared with page script: the JavaScript interface name and the handler ids, which
 * NativeWebHandleImpl.send compares as strings.
 */
package com.seldanix.utils.bridge;

public interface NativeWebHandlerId {
    String NATIVE_HANDLER                           = "LydNativeHandler";
    String HANDLER_ID_0_UPLOAD_PHONEBOOK            = "0";
    String HANDLER_ID_1_CROP_IMAGE                  = "1";
    String HANDLER_ID_2_GEO_LOCATION                = "2";
    String HANDLER_ID_3_RONG360                     = "3";
    String HANDLER_ID_4_OCR                         = "4";
}
