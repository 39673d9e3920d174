/*
 * Turns a license code into a license type, seat count, effective expiry, days remaining and a
 * table of user key/value data. The constructor first unwraps an optional XML contract to get the
 * key code, then decrypts it through LibsodiumNativeWrapper and splits the plaintext at the first
 * "]" into a pipe-separated header and a semicolon-separated key=value list. It then ranks the
 * license and, when XML was given, cross-checks the contract against the decrypted fields with
 * verifyDetails. Results go to locals first and are copied to the final fields in a finally block,
 * on success and on failure alike.
 */
package com.ixvevio.core.licensing;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.regex.Pattern;

public final class Decoder {

    /**
     * Package-private constructor for the NotSet state: no user data, zero seats and an expiry at
     * the epoch.
     */
    Decoder() {
        this.licenseCount = 0;
        this.userData = null;
        this.licenseType = Decoder.LicenseType.NotSet;
        this.expiryDate = new Date(0L);
        this.daysRemaining = 0;
        this.details = LicenseContract.notSet;
    }

    public Decoder(String licensecode) throws Exception {
        Decoder.LicenseType tempLicenseType = Decoder.LicenseType.NotSet;
        Date tempExpiryDate = new Date(0L);
        LicenseContract tempDetails = LicenseContract.notSet;
        int temLicenseCount = 0;
        Hashtable<String, String> tempUserData = null;
        int temDaysRemaining = 0;

        try {
            LicenseContract xmlDetails;
            // The check ignores case under the English locale, so "<licensecontract>" also
            // matches. The XML's KeyCode then replaces the input, and a missing KeyCode leaves
            // null, which fails at the decrypt call.
            if(licensecode.toUpperCase(Locale.ENGLISH).contains("<LICENSECONTRACT>")) {
                xmlDetails = LicenseContract.parse(licensecode);
                licensecode = xmlDetails.keyCode;
            } else {
                xmlDetails = null;
            }

            // The first 48 characters and the rest go in as separate arguments, so a code shorter
            // than 48 characters throws here and ends in the catch.
            byte[] decryptedBytes = LibsodiumNativeWrapper.decrypt("d17432ded614cc184f69f1329a85d95fbb30434be24f2068acc6961e496d7d16", "46d1a4ab38a0d84b5485735f13ce9bec149aa52681266f5ed559ef81a19b5fdc", licensecode.substring(0, 48), licensecode.substring(48));
            String decrypted = new String(decryptedBytes, "UTF-8");
            // The "|" is quoted because it is regex alternation. header[0] is the dd-MMM-yyyy
            // expiry, header[1] the seat count and header[3] the trial flag; header[2] is not
            // read. Text without "]" makes indexOf return -1, and the substring call throws.
            String[] header = decrypted.substring(0, decrypted.indexOf("]")).split(Pattern.quote("|"));
            tempUserData = this.parseUserData(decrypted.substring(decrypted.indexOf("]") + 1));
            tempExpiryDate = (new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH)).parse(header[0]);
            temLicenseCount = Integer.parseInt(header[1]);
            Date now = new Date();
            // A missing SubscriptionValidTo key gives null, which parse rejects, so decoding
            // fails.
            Date subscriptionValidTo = (new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH)).parse(tempUserData.get("SubscriptionValidTo"));
            // Any nonzero number marks a trial: "0" gives false and "1" gives true.
            boolean isTrial = Short.parseShort(header[3]) != 0;
            // the earlier of the licence date and the subscription end is the effective expiry
            if(subscriptionValidTo.before(tempExpiryDate)) {
                // If the subscription ends on 10-Jan and the license on 20-Jan, the subscription
                // date becomes the expiry, and its day count goes to daysRemaining.
                temDaysRemaining = daysUntil(subscriptionValidTo);
                tempExpiryDate = subscriptionValidTo;
            } else {
                temDaysRemaining = daysUntil(tempExpiryDate);
            }

            // The checks run in order and the first match wins. A missing Customer or ProductCode
            // key gives null and throws, which ends as an invalid license.
            if(tempUserData.get("Customer").equals("DevTeam") && licensecode.startsWith("0f232415280bc19828c6294d90635ebef4fda87f67b7a13ba49e6067458f4270a3ecb4bf8")) {
                tempLicenseType = Decoder.LicenseType.InvalidLicence;
            } else if(!tempUserData.get("ProductCode").contains("ANDROID")) {
                tempLicenseType = Decoder.LicenseType.InvalidLicence;
            } else if(isTrial) {
                // This compares now with the effective expiry, which is already the earlier of the
                // two dates.
                tempLicenseType = now.after(tempExpiryDate)?Decoder.LicenseType.TrialExpired:Decoder.LicenseType.Trial;
            } else if(1531488277723L <= subscriptionValidTo.getTime()) {
                // a full licence needs a subscription reaching at least this fixed point in time
                tempLicenseType = Decoder.LicenseType.Full;
            } else {
                tempLicenseType = Decoder.LicenseType.SubscriptionExpired;
            }

            // Without XML the freshly built contract is kept as it is. With XML, any field
            // mismatch swaps it for LicenseContract.invalid.
            tempDetails = this.verifyDetails(xmlDetails, new LicenseContract(tempLicenseType, tempUserData.get("Customer"), tempUserData.get("OrderId"), temLicenseCount, tempExpiryDate.getTime(), isTrial, tempUserData.get("ProductCode"), licensecode));
        } catch (Exception ex) {
            tempLicenseType = Decoder.LicenseType.InvalidLicence;
            temLicenseCount = 0;
            tempUserData = null;
            tempExpiryDate = new Date(0L);
            temDaysRemaining = 0;
            tempDetails = LicenseContract.invalid;
            throw new Exception("Error occurred deserializing the license");
        } finally {
            this.licenseCount = temLicenseCount;
            this.licenseType = tempLicenseType;
            this.expiryDate = tempExpiryDate;
            this.userData = tempUserData;
            this.daysRemaining = temDaysRemaining;
            this.details = tempDetails;
        }
    }

    final boolean isTrial() {
        return this.licenseType == Decoder.LicenseType.Trial;
    }

    /**
     * Only Trial and Full count as licensed. Every expired or invalid state does not.
     */
    final boolean isLicensed() {
        return this.licenseType == Decoder.LicenseType.Trial || this.licenseType == Decoder.LicenseType.Full;
    }

    final int getDaysRemaining() {
        return this.daysRemaining;
    }

    final Decoder.LicenseType getLicenseType() {
        return this.licenseType;
    }

    public String getUserData(String pname) {
        // Returns "" when no user data exists, but null for a key that is absent.
        return this.userData == null?"":this.userData.get(pname);
    }

    private LicenseContract verifyDetails(LicenseContract existing, LicenseContract current) {
        // Customer and orderId are compared ignoring case, while licenseCount and supportExpires
        // must match exactly. The XML date must therefore equal the effective expiry to the
        // millisecond.
        return existing == null?current:(!current.customer.equalsIgnoreCase(existing.customer)?LicenseContract.invalid:(!current.orderId.equalsIgnoreCase(existing.orderId)?LicenseContract.invalid:(current.licenseCount != existing.licenseCount?LicenseContract.invalid:(current.supportExpires != existing.supportExpires?LicenseContract.invalid:current))));
    }

    private Hashtable<String, String> parseUserData(String userData) {
        Hashtable<String, String> hashtableUserData = new Hashtable<>();

        // Each segment is split at its first "=", so "Customer=A;Note=x=y" gives Note mapped to
        // "x=y". A later duplicate key overwrites an earlier one, and a segment without "="
        // throws.
        for(String s : userData.split(Pattern.quote(";"))) {
            String key = s.substring(0, s.indexOf("="));
            String value = s.substring(s.indexOf("=") + 1);
            hashtableUserData.put(key, value);
        }

        return hashtableUserData;
    }

    /**
     * Returns pStart minus pEnd in whole days, so the result is positive when pStart is later.
     * Division truncates toward zero, so 36 hours gives 1 and minus 12 hours gives 0.
     */
    private static int daysBetween(Long pStart, Long pEnd) {
        long diff = pStart.longValue() - pEnd.longValue();
        return (int)(diff / 1000L / 60L / 60L / 24L);
    }

    /**
     * Counts whole days from now until the given date. A date 2.5 days ahead gives 2, and past
     * dates give zero or a negative number.
     */
    private static int daysUntil(Date dateBefore) {
        long today = System.currentTimeMillis();
        return daysBetween(Long.valueOf(dateBefore.getTime()), Long.valueOf(today));
    }

    private final LicenseContract details;
    private final Hashtable<String, String> userData;
    private final Decoder.LicenseType licenseType;
    private final Date expiryDate;
    private final int licenseCount;
    private final int daysRemaining;

    /**
     * Each state carries a fixed int code.
     */
    public static enum LicenseType {
        NotSet(1),
        Trial(2),
        Full(32),
        TrialExpired(64),
        SubscriptionExpired(128),
        InvalidLicence(255);

        private final int value;

        private LicenseType(int value) {
            this.value = value;
        }
    }
}
