package com.sf.m3;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/** Empties the app's process-wide profile list and stores profiles through it. */
class TestData {

    static void reset() {
        try {
            Field instance = ConnectionProfileList.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static ConnectionProfileList list() {
        return ConnectionProfileList.getInstance(RuntimeEnvironment.getApplication());
    }

    static ConnectionProfile profile(String name, int colorIndex) {
        ConnectionProfile profile = new ConnectionProfile();
        profile.setProfileName(name);
        profile.setPassword("1234");
        profile.setPhoneNumber("1155550111");
        profile.setColorIndex(colorIndex);
        list().setProfile(profile);
        return profile;
    }
}
