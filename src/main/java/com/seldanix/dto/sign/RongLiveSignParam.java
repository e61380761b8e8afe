package com.seldanix.dto.sign;

public class RongLiveSignParam {
    public String livingPhoto;
    public String userId;
    public String orderId;
}
