/*
 * Holds code strings in mutable public static fields: three message-type codes and four action
 * codes, all numeric text rather than ints.
 */
package com.zenlalio.seccenapi;

public class CommonConfig {
	public static String MSG_TYPE_CLEANER_FILE = "101";/*文件拒绝清理的白名单*/
	public static String MSG_TYPE_MANAGER = "102";/*管家的拒绝清理名名单*/
    public static String MSG_TYPE_CKEY = "103";/*认证秘钥等信息*/

    public static String CF_DO_UPDATE_SOFT ="0";                    /*更新软件*/
    public static String CF_DO_GET_PATH ="1";                    /*获取应用的安装目录*/
    public static String CF_DO_GET_DEFAULT_WHITE ="2";       /*获取默认的白名单*/
    public static String CF_DO_GET_RISK_INFO="3";          /*获取风控信息*/


}
