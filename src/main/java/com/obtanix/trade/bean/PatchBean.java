/*
 * Maps one patch descriptor whose four values are all text, so effectNow is checked against "true"
 * as a string and versionCode must be parsed before it can be compared with an installed version
 * number.
 */
package com.obtanix.trade.bean;

/**
 * Patch descriptor: the app version it is for, the patch version, where to download it and
 * whether it takes effect at once ("true"). All values are text.
 */
public class PatchBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String versionCode;
        private String patchVersion;
        private String patchUrl;
        private String effectNow;

        public String getVersionCode() {
            return versionCode;
        }

        public String getPatchVersion() {
            return patchVersion;
        }

        public String getPatchUrl() {
            return patchUrl;
        }

        public String getEffectNow() {
            return effectNow;
        }
    }
}
