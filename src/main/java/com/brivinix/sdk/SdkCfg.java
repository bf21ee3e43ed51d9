/*
 * Defines the type codes that createSdk switches on; SD_TYPE selects which one is built.
 */
package com.brivinix.sdk;

public class SdkCfg {
    public static final int empty = 0;
    public static final int main = 1;

    public static int SD_TYPE = main;
}
