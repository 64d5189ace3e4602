package com.sf.m3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

/** Shared steps of the tests: the app's profile list, its settings, and the screens it starts. */
class TestData {

    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Empties the process-wide profile list, which outlives a single test. */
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
        return ConnectionProfileList.getInstance(app());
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

    static void speech(boolean on) {
        app().getSharedPreferences("Preferencias", Context.MODE_PRIVATE).edit().putBoolean("speechApp", on).commit();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Opens the main screen with the extras that Utils.gotoMain puts in, past its permission requests. */
    static MainActivity main(String profileName, boolean modoProgramacion) {
        Intent intent = new Intent(app(), MainActivity.class)
                .putExtra("profileName", profileName).putExtra("modoProgramacion", modoProgramacion);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowActivity.IntentForResult request;
        while ((request = shadowOf(main).getNextStartedActivityForResult()) != null) answer(main, request, false);
        last(main);
        return main;
    }

    /** The one permission a request of the app asks for, or null when it is no permission request. */
    static String permission(ShadowActivity.IntentForResult request) {
        String[] names = request.intent.getStringArrayExtra(NAMES);
        return "android.content.pm.action.REQUEST_PERMISSIONS".equals(request.intent.getAction()) && names.length == 1 ? names[0] : null;
    }

    /** The request a tap started for one permission, with nothing started after it. */
    static ShadowActivity.IntentForResult requested(Activity activity, String permission) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(permission, permission(request));
        assertEquals(request.intent, last(activity));
        return request;
    }

    /** Answers a permission request the way the phone's permission screen does. */
    static void answer(Activity activity, ShadowActivity.IntentForResult request, boolean granted) {
        String[] names = request.intent.getStringArrayExtra(NAMES);
        if (granted) shadowOf(app()).grantPermissions(names);
        Intent result = new Intent().putExtra(NAMES, names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[] {granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, result);
        idle();
    }

    /** The last Intent the activity started since the previous call, or null. */
    static Intent last(Activity activity) {
        Intent last = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).clearNextStartedActivities();
        return last;
    }

    /** A view of the screen shown in MainActivity's fragment container. */
    @SuppressWarnings("unchecked")
    static <T extends View> T view(MainActivity main, int id) {
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.contenedorFragments).getView().findViewById(id);
    }

    /** Long-presses a row of the profile list and picks an item of its menu. */
    static void menu(ProfileListActivity list, int row, int item) {
        ListView listView = list.findViewById(R.id.profile_list);
        listView.getOnItemLongClickListener().onItemLongClick(listView, listView.getChildAt(row), row, row);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    /** Taps a view of the shown screen; the sms_body of the Intent it started, or null. */
    static String click(MainActivity main, int id) {
        view(main, id).performClick();
        idle();
        Intent sms = last(main);
        return sms == null ? null : sms.getStringExtra("sms_body");
    }
}
