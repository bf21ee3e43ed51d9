/*
 * Static settings shared by the app; DEBUG gates ResUtils.debug logging and showToast.
 */
package com.brivinix.main;

public class GameConfig {
    public static String APP_NAME ="";
    public static boolean DEBUG = true;
    public static String PUSH_ID = "";
    public static String SHOW_VERSION = "1.1.1"; //游戏展示版本号
    public static String VERSION = "20190604";  //游戏版本号
}
