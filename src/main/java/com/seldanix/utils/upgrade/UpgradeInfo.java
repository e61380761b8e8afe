/*
 * Converts a server version record into the flat fields that UpgradeAppUtils.checkUpgrade tests.
 * It maps the string updateMethod to the forceUpgrade and checkVersionCode flags and parses the
 * version string into an int.
 */
package com.seldanix.utils.upgrade;

import com.seldanix.dto.entity.AppVersionDTOBean;

public class UpgradeInfo {

	/**
	 * checkUpgrade compares this with the record's appPlatform, so only records whose platform is
	 * "0" go on to the upgrade checks.
	 */
	public static String PLATFORM_ANDROID ="0";

	private String platform;// 平台 0为android
	private String appname;// 应用名称
	private int forceUpgrade;// 1强制升级 0非强制升级
	private int versionCode;// 最新版本的VersionCode, 版本号
	private String urlUpgrade;// 升级包地址
	private int checkVersionCode;//检查版本
	private String versionDesc;//版本描述

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public int getForceUpgrade() {
		return forceUpgrade;
	}

	public void setForceUpgrade(int forceUpgrade) {
		this.forceUpgrade = forceUpgrade;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getUrlUpgrade() {
		return urlUpgrade;
	}

	public void setUrlUpgrade(String urlUpgrade) {
		this.urlUpgrade = urlUpgrade;
	}

	public int getCheckVersionCode() {
		return checkVersionCode;
	}

	public void setCheckVersionCode(int checkVersionCode) {
		this.checkVersionCode = checkVersionCode;
	}

	public void setVersionDesc(String versionDesc) {
		this.versionDesc = versionDesc;
	}

	public String getVersionDesc() {
		return versionDesc;
	}

	/**
	 * updateMethod "1" sets forceUpgrade to 1, "0" sets checkVersionCode to 1, and null, "2" or
	 * any other value leave both flags at 0. A null bean throws NullPointerException at the first
	 * field read.
	 */
	public static UpgradeInfo convert(AppVersionDTOBean appVersionDTOBean) {
		UpgradeInfo info = new UpgradeInfo();
			if (appVersionDTOBean.updateMethod == null) {
				info.setCheckVersionCode(0);
			} else if ("2".equals(appVersionDTOBean.updateMethod)){
				info.setCheckVersionCode(0); //不用升级
			} else if ("0".equals(appVersionDTOBean.updateMethod)) { //提示升级
				info.setCheckVersionCode(1); //检查升级
			} else if ("1".equals(appVersionDTOBean.updateMethod)) { //强制升级
				info.setForceUpgrade(1);
			} else {
            	info.setCheckVersionCode(0); //不用升级
            }
		int versionCode = 0;
		try {
			// A null or non-numeric versionCode is logged and left as 0; for example, "5" becomes
			// 5 while "v5" becomes 0, which checkUpgrade treats as no upgrade.
			versionCode = Integer.parseInt(appVersionDTOBean.versionCode);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		info.setVersionCode(versionCode);
		info.setAppname(appVersionDTOBean.appName);
		info.setPlatform(appVersionDTOBean.appPlatform);
		info.setUrlUpgrade(appVersionDTOBean.downloadUrl);
		info.setVersionDesc(appVersionDTOBean.versionDesc);

		return info;
	}
}
