package com.seldanix.dto.response;

import com.seldanix.dto.response.body.RongOcrIdcardResponseBody;

public class RongOcrIdcardResponse {
    public String respCode;
    public RongOcrIdcardResponseBody result;
}
