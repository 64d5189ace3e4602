/*
 * Runs MainActivity in programming mode for the "Casa" profile and checks its six programming
 * screens: the SMS each Enviar and Consultar button builds, the clear icons, the time-field
 * filter, panel replies and phone numbers picked from contacts. screen(n) opens programming mode
 * and taps forward n-1 times, so each test starts on the screen it checks. A reply is built as a
 * raw SMS-DELIVER PDU and broadcast with SMS_RECEIVED_ACTION. The activity answers with a dialog,
 * and the fields are checked after its positive button. Contactos serves phone rows for the
 * contact picker, with the numbers set by pick() before each tap.
 */
package com.sf.m3;

import static com.sf.m3.TestData.click;
import static com.sf.m3.TestData.idle;
import static com.sf.m3.TestData.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Telephony;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class ProgrammingTest {

    @Before
    public void setUp() {
        TestData.reset();
        // Colour index 3 has no effect here, because programming mode paints color1 and toolBar1,
        // as the first test checks.
        TestData.profile("Casa", 3);
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tvProfileName)).getText().toString();
    }

    private static void setText(MainActivity main, int id, String text) {
        ((EditText) view(main, id)).setText(text);
    }

    private static void select(MainActivity main, int id, int position) {
        ((Spinner) view(main, id)).setSelection(position);
        idle();
    }

    private static void check(MainActivity main, int... ids) {
        for (int id : ids) ((CheckBox) view(main, id)).setChecked(true);
    }

    private static void forward(MainActivity main) {
        main.findViewById(R.id.ivForward).performClick();
        idle();
    }

    /**
     * Screens run 1 TELEFONOS, 2 USUARIOS, 3 ZONAS, 4 GENERALES, 5 TIPO DE ZONAS and 6 ESPECIALES,
     * so screen(4) taps forward three times.
     */
    private static MainActivity screen(int number) {
        MainActivity main = TestData.main("Casa", true);
        for (int i = 1; i < number; i++) forward(main);
        return main;
    }

    @Test
    public void programmingModeOpensOnTelefonosAndStepsThroughSixScreens() {
        TestData.speech(true);
        ProfileListActivity list = Robolectric.buildActivity(ProfileListActivity.class).setup().get();
        // The modoProgramacion menu item asks for confirmation, and its positive button starts
        // MainActivity with modoProgramacion true.
        TestData.menu(list, 0, R.id.modoProgramacion);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = TestData.last(list);
        assertTrue(intent.getBooleanExtra("modoProgramacion", false));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(ContextCompat.getColor(main, R.color.color1),
                ((ColorDrawable) main.findViewById(R.id.clMainActivity).getBackground()).getColor());
        assertEquals(ContextCompat.getColor(main, R.color.toolBar1),
                ((ColorDrawable) main.findViewById(R.id.tbMain).getBackground()).getColor());
        assertEquals("TELEFONOS", title(main));
        assertSpoken("Programacion de teléfonos");
        // Back on the first programming screen stays on TELEFONOS.
        main.findViewById(R.id.ivBack).performClick();
        idle();
        assertEquals("TELEFONOS", title(main));

        // Title and spoken text after each forward tap. The last three screens speak their own
        // title.
        String[][] screens = {{"USUARIOS", "Programacion de usuarios"}, {"ZONAS", "Programacion de zonas"},
                {"GENERALES", "GENERALES"}, {"TIPO DE ZONAS", "TIPO DE ZONAS"}, {"ESPECIALES", "ESPECIALES"}};
        for (String[] screen : screens) {
            forward(main);
            assertEquals(screen[0], title(main));
            assertSpoken(screen[1]);
        }
        // Forward on ESPECIALES stays there, and back then moves one screen.
        forward(main);
        assertEquals("ESPECIALES", title(main));
        main.findViewById(R.id.ivBack).performClick();
        idle();
        assertEquals("TIPO DE ZONAS", title(main));
    }

    @Test
    public void telefonosSendsBlankPhonesAsStarsWithTheCallFlag() {
        MainActivity main = screen(1);
        setText(main, R.id.etTel1, "1155550101");
        setText(main, R.id.etTel3, "  ");
        // Phone boxes go in order, with blank or whitespace-only ones as "*". Eight phone slots
        // follow g1, then the call flag (0 here, 1 once cbLLamada is checked) and "#".
        assertEquals("1234g1,1155550101,*,*,*,*,*,*,*,0,#", click(main, R.id.btnEnviar));
        check(main, R.id.cbLLamada);
        assertEquals("1234g1,1155550101,*,*,*,*,*,*,*,1,#", click(main, R.id.btnEnviar));
        // Consultar sends only password, screen command and "#".
        assertEquals("1234g1#", click(main, R.id.btnConsultar));
    }

    @Test
    public void usuariosSendsTenSlotsAndClearsThem() {
        MainActivity main = screen(2);
        setText(main, R.id.etUsuario2, "Ana");
        setText(main, R.id.etUsuario10, "Luis");
        // Ten user slots, each blank one sent as "*".
        assertEquals("1234g2,*,Ana,*,*,*,*,*,*,*,Luis,#", click(main, R.id.btnEnviar));
        // A clear icon sends nothing, so click() gives null, and it empties only its own slot.
        assertNull(click(main, R.id.ivUsuario10));
        assertEquals("1234g2,*,Ana,*,*,*,*,*,*,*,*,#", click(main, R.id.btnEnviar));
        setText(main, R.id.etUsuario10, "Luis");
        // ivTodos empties every user slot.
        click(main, R.id.ivTodos);
        assertEquals("1234g2,*,*,*,*,*,*,*,*,*,*,#", click(main, R.id.btnEnviar));
        assertEquals("1234g2#", click(main, R.id.btnConsultar));
    }

    @Test
    public void zonasSendsFourteenSlotsAndClearsThem() {
        MainActivity main = screen(3);
        setText(main, R.id.etZona1, "Puerta");
        setText(main, R.id.etZona14, "Patio");
        // Fourteen zone slots, with names in their own positions and the rest as "*".
        assertEquals("1234g3,Puerta,*,*,*,*,*,*,*,*,*,*,*,*,Patio,#", click(main, R.id.btnEnviar));
        click(main, R.id.ivZona1);
        assertEquals("1234g3,*,*,*,*,*,*,*,*,*,*,*,*,*,Patio,#", click(main, R.id.btnEnviar));
        click(main, R.id.ivTodos);
        assertEquals("1234g3,*,*,*,*,*,*,*,*,*,*,*,*,*,*,#", click(main, R.id.btnEnviar));
        assertEquals("1234g3#", click(main, R.id.btnConsultar));
    }

    @Test
    public void generalesSendsTimesAndOneBasedSpinnerCodes() {
        MainActivity main = screen(4);
        // With nothing entered, five text slots are "*" and three spinner codes follow, each the
        // position plus one, so the defaults read 1,1,1.
        assertEquals("1234g4,*,*,*,*,*,1,1,1,#", click(main, R.id.btnEnviar));
        setText(main, R.id.etNombreEquipo, "Casa");
        setText(main, R.id.etTiempoEntrada, "30");
        setText(main, R.id.etTiempoSalida, "45");
        setText(main, R.id.etTiempoSirena, "250");
        select(main, R.id.spZ1Tipo, 2);
        select(main, R.id.spPgm1Tipo, 1);
        select(main, R.id.spPgm2Tipo, 3);
        // Worked example: spZ1Tipo at position 2 sends 3, spPgm1Tipo at 1 sends 2 and spPgm2Tipo
        // at 3 sends 4. The second slot has no box set here and stays "*".
        assertEquals("1234g4,Casa,*,30,45,250,3,2,4,#", click(main, R.id.btnEnviar));
        click(main, R.id.ivTiempoSirena);
        assertEquals("1234g4,Casa,*,30,45,*,3,2,4,#", click(main, R.id.btnEnviar));
        // ivTodos clears the text slots only, and the spinner codes 3,2,4 stay.
        click(main, R.id.ivTodos);
        assertEquals("1234g4,*,*,*,*,*,3,2,4,#", click(main, R.id.btnEnviar));
        assertEquals("1234g4#", click(main, R.id.btnConsultar));
    }

    @Test
    public void timeFieldsTakeOnlyWholeNumbersFromOneTo250() {
        MainActivity main = screen(4);
        for (int id : new int[] {R.id.etTiempoEntrada, R.id.etTiempoSalida, R.id.etTiempoSirena}) {
            EditText time = view(main, id);
            // A leading 0 and a letter are both refused, so the box stays empty.
            time.getText().append("0");
            time.getText().append("a");
            assertEquals("", time.getText().toString());
            time.getText().append("2");
            time.getText().append("5");
            // Appending 1 to 25 would give 251, over 250, so it is refused. The following 0 gives
            // 250.
            time.getText().append("1");
            assertEquals("25", time.getText().toString());
            time.getText().append("0");
            assertEquals("250", time.getText().toString());
            // Whole replacements are filtered too, and "1" is accepted.
            time.setText("1");
            assertEquals("1", time.getText().toString());
            time.setText("100");
            // Deleting the first digit of 100 would leave 00, which starts with 0, so the edit is
            // refused.
            time.getText().delete(0, 1);
            assertEquals("100", time.getText().toString());
            // Replacing the whole text with 7 leaves a valid number and is accepted.
            time.getText().replace(0, 3, "7");
            assertEquals("7", time.getText().toString());
        }
    }

    @Test
    public void tipoDeZonasSendsTheZoneCodeTableAndFlags() {
        MainActivity main = screen(5);
        // Twenty codes follow g5, all 0 at first: fourteen zone-type codes, then six flags.
        assertEquals("1234g5,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,#", click(main, R.id.btnEnviar));
        select(main, R.id.spZ1Tipo, 2);
        select(main, R.id.spZ2Tipo, 1);
        select(main, R.id.spZ5Tipo, 2);
        select(main, R.id.spZ6Tipo, 2);
        select(main, R.id.spZ14Tipo, 1);
        check(main, R.id.cbSAE, R.id.cbZ6Cab);
        // Position 1 sends 1 on every zone shown, while position 2 sends a code that depends on
        // the zone: 3 on zone 1, 4 on zone 5 and 2 on zone 6. The two checked boxes set two of the
        // last six values to 1.
        assertEquals("1234g5,3,1,0,0,4,2,0,0,0,0,0,0,0,1,1,0,0,0,0,1,#", click(main, R.id.btnEnviar));
        select(main, R.id.spZ1Tipo, 1);
        select(main, R.id.spZ5Tipo, 1);
        select(main, R.id.spZ6Tipo, 1);
        // Moving those zones back to position 1 turns each of their codes into 1.
        assertEquals("1234g5,1,1,0,0,1,1,0,0,0,0,0,0,0,1,1,0,0,0,0,1,#", click(main, R.id.btnEnviar));
        assertEquals("1234g5#", click(main, R.id.btnConsultar));
    }

    @Test
    public void especialesSendsSevenFlagsInOrder() {
        MainActivity main = screen(6);
        check(main, R.id.cbArmDisarm, R.id.cbSSB, R.id.cbBeepSirena);
        // Seven flags in a fixed order. Checking ArmDisarm, SSB and BeepSirena gives 1 first and 1
        // in the last two places.
        assertEquals("1234g6,1,0,0,0,0,1,1,#", click(main, R.id.btnEnviar));
        check(main, R.id.cbElectrico, R.id.cbSAE, R.id.cbSAA, R.id.cbSNC);
        ((CheckBox) view(main, R.id.cbArmDisarm)).setChecked(false);
        // The four boxes checked next fill places two to five, and unchecking ArmDisarm clears the
        // first.
        assertEquals("1234g6,0,1,1,1,1,1,1,#", click(main, R.id.btnEnviar));
        assertEquals("1234g6#", click(main, R.id.btnConsultar));
    }

    /** An SMS-DELIVER PDU from the panel's number with a UCS-2 body. */
    private static byte[] pdu(String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The data coding 0x08 below marks UCS-2, two bytes per character, hence the big-endian
        // UTF-16 encoding.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(0x00); // no SMSC
        pdu.write(0x04); // SMS-DELIVER
        pdu.write(10);   // ten digits: 1155550111
        pdu.write(0x81);
        for (int b : new int[] {0x11, 0x55, 0x55, 0x10, 0x11}) pdu.write(b);
        pdu.write(0x00); // protocol
        pdu.write(0x08); // UCS-2
        // Seven bytes of service-centre time stamp, the fixed size of that field in an
        // SMS-DELIVER.
        for (int b : new int[] {0x62, 0x21, 0x71, 0x01, 0x00, 0x00, 0x00}) pdu.write(b);
        // For UCS-2 the length byte counts octets, so the body must stay within one byte's range.
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    /** The panel's reply as it reaches the main screen; the "respuesta recibida" dialog it opens. */
    private static AlertDialog reply(MainActivity main, String text) {
        // The "format" extra tells the platform's SMS parser the PDUs are 3GPP, and idle() lets
        // the activity handle the broadcast.
        main.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {pdu(text)}).putExtra("format", "3gpp"));
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok(AlertDialog dialog) {
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void panelReplyFillsTelefonosAfterOk() {
        MainActivity main = screen(1);
        AlertDialog dialog = reply(main, "*#g1,1144441111,*,1144443333,*,*,*,*,*,0");
        assertEquals("TELEFONOS", title(main));
        // While the dialog is up, the title and progScreenNumber are still those of screen 1.
        assertEquals(1, main.progScreenNumber);
        ok(dialog);
        // After OK the first programming fragment holds the reply's values. "*" becomes an empty
        // box, and the final 0 leaves the call box unchecked.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.contenedorFragments) instanceof Prog1Fragment);
        assertEquals("1144441111", ((EditText) view(main, R.id.etTel1)).getText().toString());
        assertEquals("", ((EditText) view(main, R.id.etTel2)).getText().toString());
        assertEquals("1144443333", ((EditText) view(main, R.id.etTel3)).getText().toString());
        assertFalse(((CheckBox) view(main, R.id.cbLLamada)).isChecked());
        // SMS_RECIBIDO is gone from bundleToProg1 once the reply is applied.
        assertFalse(main.bundleToProg1.containsKey("SMS_RECIBIDO"));
    }

    @Test
    public void panelRepliesCutShortOrWithBlankCodesFillWhatTheyHold() {
        MainActivity main = screen(3);
        setText(main, R.id.etZona14, "Garage");
        // A reply holding only two zone names fills those and empties the rest, including the name
        // typed in zone 14.
        ok(reply(main, "*#g3,Puerta,Ventana"));
        assertEquals("Ventana", ((EditText) view(main, R.id.etZona2)).getText().toString());
        assertEquals("", ((EditText) view(main, R.id.etZona14)).getText().toString());
        assertFalse(main.bundleToProg3.containsKey("SMS_RECIBIDO"));

        forward(main);
        // In this generales reply the first spinner code is "*" and the last is missing. Both keep
        // the default position and are sent as 1, while 2 is sent as 2.
        ok(reply(main, "*#g4,Casa,*,30,45,120,*,2"));
        assertEquals("1234g4,Casa,*,30,45,120,1,2,1,#", click(main, R.id.btnEnviar));
        forward(main);
        // In tipo de zonas, the non-numeric "x" counts as 0 and codes past the end of the reply
        // stay 0.
        ok(reply(main, "*#g5,3,x,1"));
        assertEquals("1234g5,3,0,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,#", click(main, R.id.btnEnviar));

        // A Prog4Fragment created with a reply string shows the same dialog, and a reply holding
        // only the name fills that box.
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.contenedorFragments, Prog4Fragment.newInstance("*#g4,Taller", null)).commitNow();
        ok((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals("Taller", ((EditText) view(main, R.id.etNombreEquipo)).getText().toString());
    }

    /** The phones of one contact, id 7, as the contacts provider lists them. */
    public static class Contactos extends ContentProvider {
        /**
         * Set by pick() before each tap. It is static because Robolectric creates the provider
         * instance.
         */
        static String[] numeros;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {Phone.NUMBER, Phone.TYPE});
            if (uri.equals(Phone.CONTENT_URI) && selection.equals(Phone.CONTACT_ID + "=?") && args[0].equals("7"))
                for (String numero : numeros) cursor.addRow(new Object[] {numero, Phone.TYPE_MOBILE});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Taps a search icon and checks it starts ACTION_PICK on contacts. It then returns contact 7
     * as the result, and idle() lets the follow-up query and any chooser run.
     */
    private static void pick(MainActivity main, int button, String... numeros) {
        Contactos.numeros = numeros;
        view(main, button).performClick();
        Intent picker = TestData.last(main);
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.getData());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        idle();
    }

    @Test
    public void contactPickFillsThePhoneBox() {
        Robolectric.setupContentProvider(Contactos.class, ContactsContract.AUTHORITY);
        MainActivity main = screen(1);
        view(main, R.id.ivBuscarTel2).performClick();
        // Without READ_CONTACTS the tap only asks for it and leaves the box empty.
        TestData.requested(main, Manifest.permission.READ_CONTACTS);
        assertEquals("", ((EditText) view(main, R.id.etTel2)).getText().toString());

        shadowOf(TestData.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        pick(main, R.id.ivBuscarTel2, "+54 11 5555-0122");
        // Non-digits are stripped, so "+54 11 5555-0122" becomes 541155550122.
        assertEquals("541155550122", ((EditText) view(main, R.id.etTel2)).getText().toString());

        pick(main, R.id.ivBuscarTel8, "11 5555-0123", "11 5555-0124");
        // With two numbers a chooser appears, an android.app.AlertDialog rather than the support
        // one. Picking item 1 fills the second number.
        android.app.AlertDialog list = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(list).clickOnItem(1);
        assertEquals("1155550124", ((EditText) view(main, R.id.etTel8)).getText().toString());

        // A long press on the search icon empties its box.
        view(main, R.id.ivBuscarTel2).performLongClick();
        assertEquals("", ((EditText) view(main, R.id.etTel2)).getText().toString());
    }

    /**
     * Reads the last text spoken by the most recently created TextToSpeech, so it must follow the
     * action that speaks.
     */
    private static void assertSpoken(String text) {
        assertEquals(text, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }
}
