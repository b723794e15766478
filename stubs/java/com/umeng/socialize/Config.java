/*
 * Stand-in for com.umeng.socialize.Config of the Umeng share SDK (not served here). Written from the
 * project's MyApplication.
 */
package com.umeng.socialize;

/** The SDK's switches; the app sets DEBUG. */
public class Config {
    public static boolean DEBUG;
}
