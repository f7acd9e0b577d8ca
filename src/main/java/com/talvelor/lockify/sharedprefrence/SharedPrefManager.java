package com.talvelor.lockify.sharedprefrence;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the logged-in agent (id, name, mobile, shop) and the profile email in the app's private
 * preferences. A stored user id means an agent is logged in.
 */
public class SharedPrefManager {
    private static final String PREF_NAME = "lockify_pref";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_MOBILE = "user_mobile";
    private static final String KEY_USER_SHOP = "user_shop";
    private static final String KEY_EMAIL_ID = "email_id";

    private final SharedPreferences preferences;

    private SharedPrefManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPrefManager getInstance(Context context) {
        return new SharedPrefManager(context);
    }

    private void save(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    private void delete(String key) {
        preferences.edit().remove(key).apply();
    }

    public void saveUserId(String userId) {
        save(KEY_USER_ID, userId);
    }

    public void saveUserName(String userName) {
        save(KEY_USER_NAME, userName);
    }

    public void saveUserMobile(String mobile) {
        save(KEY_USER_MOBILE, mobile);
    }

    public void saveUserShop(String shop) {
        save(KEY_USER_SHOP, shop);
    }

    public void saveEmailId(String emailId) {
        save(KEY_EMAIL_ID, emailId);
    }

    public String getUserId() {
        return preferences.getString(KEY_USER_ID, null);
    }

    public String getUsername() {
        return preferences.getString(KEY_USER_NAME, null);
    }

    public void deleteUserId() {
        delete(KEY_USER_ID);
    }

    public void deleteUserName() {
        delete(KEY_USER_NAME);
    }

    public void deleteUserMobile() {
        delete(KEY_USER_MOBILE);
    }

    public void deleteUserShop() {
        delete(KEY_USER_SHOP);
    }
}
