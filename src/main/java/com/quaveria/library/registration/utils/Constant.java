package com.quaveria.library.registration.utils;

import android.content.ContentResolver;
import android.provider.Settings;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.nio.charset.Charset;
import java.util.List;

public class Constant {

    /**
     * The wallet is bound to this device by its Android ID.
     */
    public static String getThisDeviceUniqueAndroidId(ContentResolver contentResolver) {
        return Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
    }

    /**
     * Splits the query of a URL built as "...?d=<encoded json>" back into decoded form pairs.
     */
    public static List<NameValuePair> getQueryParams(String url) {
        return URLEncodedUtils.parse(url.substring(url.indexOf("?") + 1), Charset.forName("UTF-8"));
    }
}
