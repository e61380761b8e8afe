package com.seldanix.dto;

/**
 * Sent with each signed request: the sign of its body and the user's token.
 */
public class BaseHeader {
    public String sign;
    public String token;
}
