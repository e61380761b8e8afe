package com.seldanix.dto.request;

import com.seldanix.dto.BaseHeader;
import com.seldanix.dto.request.body.RongLiveRequestBody;

public class RongLiveRequest {
    public BaseHeader header;
    public RongLiveRequestBody body;
}
