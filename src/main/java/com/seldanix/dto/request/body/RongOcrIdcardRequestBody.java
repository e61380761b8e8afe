package com.seldanix.dto.request.body;

/**
 * The ID card images are Base64 text.
 */
public class RongOcrIdcardRequestBody {
    public String idBack;
    public String idFront;
    public String idNo;
    public String name;
    public String userId;
}
