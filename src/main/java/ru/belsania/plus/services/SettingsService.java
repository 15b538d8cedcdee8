/*
 * Lazily created singleton that stores the signed-in user's login, password, name and email in a
 * private shared-preferences file reached through the current activity. A user counts as
 * authorized when both a login and a password are stored. Logout writes null to all four keys.
 */
package ru.belsania.plus.services;

import android.content.Context;
import android.content.SharedPreferences;

import ru.belsania.plus.utils.Resources;

public class SettingsService {
    private static SettingsService instance;
    private static final String KEY_SHARED_PREFS_SETTINGS = "key_prefs_name";
    private static final String KEY_LOGIN = "key_login";
    private static final String KEY_PASSWORD = "key_password";
    private static final String KEY_NAME = "key_name";
    private static final String KEY_EMAIL = "key_email";

    public static SettingsService instance(){
        if(instance == null){
            instance = new SettingsService();
        }

        return instance;
    }

    private SettingsService(){

    }

    private SharedPreferences getPrefs() {
        return Resources.instance().activity().getSharedPreferences(KEY_SHARED_PREFS_SETTINGS, Context.MODE_PRIVATE);
    }

    public void saveAuthInfo(String login, String password, String name, String email) {
        // Each field is a separate synchronous commit; putString with a null value removes the
        // key, which is how onLogout clears the stored values.
        getPrefs().edit().putString(KEY_LOGIN, login).commit();
        getPrefs().edit().putString(KEY_PASSWORD, password).commit();
        getPrefs().edit().putString(KEY_NAME, name).commit();
        getPrefs().edit().putString(KEY_EMAIL, email).commit();
    }

    public String getLogin() {
        return getPrefs().getString(KEY_LOGIN, null);
    }

    public String getPassword() {
        return getPrefs().getString(KEY_PASSWORD, null);
    }
    public String getName() {
        // Name and email default to an empty string, while login and password default to null so
        // isAuthorized can detect that they are absent.
        return getPrefs().getString(KEY_NAME, "");
    }

    public boolean isAuthorized() {
        return getLogin() != null && getPassword() != null;
    }

    public String getEmail() {
        return getPrefs().getString(KEY_EMAIL, "");
    }

    public void onLogout() {
        saveAuthInfo(null, null, null, null);
    }

}
