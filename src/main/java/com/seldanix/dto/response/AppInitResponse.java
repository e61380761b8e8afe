package com.seldanix.dto.response;

import com.seldanix.dto.response.body.AppInitResponseBody;

public class AppInitResponse {
    public String respCode;
    public AppInitResponseBody result;
}
