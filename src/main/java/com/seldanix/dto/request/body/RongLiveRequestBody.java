package com.seldanix.dto.request.body;

/**
 * livingPhoto is the Base64 text of the liveness capture's best image.
 */
public class RongLiveRequestBody {
    public String livingPhoto;
    public String userId;
    public String orderId;
}
