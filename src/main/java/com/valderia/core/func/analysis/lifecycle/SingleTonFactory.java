/*
 * Holds the analytics module's one AppLifeHelper, made on first use.
 */
package com.valderia.core.func.analysis.lifecycle;

public class SingleTonFactory {
    private static volatile AppLifeHelper appLifeHelper;

    public static AppLifeHelper getAppLifeHelper() {
        if (appLifeHelper == null) {
            synchronized (SingleTonFactory.class) {
                if (appLifeHelper == null) {
                    appLifeHelper = new AppLifeHelper();
                }
            }
        }
        return appLifeHelper;
    }
}
