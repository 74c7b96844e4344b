/*
 * Puts the Myket store app on the Robolectric device, as a player who pays through Myket has it:
 * the package, its billing service (the stand-in ir.mservices.market.InAppBillingService) answering
 * the billing bind intent, and the service's binder handed to whoever binds with that intent.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import ir.mservices.market.InAppBillingService;

public final class MyketApp {
    private static final String PACKAGE = "ir.mservices.market";

    private MyketApp() {
    }

    public static void install(Application app) throws PackageManager.NameNotFoundException {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        pm.installPackage(info);
        ComponentName service = new ComponentName(PACKAGE, InAppBillingService.class.getName());
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter(InAppBillingService.BIND_ACTION));
        Intent bind = new Intent(InAppBillingService.BIND_ACTION).setPackage(PACKAGE);
        IBinder binder = Robolectric.buildService(InAppBillingService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, service, binder);
    }
}
