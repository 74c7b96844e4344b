/*
 * Stand-in for the configuration AppLovin's SDK hands to its initialization listener; the callers
 * read nothing from it.
 */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
