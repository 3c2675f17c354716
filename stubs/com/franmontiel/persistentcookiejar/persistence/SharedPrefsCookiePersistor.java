// Stand-in for PersistentCookieJar (com.franmontiel.persistentcookiejar): not served by Maven Central.
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import okhttp3.Cookie;
import okhttp3.HttpUrl;

/** Keeps each cookie in SharedPreferences as "url TAB Set-Cookie text", under a key naming its identity. */
public class SharedPrefsCookiePersistor {
    private final SharedPreferences prefs;

    public SharedPrefsCookiePersistor(Context context) {
        prefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    private static String key(Cookie c) {
        return c.name() + "|" + c.domain() + "|" + c.path() + "|" + c.secure() + "|" + c.hostOnly();
    }

    public List<Cookie> loadAll() {
        List<Cookie> out = new ArrayList<>();
        for (Object v : prefs.getAll().values()) {
            String s = String.valueOf(v);
            int tab = s.indexOf('\t');
            HttpUrl url = tab < 0 ? null : HttpUrl.parse(s.substring(0, tab));
            Cookie c = url == null ? null : Cookie.parse(url, s.substring(tab + 1));
            if (c != null) out.add(c);
        }
        return out;
    }

    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor e = prefs.edit();
        for (Cookie c : cookies) {
            String url = (c.secure() ? "https://" : "http://") + c.domain() + c.path();
            // Stores URL and Set-Cookie text; the library stores an encoded serialized cookie
            // under a URL-and-name key, so neither reads the other's entries.
            e.putString(key(c), url + "\t" + c);
        }
        e.apply();
    }

    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor e = prefs.edit();
        for (Cookie c : cookies) e.remove(key(c));
        e.apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
