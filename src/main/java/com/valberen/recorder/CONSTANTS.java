/*
 * Static, mutable fields shared across the app for login details, run id and the clip flag.
 */
package com.valberen.recorder;

/**
 * 登录信息及上传设置
 */
public class CONSTANTS {
	public static String user = "";
	public static String passwd = "";
	public static String server = "";
	public static String database = "";
	public static String run_id = "";
	public static boolean isClip = true;
}
