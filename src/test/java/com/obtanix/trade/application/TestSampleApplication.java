/*
 * Application used under Robolectric that prepares two libraries before the real start runs.
 * attachBaseContext clears Tinker's static instance field by reflection, and onCreate puts
 * SoLoader in test mode before calling through to SampleApplication.
 */
package com.obtanix.trade.application;

import android.content.Context;

import com.facebook.soloader.SoLoader;
import com.tencent.tinker.lib.tinker.Tinker;

import java.lang.reflect.Field;

/**
 * Robolectric starts this instead of SampleApplication (Test + the manifest's class name): Robolectric gives no
 * native library folder, so Fresco's SoLoader has to be put in test mode before the real start runs.
 */
public class TestSampleApplication extends SampleApplication {
    /** Every test gets a new application in the same class loader, so Tinker's instance of the last one goes. */
    @Override
    protected void attachBaseContext(Context base) {
        try {
            Field instance = Tinker.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            // If the field cannot be reached, the start fails at once instead of continuing with
            // the last application's instance.
            throw new IllegalStateException(e);
        }
        // The field is cleared before super, so the start finds no instance left from the previous
        // test's application.
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
