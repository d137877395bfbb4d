/*
 * Fixed settings for the upgrade module: module version, a check switch, an OS level value,
 * manifest metadata key names, the update query address, storage folder name and log size cap.
 */
package com.nornetia.gameplus.upgrade;

public class SdgUpgradeConst {
	// 升级模块版本号
	public static final String UP_MODULE_VERSION = "1.0.11";
	
	// 开关标志位
	public static final boolean ignoreMD5Check = true;
	
	// 版本信息接口OS版本配置
	public static final int DISABLE_MTNETWORK_ERR_OSVERSION = 11;
	
	// MetaData信息定义
	public static final String APP_CHANNEL = "APPLICATION_CHANNEL";

	public static final String APP_KEY = "SD_UPDATE_GAMEID";
	
	// 更新服务地址配置
	public static String UPDATE_SERVICE_URL = "http://update.example/update/query";
	
	// 存储目录配置
	public static final String STORAGE_DIRECTORY = "sdgUpdateService";
	
	/**
	 * 128 × 1024 = 131072 bytes.
	 */
	public static final long MAX_LOG_FILESIZE = 128 * 1024;
}
