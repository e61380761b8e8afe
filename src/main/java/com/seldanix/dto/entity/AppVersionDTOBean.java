package com.seldanix.dto.entity;

/**
 * The newest version that the backend offers. updateMethod: "0" optional, "1" forced, "2" none;
 * appPlatform "0" is Android.
 */
public class AppVersionDTOBean {
    public String updateMethod;
    public String versionCode;
    public String appName;
    public String appPlatform;
    public String downloadUrl;
    public String versionDesc;
}
