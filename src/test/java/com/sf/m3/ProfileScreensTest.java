/*
 * Exercises the profile list, the profile editor, the settings screen and the persisted profile
 * list behind them. Tests create profiles through TestData and open a screen. They read the intent
 * that screen started with last() and, where the flow goes on, build the next activity from it
 * with open(). Dialogs are checked through the latest AlertDialog's message and buttons. Where a
 * value must come back from storage, tests call TestData.reset() before list().
 */
package com.sf.m3;

import static com.sf.m3.TestData.idle;
import static com.sf.m3.TestData.last;
import static com.sf.m3.TestData.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    @Before
    public void setUp() {
        TestData.reset();
    }

    private static ProfileListActivity openList() {
        return Robolectric.buildActivity(ProfileListActivity.class).setup().get();
    }

    /**
     * Fails at once if the intent targets another class, then builds and fully starts the activity
     * with that intent.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * idle() lets the spinner's selection callback run so the screen records the new position.
     */
    private static void select(Activity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Latest dialog shown anywhere in the test, so calls must follow the action that opens it.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String alert() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Presses a button of the latest dialog, given as a DialogInterface constant, and lets its
     * effects run.
     */
    private static void answer(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void listShowsOneRowPerProfileAndATapOpensItsMainScreen() {
        TestData.profile("Casa", 0);
        TestData.profile("Oficina", 1);
        ProfileListActivity list = openList();
        assertEquals("1.0.2", text(list, R.id.tvAppVersion));
        ListView rows = list.findViewById(R.id.profile_list);
        // One row per stored profile, in the order they were created.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Casa", ((TextView) rows.getChildAt(0).findViewById(R.id.label)).getText().toString());
        assertEquals("Oficina", ((TextView) rows.getChildAt(1).findViewById(R.id.label)).getText().toString());

        // Tapping row 1 opens MainActivity in user mode for "Oficina" and stores it as
        // lastProfileName in the "Preferencias" file.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Intent main = last(list);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Oficina", main.getStringExtra("profileName"));
        assertFalse(main.getBooleanExtra("modoProgramacion", true));
        assertEquals("Oficina", list.getSharedPreferences("Preferencias", Context.MODE_PRIVATE).getString("lastProfileName", null));

        // Back on the list leaves the activity running.
        list.onBackPressed();
        assertFalse(list.isFinishing());
    }

    @Test
    public void addButtonOpensTheEditorWhichSavesEveryField() {
        ProfileListActivity list = openList();
        click(list, R.id.btnAdd);
        ProfileABMActivity editor = open(ProfileABMActivity.class, last(list));
        // The name is typed with spaces around it and stored as "Casa", so saving trims it.
        type(editor, R.id.profile_name, " Casa ");
        type(editor, R.id.profile_password, "1234");
        type(editor, R.id.profile_phone, "1155550111");
        // On the editor, spZ1Tipo sets the operator index. The panel model is not touched and
        // stays 0.
        select(editor, R.id.spZ1Tipo, 2);
        select(editor, R.id.profile_help_type, 4);
        select(editor, R.id.spColor, 6);
        select(editor, R.id.spCamaras, 7);
        click(editor, R.id.button_save);

        ConnectionProfile casa = list().getProfile("Casa");
        assertEquals("1234", casa.getPassword());
        assertEquals("1155550111", casa.getPhoneNumber());
        assertEquals(0, casa.getPanelModelIndex());
        assertEquals(2, casa.getOperatorIndex());
        assertEquals(4, casa.getHelpTextIndex());
        assertEquals(6, casa.getColorIndex());
        assertEquals(7, casa.getCamaraIndex());
        // After saving, the editor starts the list again and finishes itself.
        assertEquals(ProfileListActivity.class.getName(), last(editor).getComponent().getClassName());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void editorRefusesEmptyAndExistingNamesAndCancelSavesNothing() {
        TestData.profile("Casa", 0);
        // Built with no intent, as for a new profile.
        ProfileABMActivity editor = Robolectric.buildActivity(ProfileABMActivity.class).setup().get();
        // A blank name is refused with msg_bad_name and an existing one with msg_existing_profile.
        // Neither refusal changes the stored profile or starts an activity.
        type(editor, R.id.profile_name, "  ");
        type(editor, R.id.profile_password, "9999");
        click(editor, R.id.button_save);
        assertEquals(editor.getString(R.string.msg_bad_name), alert());
        type(editor, R.id.profile_name, "Casa");
        click(editor, R.id.button_save);
        assertEquals(editor.getString(R.string.msg_existing_profile), alert());
        assertEquals(1, list().getProfiles().size());
        assertEquals("1234", list().getProfile("Casa").getPassword());
        assertNull(last(editor));

        type(editor, R.id.profile_name, "Oficina");
        // Cancel returns to the list without saving the typed name.
        click(editor, R.id.button_cancel);
        assertEquals(ProfileListActivity.class.getName(), last(editor).getComponent().getClassName());
        assertTrue(editor.isFinishing());
        assertNull(list().getProfile("Oficina"));
    }

    @Test
    public void fullListAlertsInsteadOfOpeningTheEditor() {
        // Once the list holds MAX_PROFILES profiles, the add button shows msg_too_much_profiles
        // instead of opening the editor.
        for (int i = 0; i < ConnectionProfileList.MAX_PROFILES; i++) TestData.profile("Perfil " + i, 0);
        ProfileListActivity list = openList();
        click(list, R.id.btnAdd);
        assertEquals(list.getString(R.string.msg_too_much_profiles), alert());
        assertNull(last(list));
    }

    @Test
    public void editOpensTheEditorFilledAndSaveStoresTheChanges() {
        TestData.profile("Casa", 2).setCamaraIndex(3);
        TestData.profile("Oficina", 0);
        ProfileListActivity list = openList();
        // Chooses the editar item of row 0's context menu, which passes the profile name to the
        // editor.
        TestData.menu(list, 0, R.id.editar);
        Intent intent = last(list);
        assertEquals("Casa", intent.getStringExtra("profileName"));
        ProfileABMActivity editor = open(ProfileABMActivity.class, intent);
        assertEquals("Casa", text(editor, R.id.profile_name));
        assertEquals("1234", text(editor, R.id.profile_password));
        assertEquals("1155550111", text(editor, R.id.profile_phone));
        // The spinners start at the stored indexes, colour 2 and camera 3.
        assertEquals(2, ((Spinner) editor.findViewById(R.id.spColor)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) editor.findViewById(R.id.spCamaras)).getSelectedItemPosition());

        select(editor, R.id.spColor, 5);
        type(editor, R.id.profile_name, "");
        click(editor, R.id.button_save);
        assertEquals(editor.getString(R.string.msg_bad_name), alert());
        type(editor, R.id.profile_name, "Oficina");
        click(editor, R.id.button_save);
        assertEquals(editor.getString(R.string.msg_existing_profile), alert());
        // Both refused saves leave the stored colour at 2 even though the spinner shows 5.
        assertEquals(2, list().getProfile("Casa").getColorIndex());
        // A second editor from the same intent changes the colour and is cancelled, and the stored
        // value stays 2.
        ProfileABMActivity cancelled = open(ProfileABMActivity.class, intent);
        select(cancelled, R.id.spColor, 1);
        click(cancelled, R.id.button_cancel);
        assertEquals(2, list().getProfile("Casa").getColorIndex());

        // Saving an edit under the profile's own name is allowed. The changed phone and colour are
        // kept and the untouched camera index survives.
        type(editor, R.id.profile_name, "Casa");
        type(editor, R.id.profile_phone, "1155550199");
        click(editor, R.id.button_save);
        // Reading after reset() checks the stored copy and that the edit did not add a profile.
        TestData.reset();
        assertEquals(2, list().getProfiles().size());
        assertEquals("1155550199", list().getProfile("Casa").getPhoneNumber());
        assertEquals(5, list().getProfile("Casa").getColorIndex());
        assertEquals(3, list().getProfile("Casa").getCamaraIndex());
    }

    @Test
    public void deleteAsksFirstAndSiRemovesTheProfile() {
        TestData.profile("Casa", 0);
        TestData.profile("Oficina", 0);
        ProfileListActivity list = openList();
        // The prompt names the profile. NEGATIVE keeps both profiles and starts nothing.
        TestData.menu(list, 0, R.id.borrar);
        assertEquals("Esta seguro que desea eliminar el perfil Casa?", alert());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, list().getProfiles().size());
        assertNull(last(list));

        TestData.menu(list, 0, R.id.borrar);
        // POSITIVE removes the profile, starts the list again and finishes the current one.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(list().getProfile("Casa"));
        assertEquals(1, list().getProfiles().size());
        assertEquals(ProfileListActivity.class.getName(), last(list).getComponent().getClassName());
        assertTrue(list.isFinishing());
    }

    @Test
    public void profilesAreStoredAsJsonAndReadBackOnTheNextStart() throws Exception {
        ConnectionProfile casa = TestData.profile("Casa", 6);
        casa.setPanelModelIndex(1);
        casa.setOperatorIndex(2);
        casa.setHelpTextIndex(3);
        casa.setHelpPhone("1155550188");
        casa.setCamaraIndex(7);
        list().setProfile(casa);
        // The list is stored as a JSON array under "profiles" in the default shared preferences,
        // one object per profile keyed by field name such as profileName.
        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(TestData.app());
        assertEquals("Casa", new JSONArray(stored.getString("profiles", null)).getJSONObject(0).getString("profileName"));

        // After reset() every field, the help phone and each index included, comes back from that
        // JSON.
        TestData.reset();
        ConnectionProfile back = list().getProfile("Casa");
        assertEquals("1234", back.getPassword());
        assertEquals("1155550111", back.getPhoneNumber());
        assertEquals("1155550188", back.getHelpPhone());
        assertEquals(1, back.getPanelModelIndex());
        assertEquals(2, back.getOperatorIndex());
        assertEquals(3, back.getHelpTextIndex());
        assertEquals(6, back.getColorIndex());
        assertEquals(7, back.getCamaraIndex());
    }

    @Test
    public void listKeepsOneProfilePerNameRefusesPastTheMaximumAndDeletes() {
        TestData.profile("Casa", 0);
        ConnectionProfile twin = new ConnectionProfile();
        twin.setProfileName("Casa");
        twin.setPassword("9999");
        // A second profile with an existing name is neither added nor swapped in: the count stays
        // 1 and the password stays 1234.
        list().setProfile(twin);
        assertEquals(1, list().getProfiles().size());
        assertEquals("1234", list().getProfile("Casa").getPassword());

        // These profiles and "Casa" together fill the list to MAX_PROFILES, so a further profile
        // is not stored.
        for (int i = 1; i < ConnectionProfileList.MAX_PROFILES; i++) TestData.profile("Perfil " + i, 0);
        assertTrue(list().isFull());
        TestData.profile("Once", 0);
        assertNull(list().getProfile("Once"));

        // Deleting frees a slot, and the reloaded list shows the deletion was persisted.
        list().deleteProfile("Casa");
        TestData.reset();
        assertEquals(ConnectionProfileList.MAX_PROFILES - 1, list().getProfiles().size());
        assertNull(list().getProfile("Casa"));
        assertFalse(list().isFull());
    }

    @Test
    public void settingsAreStoredByGuardarAndDroppedByCancelar() {
        SharedPreferences prefs = TestData.app().getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
        // Starting values the settings screen must show: speech on, last state off and an
        // emergency phone.
        prefs.edit().putString("testigo", "hola").putBoolean("speechApp", true).putBoolean("lastOpenState", false)
                .putString("phone", "1155550100").commit();
        ProfileListActivity list = openList();
        click(list, R.id.btnConfig);
        Intent intent = last(list);
        PreferenciasActivity settings = open(PreferenciasActivity.class, intent);
        assertTrue(((CheckBox) settings.findViewById(R.id.cbSpeech)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.cbLastState)).isChecked());
        assertEquals("1155550100", text(settings, R.id.etEmergenciasPhone));
        // Both boxes are toggled and the phone replaced. Guardar writes all three values and
        // finishes.
        click(settings, R.id.cbSpeech);
        click(settings, R.id.cbLastState);
        type(settings, R.id.etEmergenciasPhone, "1155550177");
        click(settings, R.id.btnGuardar);
        assertTrue(settings.isFinishing());
        assertFalse(prefs.getBoolean("speechApp", true));
        assertTrue(prefs.getBoolean("lastOpenState", false));
        assertEquals("1155550177", prefs.getString("phone", null));

        // A new settings screen shows the saved values. Cancelar finishes without writing, so
        // speechApp stays false and the phone keeps its saved value.
        settings = open(PreferenciasActivity.class, intent);
        click(settings, R.id.cbSpeech);
        type(settings, R.id.etEmergenciasPhone, "911");
        click(settings, R.id.btnCancelar);
        assertTrue(settings.isFinishing());
        assertFalse(prefs.getBoolean("speechApp", true));
        assertEquals("1155550177", prefs.getString("phone", null));
    }
}
