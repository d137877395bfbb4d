package com.nornetia.gameplus.config;

/**
 * 该类控制有关SDK 的配置信息
 */
public class Assembly {
	
	/**是否输出日志*/
	public static boolean showDebugLog = false;
	
	/**崩溃时是否发送到服务器*/
	public static boolean sendReportWhenCrash = true;
	
	/**屏幕方向*/
	public static String orientation = "-1";
	
	/**是否透明*/
	public static String transparent = "1";
	
	/**是否允许试玩*/
	public static String allowGuest = "1";
	
	/**是否支持Unity3D*/
	public static boolean supportUnity3D = true;
	
	/**是否支持盛大账号登陆*/
	public static boolean supportSndaLogin = false;
	
	/**是否为竖屏*/
	public static boolean isPortrait = false;
	
	/**是否使用全屏*/
	public static boolean isFullscreen = false;
	
	/**如果使用全屏模式，登陆页面是否隐藏状态栏*/
	public static boolean appFullScreen = false;
	
	/**登陆完成后是否应该关闭登陆页面*/
	public static boolean closeLoadingWindowAfterLogin = true;
}
