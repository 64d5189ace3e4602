/*
 * Keeps the app's connection profiles in memory and mirrors them to the default shared preferences
 * as one JSON array string under the key "profiles". A single instance is created on the first
 * request and loads the stored array once. After that, every change goes through the in-memory
 * list, and save writes the whole list back. Lookups match the exact profile name, and adding
 * stops at MAX_PROFILES entries.
 */
package com.sf.m3;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConnectionProfileList {

    SharedPreferences sharedPref = null;
    private static ConnectionProfileList instance = null;
    static final int MAX_PROFILES = 10;

    private ArrayList<ConnectionProfile> profiles = new ArrayList<>();

    private ConnectionProfileList(Context context) {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        load();
    }

    /**
     * The context of the first call picks the preferences. Later calls return the same instance
     * and ignore their context.
     */
    static ConnectionProfileList getInstance(Context context) {
        if (instance == null) instance = new ConnectionProfileList(context);
        return instance;
    }

    private void load() {
        profiles.clear();
        try {
            // With no stored key the default "{}" is a JSON object, not an array, so the JSONArray
            // constructor throws and the catch leaves the list empty.
            String jsonProfiles = sharedPref.getString("profiles", "{}");
            JSONArray json = new JSONArray(jsonProfiles);
            for (int i = 0; i < json.length(); i++) {
                JSONObject item = json.getJSONObject(i);
                ConnectionProfile profile = new ConnectionProfile();

                // profileName and password are required: if either is missing, getString throws
                // and ends the loop, and only the profiles read before it are kept. The other keys
                // fall back to an empty string or 0.
                profile.setProfileName(item.getString("profileName"));
                profile.setPassword(item.getString("password"));
                profile.setPhoneNumber(item.optString( "phoneNumber"));
                profile.setHelpPhone( item.optString( "helpPhone"));

                profile.setHelpTextIndex(item.optInt( "helpTextIndex"));
                profile.setPanelModelIndex(item.optInt("panelModelIndex"));
                profile.setOperatorIndex(item.optInt("operatorIndex"));
                profile.setColorIndex(item.optInt("colorIndex"));
                profile.setCamaraIndex(item.optInt("camaraIndex"));

                profiles.add(profile);
            }
        } catch (Exception e) {
            Log.d("ContentValues", "json error: " + e);
        }
    }

    /**
     * Rebuilds the whole array from the list on each call, so changes made directly on profile
     * objects in the list are stored too. commit writes synchronously.
     */
    private void save() {
        try {
            JSONArray json = new JSONArray();
            for (ConnectionProfile profile : profiles) {
                JSONObject item = new JSONObject();
                item.put("profileName", profile.getProfileName());
                item.put("password", profile.getPassword());
                item.put("phoneNumber", profile.getPhoneNumber());

                item.put("helpPhone", profile.getHelpPhone());

                item.put("helpTextIndex", profile.getHelpTextIndex());
                item.put("panelModelIndex", profile.getPanelModelIndex());
                item.put("operatorIndex", profile.getOperatorIndex());
                item.put("colorIndex", profile.getColorIndex());
                item.put("camaraIndex", profile.getCamaraIndex());

               json.put(item);
            }

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("profiles", json.toString());
            editor.commit();
        } catch (Exception e) {
            Log.d("ContentValues", "json error: " + e);
        }
    }

    /**
     * Returns the live list, not a copy, so changes made through it are kept and written by the
     * next save.
     */
    ArrayList<ConnectionProfile> getProfiles() {
        return profiles;
    }

    ConnectionProfile getProfile(String name) {
        if (name != null) {
            for (ConnectionProfile profile : profiles) {
                if (name.equals(profile.getProfileName())) return profile;
            }
        }
        return null;
    }

    /**
     * Adds the profile only if no entry has its name and the list has room, but saves in every
     * case. That is how an edited profile already placed in the list gets stored. With 10 profiles
     * a new one is not added, and the caller is not told.
     */
    void setProfile(ConnectionProfile profile) {
        if (getProfile(profile.getProfileName()) == null && ! isFull()) {
            profiles.add(profile);
        }
        save();
    }

    /**
     * Removes only the first entry with that name and then saves. An unknown or null name changes
     * nothing and writes nothing.
     */
    void deleteProfile(String name) {
        if (name != null) {
            for (int i = 0; i < profiles.size(); i++) {
                if (name.equals(profiles.get(i).getProfileName())) {
                    profiles.remove(i);
                    save();
                    return;
                }
            }
        }
    }

    boolean isFull() {
        return profiles.size() >= MAX_PROFILES;
    }
}
