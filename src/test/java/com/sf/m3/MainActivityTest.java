/*
 * Drives MainActivity in user mode under Robolectric and checks what each toolbar arrow and screen
 * button starts: SMS intents to the panel, spoken confirmations, shared help messages with a map
 * link, the camera app launch, the emergency dial and web pages. setUp resets the fixture and
 * creates the "Casa" profile, and each test builds the activity through TestData.main after
 * adjusting that profile. Permission prompts show up as activities started for result and are
 * answered through TestData.answer. Location fixes go through the shadow location manager, and
 * every action is followed by idle() so posted work has run before the assertions.
 */
package com.sf.m3;

import static com.sf.m3.TestData.click;
import static com.sf.m3.TestData.idle;
import static com.sf.m3.TestData.last;
import static com.sf.m3.TestData.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Made fresh in setUp. Tests change its help, camera or operator index to choose the branch a
     * button takes. helpHeading... changes it after the activity exists, and armarMensaje still
     * picks up the new value.
     */
    private ConnectionProfile casa;

    @Before
    public void setUp() {
        TestData.reset();
        // Colour index 2 is what makes the user screen paint R.color.color3 and R.color.toolBar3
        // in the first test.
        casa = TestData.profile("Casa", 2);
    }

    /**
     * Returns whichever fragment currently fills the content container, so arrow taps are checked
     * by fragment class.
     */
    private static Object screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.contenedorFragments);
    }

    /**
     * idle() applies the fragment transaction the click posts, so screen() sees the new fragment.
     */
    private static void toolbar(MainActivity main, int id) {
        main.findViewById(id).performClick();
        idle();
    }

    private static ShadowLocationManager locations(MainActivity main) {
        return shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Sends a network-provider fix. idle() lets the activity's location callback run before the
     * caller builds a message.
     */
    private static void fix(MainActivity main, double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        locations(main).simulateLocation(location);
        idle();
    }

    @Test
    public void userScreensShowTheProfileColoursAndSwitchWithTheArrows() {
        // The second argument false opens user mode rather than programming mode.
        MainActivity main = TestData.main("Casa", false);
        assertEquals("Casa", ((TextView) main.findViewById(R.id.tvProfileName)).getText().toString());
        assertEquals(ContextCompat.getColor(main, R.color.color3),
                ((ColorDrawable) main.findViewById(R.id.clMainActivity).getBackground()).getColor());
        assertEquals(ContextCompat.getColor(main, R.color.toolBar3),
                ((ColorDrawable) main.findViewById(R.id.tbMain).getBackground()).getColor());
        assertTrue(screen(main) instanceof User1Fragment);
        toolbar(main, R.id.ivForward);
        assertTrue(screen(main) instanceof User2Fragment);
        // A second forward tap keeps User2Fragment, so the user screens stop at two.
        toolbar(main, R.id.ivForward);
        assertTrue(screen(main) instanceof User2Fragment);
        toolbar(main, R.id.ivBack);
        assertTrue(screen(main) instanceof User1Fragment);
        // The home icon starts the profile list. last() is the intent of the most recently started
        // activity.
        toolbar(main, R.id.ivBackToMain);
        assertEquals(ProfileListActivity.class.getName(), last(main).getComponent().getClassName());
    }

    @Test
    public void alarmCommandsOpenTheSmsAppWithPasswordAndSpeak() {
        // Speech is switched on before the activity is built so each tap below is spoken.
        TestData.speech(true);
        MainActivity main = TestData.main("Casa", false);
        // Buttons, commands and spoken texts line up by index. Each tap sends the profile password
        // followed by the command to the profile's phone.
        int[] buttons = {R.id.ivF1B1, R.id.ivF1B2, R.id.ivF1B3, R.id.ivF1B4, R.id.ivF1B7};
        String[] commands = {"a1#", "d1#", "p1#", "e1#", "es#"};
        String[] spoken = {", alarma, activando en modo total!", ",alarma, desactivando",
                ",alarma, activando en modo parcial", ",alarma, consultando estado", ",alarma, disparando sirena"};
        // The TextToSpeech the activity created. getLastSpokenText follows each tap in turn.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        for (int i = 0; i < buttons.length; i++) {
            view(main, buttons[i]).performClick();
            Intent sms = last(main);
            assertEquals(Intent.ACTION_SEND, sms.getAction());
            assertEquals("1155550111", sms.getStringExtra("address"));
            assertEquals("1234" + commands[i], sms.getStringExtra("sms_body"));
            assertEquals(spoken[i], tts.getLastSpokenText());
        }
        // Speech is turned off after the activity exists and the next tap is still silent, so the
        // setting is read on each click rather than at start.
        TestData.speech(false);
        tts.clearLastSpokenText();
        // click() yields the SMS body of the tap. The command is still sent when nothing is
        // spoken.
        assertEquals("1234a1#", click(main, R.id.ivF1B1));
        assertNull(tts.getLastSpokenText());
    }

    @Test
    public void helpMessageSharesHeadingAndMapLinkOnlyWithLocationPermission() {
        // Help index 1 selects the "Alarma Medica" heading expected below.
        casa.setHelpTextIndex(1);
        MainActivity main = TestData.main("Casa", false);
        view(main, R.id.ivF1B5).performClick();
        // Without location permission the tap only starts a request for ACCESS_FINE_LOCATION.
        ShadowActivity.IntentForResult request = TestData.requested(main, Manifest.permission.ACCESS_FINE_LOCATION);

        // After the grant, and with the network provider enabled, the next tap shares the message.
        // With no fix yet the link reads 0.0,0.0.
        TestData.answer(main, request, true);
        locations(main).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        view(main, R.id.ivF1B5).performClick();
        Intent share = last(main);
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("Alarma Medica\r\nhttp://maps.google.com/?q=0.0,0.0", share.getStringExtra(Intent.EXTRA_TEXT));
        // After a fix of -34.6,-58.4 the link carries those values in Java's default double text.
        fix(main, -34.6, -58.4);
        view(main, R.id.ivF1B6).performClick();
        share = last(main);
        assertEquals("com.facebook.katana", share.getPackage());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Alarma Medica\r\nhttp://maps.google.com/?q=-34.6,-58.4", share.getStringExtra(Intent.EXTRA_TEXT));

        // checkActivities(true) makes startActivity fail when no installed activity resolves the
        // intent. Both share buttons then fall back to their error toasts.
        shadowOf(TestData.app()).checkActivities(true);
        view(main, R.id.ivF1B5).performClick();
        assertEquals("No se pudo abrir WhatsApp", ShadowToast.getTextOfLatestToast());
        view(main, R.id.ivF1B6).performClick();
        assertEquals("No se pudo abrir Facebook", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpHeadingFollowsTheHelpIndexAndZeroReadingsKeepTheLastFix() {
        // Granting before the activity is built avoids the request, so armarMensaje can be called
        // directly.
        shadowOf(TestData.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = TestData.main("Casa", false);
        locations(main).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Headings for help indexes 0 to 5. Index 5 has no heading, so only the link remains.
        String[] headings = {"S.O.S\r\n", "Alarma Medica\r\n", "Alarma de incendio\r\n", "Estoy en camino\r\n", "Accidente\r\n", ""};
        for (int i = 0; i < headings.length; i++) {
            casa.setHelpTextIndex(i);
            // armarMensaje returns true and leaves the text in smsBody, which the test reads
            // directly.
            assertTrue(main.armarMensaje());
            assertEquals(headings[i] + "http://maps.google.com/?q=0.0,0.0", main.smsBody.toString());
        }
        // The first fix sets both coordinates. The second has latitude 0.0, and the message keeps
        // -34.6 while taking -58.5. A zero coordinate is therefore ignored on its own rather than
        // dropping the whole fix. The heading is empty because the help index is still 5 from the
        // loop.
        fix(main, -34.6, -58.4);
        main.armarMensaje();
        fix(main, 0.0, -58.5);
        main.armarMensaje();
        assertEquals("http://maps.google.com/?q=-34.6,-58.5", main.smsBody.toString());
    }

    @Test
    public void cameraButtonOpensTheChosenAppOrAsksToInstallIt() {
        // With the camera index the fixture gives the profile, the camera button starts disabled.
        assertFalse(view(TestData.main("Casa", false), R.id.ivF1B8).isEnabled());

        // Index 3 enables the button. While the chosen app has no launcher activity, a tap shows
        // the install dialog and starts nothing.
        casa.setCamaraIndex(3);
        MainActivity main = TestData.main("Casa", false);
        view(main, R.id.ivF1B8).performClick();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Debe instalar la APP de camaras", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertNull(last(main));

        // Registering an activity with a MAIN/LAUNCHER filter for the app's package gives the
        // package manager a launch intent, which the next tap starts.
        ShadowPackageManager packages = shadowOf(main.getPackageManager());
        ComponentName camaras = new ComponentName("com.hikvision.hikconnect", "com.hikvision.hikconnect.Inicio");
        packages.addActivityIfNotPresent(camaras);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(camaras, launcher);
        view(main, R.id.ivF1B8).performClick();
        Intent open = last(main);
        assertEquals(camaras, open.getComponent());
        assertTrue(open.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void emergencyCallDialsTheSettingsPhoneOnlyWithCallPermission() {
        MainActivity main = TestData.main("Casa", false);
        // Without CALL_PHONE the tap only starts a permission request.
        view(main, R.id.ivF1B9).performClick();
        ShadowActivity.IntentForResult request = TestData.requested(main, Manifest.permission.CALL_PHONE);

        // After the grant, the dial falls back to 911 while "phone" is unset in the "Preferencias"
        // file.
        TestData.answer(main, request, true);
        view(main, R.id.ivF1B9).performClick();
        Intent dial = last(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:911", dial.getDataString());
        // The number is written with commit() after the activity exists and the next dial uses it,
        // so the setting is read on each tap.
        main.getSharedPreferences("Preferencias", Context.MODE_PRIVATE).edit().putString("phone", "1155550100").commit();
        view(main, R.id.ivF1B9).performClick();
        assertEquals("tel:1155550100", last(main).getDataString());
    }

    @Test
    public void secondUserScreenSendsPgmBalanceAndListeningAndOpensThePages() {
        // Operator index 1 is set for the balance button, which in this case sends "?2#".
        casa.setOperatorIndex(1);
        MainActivity main = TestData.main("Casa", false);
        toolbar(main, R.id.ivForward);
        int[] buttons = {R.id.ivF2B1, R.id.ivF2B2, R.id.ivF2B3, R.id.ivF2B4, R.id.ivF2B5, R.id.ivF2B6};
        // PGM 1 on and off, PGM 2 on and off, balance, then listening, in button order.
        String[] commands = {"s1on#", "s1off#", "s2on#", "s2off#", "?2#", "ea#"};
        for (int i = 0; i < buttons.length; i++) assertEquals("1234" + commands[i], click(main, buttons[i]));
        // The last three buttons open fixed web pages with ACTION_VIEW.
        int[] pages = {R.id.ivF2B7, R.id.ivF2B8, R.id.ivF2B9};
        String[] urls = {"http://www.alarm-vendor.example/tutoriales.php", "http://www.alarm-vendor.example/yorecomiendo",
                "http://www.alarm-vendor.example/novedadesapp"};
        for (int i = 0; i < pages.length; i++) {
            view(main, pages[i]).performClick();
            Intent page = last(main);
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(urls[i], page.getDataString());
        }
    }

    @Test
    public void startAsksForEachPermissionInTurnAndToastsEachAnswer() {
        // Built directly with only the profile name so the start-up permission requests can be
        // answered one by one.
        Intent intent = new Intent(TestData.app(), MainActivity.class).putExtra("profileName", "Casa");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS};
        String[] toasts = {"GPS permitido", "PHONE no permitido", "CONTACTS permitido", "read phone state no permitido", "SMS permitido"};
        locations(main).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Only one request is pending at a time, and the next appears after the previous is
        // answered, in the array's order. Even indexes are granted and odd ones refused, which
        // gives the alternating toasts.
        for (int i = 0; i < permissions.length; i++) {
            ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(permissions[i], TestData.permission(request));
            TestData.answer(main, request, i % 2 == 0);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            // The fix is sent just after location is granted, with the network provider already
            // enabled, and the final message carries it.
            if (i == 0) fix(main, -34.6, -58.4);
        }
        // After the fifth answer no request is left pending.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        main.armarMensaje();
        assertTrue(main.smsBody.toString().endsWith("?q=-34.6,-58.4"));
        // Granting location shows only the "permitido" toast, never the refusal.
        assertFalse(ShadowToast.showedToast("GPS no permitido"));
    }
}
