/*
 * Fills the public static fields below from the XML plist AppKeys.plist in the app's assets,
 * matching each key element's text to a field of the same name by reflection. The parser walks
 * start tags only and remembers the latest key. The value element after it decides the conversion:
 * int fields are parsed from the text, boolean fields take the tag name of an empty true or false
 * element, and all other fields take the text as is.
 */
package com.ralbefen.HUMarketing;

import android.app.Activity;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * The channels' keys, read from the plist in the app's assets: each key names a field here.
 */
public class AppKeys {
    public static String APPSFLYER_DEV_KEY;
    public static String TAPJOY_ID;
    public static String TAPJOY_KEY;
    public static String GOCPA_APP_ID;
    public static String GOCPA_ADVERTISER_ID;
    public static boolean GOCPA_REFERRAL;
    public static int PARTYTRACK_ID;
    public static String PARTYTRACK_KEY;
    public static String KuADCPA_ID;
    public static String KuADCPA_KEY;
    public static String CHARTBOOST_ID;
    public static String CHARTBOOST_SIG;
    public static String SPONSORPAY_APP_ID;
    public static String SPONSORPAY_USER_ID;
    public static String SPONSORPAY_SECURITY_TOKEN;

    public static void loadAppKeysFromPlist(Activity activity) {
        try {
            InputStream in = activity.getAssets().open("AppKeys.plist");
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if (tag.equals("key")) {
                    key = parser.nextText();
                } else if (tag.equals("string") || tag.equals("integer") || tag.equals("true") || tag.equals("false")) {
                    // A key with no matching field, or a value before any key, throws here; the
                    // catch below then ends the whole load, keeping the fields already set.
                    Field field = AppKeys.class.getField(key);
                    // The true and false elements have no text, so their tag name serves as the
                    // value.
                    String value = tag.equals("true") || tag.equals("false") ? tag : parser.nextText();
                    if (field.getType() == int.class) {
                        // For example, key PARTYTRACK_ID followed by integer 42 sets PARTYTRACK_ID
                        // to 42; non-numeric text throws NumberFormatException.
                        field.setInt(null, Integer.parseInt(value));
                    } else if (field.getType() == boolean.class) {
                        field.setBoolean(null, Boolean.parseBoolean(value));
                    } else {
                        field.set(null, value);
                    }
                }
            }
            in.close();
            Log.d("AppKeys", "loaded AppKeys.plist");
        } catch (Exception e) {
            Log.e("AppKeys", "cannot load AppKeys.plist", e);
        }
    }
}
