package com.seldanix.dto.response.body;

/**
 * result "1" accepts the card, with the orderId that the liveness step sends back; else msg says
 * why.
 */
public class RongOcrIdcardResponseBody {
    public String result;
    public String msg;
    public String orderId;
}
