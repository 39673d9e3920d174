/*
 * Holds a license contract's fields and reads them from XML with Android's pull parser. parse
 * walks the root element's children, copies the text of known elements into defaulted locals and
 * builds an instance whose type is always InvalidLicence. Decoder takes keyCode from it and later
 * compares customer, orderId, licenseCount and supportExpires. The shared invalid and notSet
 * instances have null strings and Long.MIN_VALUE as their support expiry.
 */
package com.ixvevio.core.licensing;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class LicenseContract {

    public LicenseContract(Decoder.LicenseType licenseType, String customer, String orderId, int licenseCount, long supportExpires, boolean isTrialLic, String productCode, String keyCode) {
        this.licenseType = licenseType;
        this.customer = customer;
        this.orderId = orderId;
        this.licenseCount = licenseCount;
        this.supportExpires = supportExpires;
        this.isTrial = isTrialLic;
        this.productCode = productCode;
        this.keyCode = keyCode;
    }

    static LicenseContract parse(String xml) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // Nothing in the XML changes this type.
        Decoder.LicenseType licenseType = Decoder.LicenseType.InvalidLicence;
        String customer = "";
        String orderId = "";
        int licenseCount = 0;
        long supportExpires = Long.MIN_VALUE;
        boolean isTrialLic = false;
        String productCode = "";
        String keyCode = null;

        // The first event reached is the root start tag, whose name matches no case. Whitespace
        // text events have a null name. Each readElementText call consumes its element through its
        // end tag, so the loop stops at the root's end tag.
        while(parser.next() != XmlPullParser.END_TAG) {
            String name = parser.getName();
            if(name != null) {
                switch(name) {
                    case "Customer":
                        customer = readElementText(parser, "Customer");
                        break;
                    case "OrderId":
                        orderId = readElementText(parser, "OrderId");
                        break;
                    case "LicenseCount":
                        // An empty element yields null, and parseInt then throws an exception that
                        // propagates out of parse.
                        licenseCount = Integer.parseInt(readElementText(parser, "LicenseCount"));
                        break;
                    case "SupportExpires":
                        // A date that fails to parse is logged and leaves Long.MIN_VALUE instead
                        // of aborting the parse.
                        String expires = readElementText(parser, "SupportExpires");

                        try {
                            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
                            Date date = format.parse(expires);
                            supportExpires = date.getTime();
                        } catch (ParseException ex) {
                            ex.printStackTrace();
                            supportExpires = Long.MIN_VALUE;
                        }
                        break;
                    case "IsTrialLicense":
                        // Only "true", in any case, gives true; null or any other text gives
                        // false.
                        isTrialLic = Boolean.parseBoolean(readElementText(parser, "IsTrialLicense"));
                        break;
                    case "KeyCode":
                        keyCode = readElementText(parser, "KeyCode");
                        break;
                    case "ProductCode":
                        productCode = readElementText(parser, "ProductCode");
                }
            }
        }

        // Empty elements yield null, so these reset to "" for the equalsIgnoreCase comparisons in
        // Decoder. keyCode is left as null.
        if(customer == null) {
            customer = "";
        }

        if(orderId == null) {
            orderId = "";
        }

        if(productCode == null) {
            productCode = "";
        }

        return new LicenseContract(licenseType, customer, orderId, licenseCount, supportExpires, isTrialLic, productCode, keyCode);
    }

    private static String readElementText(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
        // Both require calls use the empty namespace. For an empty element the single next() call
        // already reaches the end tag, and null is returned.
        parser.require(XmlPullParser.START_TAG, "", tagName);
        String result = null;
        if(parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }

        parser.require(XmlPullParser.END_TAG, "", tagName);
        return result;
    }

    final Decoder.LicenseType licenseType;
    final String customer;
    final String orderId;
    final int licenseCount;
    final long supportExpires;
    final boolean isTrial;
    final String productCode;
    final String keyCode;
    /**
     * invalid and notSet differ only in their license type.
     */
    static final LicenseContract invalid = new LicenseContract(Decoder.LicenseType.InvalidLicence, null, null, 0, -9223372036854775808L, false, null, null);
    static final LicenseContract notSet;

    static {
        notSet = new LicenseContract(Decoder.LicenseType.NotSet, null, null, 0, -9223372036854775808L, false, null, null);
    }
}
