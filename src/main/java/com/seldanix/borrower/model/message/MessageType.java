package com.seldanix.borrower.model.message;

/**
 * The actions the web page asks of the app through the bridge.
 */
public enum MessageType {
    MT_UPLOAD_PHONEBOOK,
    MT_CROP_IMAGE,
    MT_GEO_LOCATION,
    MT_OPERATOR_RONG360,
    MT_RONG_OCR
}
