// Stand-in for the licence state of the charting library com.ixvevio (served by no registry): what the
// last runtime key decoded to, asked of the project's own Decoder. No key set, or one that the Decoder
// refuses, leaves the surfaces unlicensed.
package com.ixvevio.core.licensing;

public final class LicenseCheck {

    private static volatile boolean licensed;

    private LicenseCheck() {
    }

    /** Decodes the key; the Decoder throws when it cannot, and the surfaces then stay unlicensed. */
    public static void setKey(String key) throws Exception {
        licensed = false;
        licensed = new Decoder(key).isLicensed();
    }

    public static boolean isLicensed() {
        return licensed;
    }
}
