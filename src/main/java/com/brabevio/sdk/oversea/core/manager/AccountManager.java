/*
 * Keeps the current login in memory, and keeps a list of saved account and password pairs in
 * SdkCore's preferences as one JSON array string. Every read parses the stored string again. Every
 * change follows the same steps: removeAccount filters a freshly read copy, saveAccount puts the
 * new pair at index 0, and saveAccountList writes the whole list back. The parse methods turn a
 * server answer's data text into entity objects with optString, so missing keys become empty
 * strings.
 */
package com.brabevio.sdk.oversea.core.manager;

import com.brabevio.sdk.oversea.core.common.entity.LoginDate;
import com.brabevio.sdk.oversea.core.common.entity.User;
import com.brabevio.sdk.oversea.core.common.entity.UserDate;
import com.brabevio.sdk.oversea.core.core.SdkCore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The current login and the accounts saved on this device (newest first, with "late_account").
 */
public class AccountManager {

    /**
     * Preferences key of the JSON array; each element is an object with account and pwd keys.
     */
    private static final String KEY_ACCOUNT_LIST = "account_list";

    private static AccountManager instance;

    /**
     * Null while nobody is logged in.
     */
    private LoginDate loginDate;

    /**
     * Created on first use; synchronized so concurrent first calls get the same instance.
     */
    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public LoginDate getLoginDate() {
        return loginDate;
    }

    public void saveLoginData(LoginDate loginDate) {
        this.loginDate = loginDate;
    }

    public void clearLoginData() {
        loginDate = null;
    }

    /**
     * Searches a freshly parsed list in order and returns the first match, or null when the
     * account is not saved.
     */
    public User getUser(String account) {
        for (User user : getAccountList()) {
            if (user.getAccount().equals(account)) {
                return user;
            }
        }
        return null;
    }

    public ArrayList<User> getAccountList() {
        ArrayList<User> users = new ArrayList<>();
        try {
            // The "[]" default makes the first use, before anything is saved, yield an empty list.
            JSONArray array = new JSONArray(SdkCore.getInstance().preferences.getString(KEY_ACCOUNT_LIST, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                users.add(new User(item.optString("account"), item.optString("pwd")));
            }
        } catch (JSONException e) {
            // A malformed entry stops the loop here, and the users parsed before it are still
            // returned.
            e.printStackTrace();
        }
        return users;
    }

    /**
     * Puts the account first in the saved list and makes it the last used one.
     */
    public void saveAccount(String account, String pwd) {
        // Removing first means the list never holds the account twice, so logging in again only
        // moves it to the front; for example [b, a] after saveAccount(a) becomes [a, b].
        ArrayList<User> users = removeAccount(account);
        users.add(0, new User(account, pwd));
        saveAccountList(users);
        // Kept under its own key, apart from the list; deleteAccount does not change it.
        SdkCore.getInstance().preferences.put("late_account", account);
    }

    public void deleteAccount(String account) {
        saveAccountList(removeAccount(account));
    }

    /**
     * The saved list without the given account.
     */
    private ArrayList<User> removeAccount(String account) {
        ArrayList<User> users = getAccountList();
        // Walks backwards so that removing index i does not shift the entries still to be checked;
        // every copy of the account is removed.
        for (int i = users.size() - 1; i >= 0; i--) {
            if (users.get(i).getAccount().equals(account)) {
                users.remove(i);
            }
        }
        return users;
    }

    private void saveAccountList(ArrayList<User> users) {
        JSONArray array = new JSONArray();
        try {
            for (User user : users) {
                array.put(new JSONObject().put("account", user.getAccount()).put("pwd", user.getPwd()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole list is rewritten on every change, with only the entries added to the array
        // before any exception.
        SdkCore.getInstance().preferences.put(KEY_ACCOUNT_LIST, array.toString());
    }

    public UserDate parseUserDate(String json) {
        UserDate userDate = new UserDate();
        try {
            // Text that is not a JSON object throws here, so the returned UserDate keeps none of
            // the answer's fields.
            JSONObject data = new JSONObject(json);
            userDate.setAccount(data.optString("account"));
            userDate.setName(data.optString("name"));
            userDate.setGender(data.optString("gender"));
            userDate.setBirthday(data.optString("birthday"));
            userDate.setArea(data.optString("area"));
            userDate.setCrea_num(data.optString("crea_num"));
            userDate.setCommunication_type(data.optString("communication_type"));
            userDate.setEmail(data.optString("email"));
            userDate.setAddress(data.optString("address"));
            userDate.setTel(data.optString("tel"));
            userDate.setThird_name(data.optString("third_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userDate;
    }

    /**
     * Same pattern as parseUserDate; the pwd field read here is what loginOneKey saves as the
     * device account's password.
     */
    public LoginDate parseLoginDate(String json) {
        LoginDate loginDate = new LoginDate();
        try {
            JSONObject data = new JSONObject(json);
            loginDate.setUid(data.optString("uid"));
            loginDate.setToken(data.optString("token"));
            loginDate.setAccount(data.optString("account"));
            loginDate.setName(data.optString("name"));
            loginDate.setFb_status(data.optString("fb_status"));
            loginDate.setPwd(data.optString("pwd"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return loginDate;
    }
}
