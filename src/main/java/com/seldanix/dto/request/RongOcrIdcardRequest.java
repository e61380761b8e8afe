package com.seldanix.dto.request;

import com.seldanix.dto.BaseHeader;
import com.seldanix.dto.request.body.RongOcrIdcardRequestBody;

public class RongOcrIdcardRequest {
    public BaseHeader header;
    public RongOcrIdcardRequestBody body;
}
