package com.obtanix.trade.application;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric starts this instead of SampleApplication (Test + the manifest's class name): Robolectric gives no
 * native library folder, so Fresco's SoLoader has to be put in test mode before the real start runs.
 */
public class TestSampleApplication extends SampleApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
