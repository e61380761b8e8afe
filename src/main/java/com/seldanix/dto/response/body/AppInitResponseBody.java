package com.seldanix.dto.response.body;

import com.seldanix.dto.entity.AppVersionDTOBean;

public class AppInitResponseBody {
    public AppVersionDTOBean appVersionDTO;
}
