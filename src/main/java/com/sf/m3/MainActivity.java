/*
 * Runs the app's main screen: a fragment container that shows one of two user screens or, in
 * programming mode, one of six numbered programming screens, switched by the toolbar arrows. The
 * profile name and the mode come from the starting intent, and the profile looked up in
 * ConnectionProfileList supplies the colours, camera index, help text, password and phone number.
 * The fragments call back into public methods here to dial, share an alert text with the last
 * stored location, open a camera app or send a password-prefixed SMS command. Data reaches the
 * fragments through Bundles set as their arguments in onCreate and filled in later. In programming
 * mode, a receiver registered from onResume to onPause routes panel replies back to the matching
 * screen. At start-up, permissions are requested one after another through
 * onRequestPermissionsResult.
 */
package com.sf.m3;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

/**
 * Implements every fragment's interaction listener through the single empty onFragmentInteraction,
 * and the speech init listener, so onInit runs once the engine built in onCreate is ready.
 */
public class MainActivity extends AppCompatActivity
        implements User1Fragment.OnFragmentInteractionListener,
                    User2Fragment.OnFragmentInteractionListener,
                    Prog1Fragment.OnFragmentInteractionListener,
                    Prog2Fragment.OnFragmentInteractionListener,
                    Prog3Fragment.OnFragmentInteractionListener,
                    Prog4Fragment.OnFragmentInteractionListener,
                    Prog5Fragment.OnFragmentInteractionListener,
                    Prog6Fragment.OnFragmentInteractionListener,
                    WaitFragment.OnFragmentInteractionListener,
                     TextToSpeech.OnInitListener {
    private static final String TAG="MAIN";
    private Toolbar toolbar;
    private LocationManager locationManager = null;
    /**
     * Each permission has its own request code so onRequestPermissionsResult can tell the answers
     * apart. solicitarPermisoSiguiente relies on their ascending order from 101 to 105 to know
     * which requests are still ahead.
     */
    private static final int REQ_CODE_GPS = 101,REQ_CODE_PHONE=102;
    public static final int REQ_CODE_CONTACTS = 103;
    public static final int REQ_READ_PHONE_STATE = 104;
    public static final int REQ_RECEIVE_SMS = 105;
    /**
     * Created once in onCreate and reused by every replace, so each screen keeps the same
     * arguments Bundle for the whole life of the activity.
     */
    User1Fragment user1Fragment;
    User2Fragment user2Fragment;
    Prog1Fragment prog1Fragment;
    Prog2Fragment prog2Fragment;
    Prog3Fragment prog3Fragment;
    Prog4Fragment prog4Fragment;
    Prog5Fragment prog5Fragment;
    Prog6Fragment prog6Fragment;
    WaitFragment waitFragment;
    //SERVICIOS PARA LOS TELEFONOS
    private TextToSpeech tts;
    /**
     * Current programming screen, kept from 1 to 6 by the arrow handlers and set by smsReceiver.
     * Because onResume shows it again, returning to the activity reopens the last screen.
     */
    int progScreenNumber=1;
    /**
     * Key for every ConnectionProfileList lookup here. It comes from the intent extra, or the
     * first stored profile when that extra is missing.
     */
    private String profileName="-";
    /**
     * Read once in onCreate and never changed afterwards, so the receiver registration in onResume
     * and the unregistration in onPause always match.
     */
    private Boolean modoProgramacion = false;
    /**
     * Toolbar arrows, null until onCreate finds them. hideToolBarButtons and showToolBarButtons
     * need them set.
     */
    private View btnBackToMain=null,btnBack=null,btnForward=null;
    final SmsManager smsManager = SmsManager.getDefault();
    /**
     * Shared by armarMensaje and smsSend. Each clears it before building, so the text from one is
     * lost when the other runs.
     */
    final StringBuffer smsBody = new StringBuffer();
    /**
     * Arguments Bundles for the screens of the same number. Entries put here after onCreate are
     * read by those screens when they are next created.
     */
    final Bundle bundleToUser1 = new Bundle();
    final Bundle bundleToUser2 = new Bundle();
    final Bundle bundleToProg1 = new Bundle();
    final Bundle bundleToProg2 = new Bundle();
    final Bundle bundleToProg3= new Bundle();
    final Bundle bundleToProg4 = new Bundle();
    final Bundle bundleToProg5= new Bundle();
    final Bundle bundleToProg6= new Bundle();
    /**
     * Last fix from locationListener, 0 until the first update arrives. armarMensaje puts these
     * into the shared link.
     */
    private double lastLongitud=0;
    private double lastLatitud=0;
    private final LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            // A zero coordinate is ignored and the previous one kept, each axis on its own. For
            // example, a fix of (0.0, -58.4) leaves lastLatitud unchanged and sets lastLongitud to
            // -58.4.
            if (location.getLatitude() != 0.0)
                lastLatitud = location.getLatitude();
            if (location.getLongitude() != 0.0)
                lastLongitud = location.getLongitude();
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };
    /**
     * Registered only while this activity is resumed in programming mode. A panel reply holding
     * "*#gN" goes to bundleToProgN under "SMS_RECIBIDO", and screen N is shown anew, after
     * waitFragment has replaced the shown screen at once (commitNow, not in the same batch), so
     * that screen N is created again and opens its "respuesta recibida" dialog.
     */
    private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A long reply can arrive in several parts, so their bodies are joined in order before
            // searching for the tag.
            StringBuilder texto = new StringBuilder();
            for (SmsMessage parte : Telephony.Sms.Intents.getMessagesFromIntent(intent))
                texto.append(parte.getMessageBody());
            Bundle[] bundles = {bundleToProg1, bundleToProg2, bundleToProg3, bundleToProg4, bundleToProg5, bundleToProg6};
            // Tags are tried from 1 upward and the first hit wins. A text holding both "*#g2" and
            // "*#g5" goes to screen 2, and a text with no tag is ignored.
            for (int n = 1; n <= 6; n++) {
                if (texto.indexOf("*#g" + n) >= 0) {
                    bundles[n - 1].putString("SMS_RECIBIDO", texto.toString());
                    progScreenNumber = n;
                    getSupportFragmentManager().beginTransaction().replace(R.id.contenedorFragments, waitFragment).commitNow();
                    mostrarProgScreen();
                    return;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"onCreate() called");
        //SETEO DE LOS PARAMETROS A LOS DIFERENRENTES FRAGMENTOS
        tts = new TextToSpeech(this,this);
        // getStringExtra returns null when the extra is missing, which the fallback below handles.
        profileName = getIntent().getStringExtra("profileName");
        modoProgramacion = getIntent().getBooleanExtra("modoProgramacion",false);
        user1Fragment = new User1Fragment();
        user1Fragment.setArguments(bundleToUser1);
        user2Fragment = new User2Fragment();
        user2Fragment.setArguments(bundleToUser2);
        prog1Fragment = new Prog1Fragment();
        prog1Fragment.setArguments(bundleToProg1);
        prog2Fragment = new Prog2Fragment();
        prog2Fragment.setArguments(bundleToProg2);
        prog3Fragment = new Prog3Fragment();
        prog3Fragment.setArguments(bundleToProg3);
        prog4Fragment = new Prog4Fragment();
        prog4Fragment.setArguments(bundleToProg4);
        prog5Fragment = new Prog5Fragment();
        prog5Fragment.setArguments(bundleToProg5);
        prog6Fragment = new Prog6Fragment();
        prog6Fragment.setArguments(bundleToProg6);
        waitFragment = new WaitFragment();
        if (profileName==null){
            Log.d(TAG,"profileName is null!!!");
            // Needs at least one stored profile; with an empty list get(0) throws and the activity
            // cannot start.
            profileName = ConnectionProfileList.getInstance(this).getProfiles().get(0).getProfileName();
        }
        setContentView(R.layout.activity_main);
        TextView tv = (TextView)findViewById(R.id.tvProfileName);
        tv.setText(profileName);
        toolbar = (Toolbar)findViewById(R.id.tbMain);
        // Stored before user1Fragment is shown in onResume, so that screen can read the camera
        // index from its arguments.
        bundleToUser1.putInt("CAMARA_INDEX",ConnectionProfileList.getInstance(this).getProfile(profileName).getCamaraIndex());
        // En modo programacion todos los colores salvo el primero vuelven al color1
        switch (ConnectionProfileList.getInstance(this).getProfile(profileName).getColorIndex()){
            // Colour index 0 already uses color1. An index outside 0 to 6 matches no case and
            // leaves the layout's own colours.
            case 0:
                ((ConstraintLayout) findViewById(R.id.clMainActivity)).setBackgroundColor(ContextCompat.getColor(this, R.color.color1));
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.toolBar1));
                break;
            case 1:
                ((ConstraintLayout) findViewById(R.id.clMainActivity)).setBackgroundColor(ContextCompat.getColor(this, R.color.color2));
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.toolBar2));
                if (modoProgramacion){
                    ((ConstraintLayout) findViewById(R.id.clMainActivity)).setBackgroundColor(ContextCompat.getColor(this, R.color.color1));
                    toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.toolBar1));
                }
                break;
            case 2:
                ((ConstraintLayout) findViewById(R.id.clMainActivity)).setBackgroundColor(ContextCompat.getColor(this, R.color.color3));
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.toolBar3));
                if (modoProgramacion){
                    ((ConstraintLayout) findViewById(R.id.clMainActivity)).setBackgroundColor(ContextCompat.getColor(this, R.color.color1));
                    toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.toolBar1));
                }
                break;
            case 3:
                ((ConstraintLayout) findViewById(R.id.clMainActivity)).setBackgroundColor(ContextCompat.getColor(this, R.color.color4));
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.toolBar4));
                if (modoProgramacion){
                    ((ConstraintLayout) findViewById(R.id.clMainActivity)).setBackgroundColor(ContextCompat.getColor(this, R.color.color1));
                    toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.toolBar1));
                }
                break;
            case 4:
                ((ConstraintLayout) findViewById(R.id.clMainActivity)).setBackgroundColor(ContextCompat.getColor(this, R.color.color5));
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.toolBar5));
                if (modoProgramacion){
                    ((ConstraintLayout) findViewById(R.id.clMainActivity)).setBackgroundColor(ContextCompat.getColor(this, R.color.color1));
                    toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.toolBar1));
                }
                break;
            case 5:
                ((ConstraintLayout) findViewById(R.id.clMainActivity)).setBackgroundColor(ContextCompat.getColor(this, R.color.color6));
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.toolBar6));
                if (modoProgramacion){
                    ((ConstraintLayout) findViewById(R.id.clMainActivity)).setBackgroundColor(ContextCompat.getColor(this, R.color.color1));
                    toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.toolBar1));
                }
                break;
            case 6:
                ((ConstraintLayout) findViewById(R.id.clMainActivity)).setBackgroundColor(ContextCompat.getColor(this, R.color.color7));
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.toolBar7));
                if (modoProgramacion){
                    ((ConstraintLayout) findViewById(R.id.clMainActivity)).setBackgroundColor(ContextCompat.getColor(this, R.color.color1));
                    toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.toolBar1));
                }
                break;
        }
        // These views must exist in activity_main; the calls below would throw on null.
        btnBackToMain = findViewById(R.id.ivBackToMain);
        btnBack = findViewById(R.id.ivBack);
        btnForward = findViewById(R.id.ivForward);
        btnBackToMain.setHapticFeedbackEnabled(true);
        btnBackToMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.performHapticFeedback(MainActivity.this);
                // Leaves this screen for the profile list via Utils.
                Utils.gotoProfileList(MainActivity.this);
            }
        });
        btnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.performHapticFeedback(MainActivity.this);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The extra is put after replace but before commit. user2Fragment holds this
                // Bundle as its arguments, so the value is already there when the screen is
                // created.
                if (!modoProgramacion) {
                    fragmentTransaction.replace(R.id.contenedorFragments, user2Fragment);
                    bundleToUser2.putInt("OPERATOR_INDEX", ConnectionProfileList.getInstance(MainActivity.this).getProfile(profileName).getOperatorIndex());
                } else{ //Modo programacion
                    // Forward stops at 6. At screen 6 the number stays 6 and prog6Fragment is
                    // simply replaced again.
                    if (progScreenNumber < 6) progScreenNumber+=1;
                    switch (progScreenNumber){
                        case 1:
                            TextView tv1 = (TextView)findViewById(R.id.tvProfileName);
                            tv1.setText("TELEFONOS");
                            fragmentTransaction.replace(R.id.contenedorFragments, prog1Fragment);
                            break;
                        case 2:
                            TextView tv2 = (TextView)findViewById(R.id.tvProfileName);
                            tv2.setText("USUARIOS");
                            fragmentTransaction.replace(R.id.contenedorFragments, prog2Fragment);
                            break;
                        case 3:
                            TextView tv3 = (TextView)findViewById(R.id.tvProfileName);
                            tv3.setText("ZONAS");
                            fragmentTransaction.replace(R.id.contenedorFragments, prog3Fragment);
                            break;
                        case 4:
                            TextView tv4 = (TextView)findViewById(R.id.tvProfileName);
                            tv4.setText("GENERALES");
                            fragmentTransaction.replace(R.id.contenedorFragments, prog4Fragment);
                            break;
                        case 5:
                            TextView tv5 = (TextView)findViewById(R.id.tvProfileName);
                            tv5.setText("TIPO DE ZONAS");
                            fragmentTransaction.replace(R.id.contenedorFragments, prog5Fragment);
                            break;
                        case 6:
                            TextView tv6 = (TextView)findViewById(R.id.tvProfileName);
                            tv6.setText("ESPECIALES");
                            fragmentTransaction.replace(R.id.contenedorFragments, prog6Fragment);
                            break;
                    }
                }
                // commit is asynchronous, so the new screen appears on a later pass of the main
                // thread, not before this method returns.
                fragmentTransaction.commit();
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.performHapticFeedback(MainActivity.this);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                if (!modoProgramacion){
                    // Outside programming mode, back always returns to the first user screen.
                    fragmentTransaction.replace(R.id.contenedorFragments, user1Fragment);
                } else{ //Modo programacion
                    // Back stops at 1. At screen 1 the number stays 1 and prog1Fragment is shown
                    // again.
                    if (progScreenNumber > 1) progScreenNumber-=1;
                    switch (progScreenNumber){
                        case 1:
                            TextView tv1 = (TextView)findViewById(R.id.tvProfileName);
                            tv1.setText("TELEFONOS");
                            fragmentTransaction.replace(R.id.contenedorFragments, prog1Fragment);
                            break;
                        case 2:
                            TextView tv2 = (TextView)findViewById(R.id.tvProfileName);
                            tv2.setText("USUARIOS");
                            fragmentTransaction.replace(R.id.contenedorFragments, prog2Fragment);
                            break;
                        case 3:
                            TextView tv3 = (TextView)findViewById(R.id.tvProfileName);
                            tv3.setText("ZONAS");
                            fragmentTransaction.replace(R.id.contenedorFragments, prog3Fragment);
                            break;
                        case 4:
                            TextView tv4 = (TextView)findViewById(R.id.tvProfileName);
                            tv4.setText("GENERALES");
                            fragmentTransaction.replace(R.id.contenedorFragments, prog4Fragment);
                            break;
                        case 5:
                            TextView tv5 = (TextView)findViewById(R.id.tvProfileName);
                            tv5.setText("TIPO DE ZONAS");
                            fragmentTransaction.replace(R.id.contenedorFragments, prog5Fragment);
                            break;
                        case 6:
                            TextView tv6 = (TextView)findViewById(R.id.tvProfileName);
                            tv6.setText("ESPECIALES");
                            fragmentTransaction.replace(R.id.contenedorFragments, prog6Fragment);
                            break;
                    }
                }
                fragmentTransaction.commit();
            }
        });
        //*** SOLUCITUDES DE PERMISOS **
        // GPS
        locSolicitudPermiso();
        // If location was already granted, locSolicitudPermiso made no request and no answer will
        // come, so the chain starts here. Otherwise the answer for REQ_CODE_GPS starts it.
        if (permissionsLocGranted()) solicitarPermisoSiguiente(REQ_CODE_GPS);
    }

    /**
     * The system answers one permission request at a time and drops any other made meanwhile, so
     * the start-up requests follow one another: this asks for the first one after requestCode not
     * yet granted, and its answer in onRequestPermissionsResult asks for the rest.
     */
    void solicitarPermisoSiguiente(int requestCode) {
        //PHONE
        if (requestCode < REQ_CODE_PHONE && !permissionsPhoneGranted()) phoneSolicitudPermiso();
        //CONTACTOS
        else if (requestCode < REQ_CODE_CONTACTS && !permissionsContactsGranted()) contactsSolicitudPermiso();
        //Read Phone State
        else if (requestCode < REQ_READ_PHONE_STATE && !permissionsPhoneStateGranted()) phoneStateSolicitudPermiso();
        //Receive SMS
        else if (requestCode < REQ_RECEIVE_SMS) smsSolicitudPermiso();
    }

    public boolean armarMensaje() {
        // Without fine location this only asks for the permission and returns false, leaving
        // smsBody as it was. With it, a single network update is requested, but that update
        // arrives later through locationListener. The text below therefore uses the last stored
        // fix, not the one just requested.
        if (permissionsLocGranted()) {
            requestLocation();
        } else{
            locSolicitudPermiso();
            return false;
        }
        // Only reached with the permission granted; the old text is cleared before the new one is
        // built.
        smsBody.delete(0,smsBody.length());
        // The profile's help text index picks the first line, for example 1 gives "Alarma Medica".
        // An index outside 0 to 4 adds no first line.
        switch (ConnectionProfileList.getInstance(this).getProfile(profileName).getHelpTextIndex()){
            case 0:
                smsBody.append("S.O.S\r\n");
                break;
            case 1:
                smsBody.append("Alarma Medica\r\n");
                break;
            case 2:
                smsBody.append("Alarma de incendio\r\n");
                break;
            case 3:
                smsBody.append("Estoy en camino\r\n");
                break;
            case 4:
                smsBody.append("Accidente\r\n");
                break;
        }
        // Map query link built from the stored fix. With lastLatitud -34.6 and lastLongitud -58.4
        // it ends "?q=-34.6,-58.4"; before any fix it ends "?q=0.0,0.0".
        smsBody.append("http://maps.google.com/?q=");
        smsBody.append(lastLatitud);
        smsBody.append(",");
        smsBody.append(lastLongitud);
        return true;
    }

    /**
     * The index, taken from the profile's camera setting, selects the package of a camera viewer
     * app; index 0 means none is chosen.
     */
    public void abrirCamaras(int cameraIndex){
        Utils.performHapticFeedback(this);
        String appToOpen = "";
        switch (cameraIndex) {
            case 0:
                appToOpen = "ninguno";
                break;
            case 1:
                appToOpen = "com.mm.android.direct.gdmssphoneLite";
                break;
            case 2:
                appToOpen = "com.mm.android.direct.gdmssphone";
                break;
            case 3:
                appToOpen = "com.hikvision.hikconnect";
                break;
            case 4:
                appToOpen = "com.siera.isms";
                break;
            case 5:
                appToOpen = "com.xc.hdscreen";
                break;
            case 6:
                appToOpen = "com.mm.android.easy4ip";
                break;
            case 7:
                appToOpen = "com.cygnusmobileviewer.mobile.phone";
                break;
        }
        if (appToOpen != "ninguno") {
            // getLaunchIntentForPackage returns null when the package isn't installed, and then an
            // error dialog asks the user to install it.
            Intent intent = getPackageManager().getLaunchIntentForPackage(appToOpen);
            if (intent == null) {
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
                dlgAlert.setTitle("ERROR");  //Title
                dlgAlert.setMessage("Debe instalar la APP de camaras");   //Message
                dlgAlert.setIcon(R.mipmap.logo_091117);
                dlgAlert.show();
            }
            if (intent != null) {
                // Adds the launcher category before starting, so the app opens as if launched from
                // the home screen.
                intent.addCategory(android.content.Intent.CATEGORY_LAUNCHER);
                startActivity(intent);
            }
        }
    }

    /**
     * Shares the text built by armarMensaje as plain text, restricted to one app package. Without
     * the location permission armarMensaje only asks for it, and nothing is shared. Without the
     * app, a toast says so.
     */
    public void openWapp(){
        Utils.performHapticFeedback(this);
        if (!armarMensaje()) return;
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, smsBody.toString());
        sendIntent.setPackage("com.whatsapp");
        try {
            startActivity(sendIntent);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, "No se pudo abrir WhatsApp", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Works like openWapp, restricted to another app package, with its own toast when that app is
     * missing.
     */
    public void openFace(){
        Utils.performHapticFeedback(this);
        if (!armarMensaje()) return;
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, smsBody.toString());
        sendIntent.setPackage("com.facebook.katana");
        try {
            startActivity(sendIntent);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, "No se pudo abrir Facebook", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the dialer with the number stored under "phone" in the "Preferencias" preferences, or
     * "911" when none is stored.
     */
    public void llamar911() {
        Utils.performHapticFeedback(this);
        SharedPreferences prefs = this.getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
        if (permissionsPhoneGranted()) {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + prefs.getString("phone", "911"))));
        } else{
            // Without the call permission this only asks for it. The user must tap again once it
            // is granted, and the answer also continues the start-up chain.
            phoneSolicitudPermiso();
            return;
        }
    }

    /**
     * Opens a help page in the browser. ActivityNotFoundException means no app handles the link,
     * and a toast is shown instead.
     */
    public void irAWebSF(){
        try{
            Utils.performHapticFeedback(this);
            Uri uri = Uri.parse("http://www.alarm-vendor.example/tutoriales.php");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch(ActivityNotFoundException anfe){
            Toast.makeText(this,"No se pudo acceder a la pagina WEB",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same handling as irAWebSF, for another page.
     */
    public void irAWebGift(){
        try{
            Utils.performHapticFeedback(this);
            Uri uri = Uri.parse("http://www.alarm-vendor.example/yorecomiendo");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch(ActivityNotFoundException anfe){
            Toast.makeText(this,"No se pudo acceder a la pagina WEB",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same handling as irAWebSF, for another page.
     */
    public void irAWebNovedades(){
        try{
            Utils.performHapticFeedback(this);
            Uri uri = Uri.parse("http://www.alarm-vendor.example/novedadesapp");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch(ActivityNotFoundException anfe){
            Toast.makeText(this,"No se pudo acceder a la pagina WEB",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps the default back behaviour and only logs it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d(TAG,"onBackPressed() called");
    }

    @Override
    public void onResume() {
        showToolBarButtons();
        // Outside programming mode, each resume shows the first user screen again, dropping a
        // second user screen that was shown before.
        if (!modoProgramacion)
            getSupportFragmentManager().beginTransaction().replace(R.id.contenedorFragments, user1Fragment).commit();
        // Registered only here and unregistered in onPause, so panel replies are handled only
        // while this screen is in front.
        if (modoProgramacion)
            registerReceiver(smsReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
        // In programming mode this shows screen progScreenNumber; in user mode it does nothing.
        mostrarProgScreen();
        super.onResume();
        Log.d(TAG,"onResume() called");
    }

    /**
     * In programming mode, shows programming screen progScreenNumber and its title.
     */
    void mostrarProgScreen() {
        // Outside programming mode nothing changes. A number outside 1 to 6 would match no case
        // and leave the current screen.
        if (modoProgramacion) {
            switch (progScreenNumber) {
                case 1:
                    TextView tv1 = (TextView) findViewById(R.id.tvProfileName);
                    tv1.setText("TELEFONOS");
                    getSupportFragmentManager().beginTransaction().replace(R.id.contenedorFragments, prog1Fragment).commit();
                    break;
                case 2:
                    TextView tv2 = (TextView) findViewById(R.id.tvProfileName);
                    tv2.setText("USUARIOS");
                    getSupportFragmentManager().beginTransaction().replace(R.id.contenedorFragments, prog2Fragment).commit();
                    break;
                case 3:
                    TextView tv3 = (TextView) findViewById(R.id.tvProfileName);
                    tv3.setText("ZONAS");
                    getSupportFragmentManager().beginTransaction().replace(R.id.contenedorFragments, prog3Fragment).commit();
                    break;
                case 4:
                    TextView tv4 = (TextView) findViewById(R.id.tvProfileName);
                    tv4.setText("GENERALES");
                    getSupportFragmentManager().beginTransaction().replace(R.id.contenedorFragments, prog4Fragment).commit();
                    break;
                case 5:
                    TextView tv5 = (TextView) findViewById(R.id.tvProfileName);
                    tv5.setText("TIPO DE ZONAS");
                    getSupportFragmentManager().beginTransaction().replace(R.id.contenedorFragments, prog5Fragment).commit();
                    break;
                case 6:
                    TextView tv6 = (TextView) findViewById(R.id.tvProfileName);
                    tv6.setText("ESPECIALES");
                    getSupportFragmentManager().beginTransaction().replace(R.id.contenedorFragments, prog6Fragment).commit();
                    break;
            }
        }
    }

    /**
     * Stops and releases the speech engine created in onCreate; it is not used after this.
     */
    public void onDestroy() {
        // Don't forget to shutdown tts!
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        // A location update still pending would otherwise keep this activity alive.
        if (locationManager != null) locationManager.removeUpdates(locationListener);
        Log.d(TAG,"onDestroy() called");
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG,"onStart() called");
    }

    @Override
    public void onPause() {
        // Must mirror the registration in onResume; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        if (modoProgramacion) unregisterReceiver(smsReceiver);
        super.onPause();
        Log.d(TAG,"onPause() called");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG,"onStop() called");
    }

    /**
     * Fragments may call this through their listener interfaces; nothing is done with the Uri.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    /**
     * With the permission already granted, this asks for a fix instead. Either way it returns
     * before any location arrives.
     */
    void locSolicitudPermiso() {
        if (!permissionsLocGranted())
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQ_CODE_GPS);
        else
            requestLocation();
    }

    /**
     * Asks only when not yet granted; the answer arrives in onRequestPermissionsResult under
     * REQ_CODE_PHONE.
     */
    void phoneSolicitudPermiso() {
        if (!permissionsPhoneGranted())
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQ_CODE_PHONE);
    }

    /**
     * Asks only when not yet granted; the answer arrives under REQ_CODE_CONTACTS.
     */
    void contactsSolicitudPermiso() {
        if (!permissionsContactsGranted())
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQ_CODE_CONTACTS);
    }

    /**
     * Asks only when not yet granted; the answer arrives under REQ_READ_PHONE_STATE.
     */
    void phoneStateSolicitudPermiso() {
        if (!permissionsPhoneStateGranted())
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQ_READ_PHONE_STATE);
    }

    /**
     * Last step of the start-up chain; the answer arrives under REQ_RECEIVE_SMS.
     */
    void smsSolicitudPermiso() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS}, REQ_RECEIVE_SMS);
    }

    /**
     * Keeps the manager in a field so onDestroy can remove the listener. Only the network provider
     * is used; when it is off, this only logs and the last stored fix stays as it was.
     */
    public void requestLocation() {
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // Either fine or coarse location is enough to request the update; with neither, it
            // returns quietly.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // A null Looper delivers the single update on the calling thread's looper, here the
            // main thread, through locationListener.
            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
        } else {
            Log.d(TAG, "nada enable");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // One toast is built empty and given its text by whichever branch matches. An unknown code
        // shows nothing.
        Toast toastMessage = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        if (requestCode == REQ_CODE_GPS) {
            // Check if the only required permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("Permissions", "GPS Permission Granted");
                toastMessage.setText("GPS permitido");
                toastMessage.show();
                requestLocation();
            } else {
                // Permission request was denied.
                Log.d("Permissions", "GPS Permission Not Granted");
                toastMessage.setText("GPS no permitido");
                toastMessage.show();
            }
        } else  if (requestCode == REQ_CODE_PHONE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("Permissions", "Phone Permission Granted");
                toastMessage.setText("PHONE permitido");
                toastMessage.show();
            } else {
                // Permission request was denied.
                Log.d("Permissions", "PHONE Permission Not Granted");
                toastMessage.setText("PHONE no permitido");
                toastMessage.show();
            }
        } else if(requestCode == REQ_CODE_CONTACTS){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("Permissions", "Contacts Permission Granted");
                toastMessage.setText("CONTACTS permitido");
                toastMessage.show();
            } else {
                // Permission request was denied.
                Log.d("Permissions", "CONTACTS Permission Not Granted");
                toastMessage.setText("CONTACTS no permitido");
                toastMessage.show();
            }
        } else if (requestCode == REQ_READ_PHONE_STATE){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("Permissions", "Read Phone state Permission Granted");
                toastMessage.setText("read phone state permitido");
                toastMessage.show();
            } else {
                // Permission request was denied.
                Log.d("Permissions", "Read Phone state Permission Not Granted");
                toastMessage.setText("read phone state no permitido");
                toastMessage.show();
            }
        } else if (requestCode == REQ_RECEIVE_SMS){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                toastMessage.setText("SMS permitido");
            } else {
                toastMessage.setText("SMS no permitido");
            }
            toastMessage.show();
        }
        // Continues with the next missing permission after this code; for example, after code 102
        // it asks for contacts if they are not yet granted. After code 105 nothing more is asked.
        solicitarPermisoSiguiente(requestCode);
    }

    /**
     * Only fine location counts here, although requestLocation would also accept coarse.
     */
    private Boolean permissionsLocGranted(){
        return ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private Boolean permissionsPhoneGranted(){
        return ContextCompat.checkSelfPermission(this,Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }

    public Boolean permissionsContactsGranted(){
        return ContextCompat.checkSelfPermission(this,Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    public Boolean permissionsPhoneStateGranted(){
        return ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            int result = tts.setLanguage(Locale.getDefault());
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
            } else {
                String tele;
                // In user mode the text is empty, and speakOut skips empty text, so nothing is
                // spoken.
                if (modoProgramacion) tele = "Programacion de teléfonos";
                else tele = "";
                speakOut(tele);
            }
        } else {
            Log.e("TTS", "Initilization Failed!");
        }
    }

    /**
     * Speaks only when the "speechApp" preference is true. QUEUE_FLUSH drops any speech still
     * queued, and a null text would throw on equals.
     */
    public void speakOut(CharSequence toSpeechText) {
        SharedPreferences prefs = this.getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
        if (toSpeechText .equals("")) return;
        if (prefs.getBoolean("speechApp", false))
            tts.speak(toSpeechText, TextToSpeech.QUEUE_FLUSH, null, "id1");
    }

    /**
     * Hides all three toolbar arrows. onResume shows them again through showToolBarButtons.
     */
    public void hideToolBarButtons(){
        btnBack.setVisibility(View.INVISIBLE);
        btnBackToMain.setVisibility(View.INVISIBLE);
        btnForward.setVisibility(View.INVISIBLE);
    }

    public void showToolBarButtons(){
        btnBack.setVisibility(View.VISIBLE);
        btnBackToMain.setVisibility(View.VISIBLE);
        btnForward.setVisibility(View.VISIBLE);
    }

    /**
     * Empties the Bundle given to screen 1 as arguments, including any "SMS_RECIBIDO" left by
     * smsReceiver, so its next creation sees no reply. The following five methods do the same for
     * screens 2 to 6.
     */
    public void borrarBundleToProg1(){
        bundleToProg1.clear();
    }

    public void borrarBundleToProg2(){
        bundleToProg2.clear();
    }

    public void borrarBundleToProg3(){
        bundleToProg3.clear();
    }

    public void borrarBundleToProg4(){
        bundleToProg4.clear();
    }

    public void borrarBundleToProg5(){
        bundleToProg5.clear();
    }

    public void borrarBundleToProg6(){
        bundleToProg6.clear();
    }

    /**
     * Speaks the given text, then opens a messaging app with the profile's phone number and the
     * command filled in. The user still sends it from that app.
     */
    public void smsSend(StringBuffer mensaje,CharSequence speech) {
        Log.i("Sending SMS", "");
        Intent smsIntent = new Intent(Intent.ACTION_SEND);
        speakOut(speech);
        Utils.performHapticFeedback(this);
        // The profile password goes first with no separator. A password "pw" and a command "X"
        // give "pwX".
        smsBody.delete(0,smsBody.length());
        smsBody.append(ConnectionProfileList.getInstance(this).getProfile(profileName).getPassword());
        smsBody.append(mensaje);
        smsIntent.setData(Uri.parse("sms:"));
        smsIntent.setType("text/plain");
        // The "address" and "sms_body" extras carry the number and the text to the messaging app.
        smsIntent.putExtra("address", ConnectionProfileList.getInstance(this).getProfile(profileName).getPhoneNumber());
        smsIntent.putExtra("sms_body", smsBody.toString());
        try {
            startActivity(smsIntent);
            Log.i("Sms Send", "");
        } catch (Exception ex) {
            // Any failure to start the activity ends here and shows a long toast.
            Toast.makeText(this, "SMS no enviado",
                    Toast.LENGTH_LONG).show();
        }
    }
}
