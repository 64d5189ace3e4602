/*
 * Creates or edits one connection profile. The name passed in the "profileName" extra is looked up
 * in ConnectionProfileList. A match puts the screen in edit mode on a copy of that profile, and no
 * match, including a missing extra, starts a blank profile. Spinner selections write their
 * positions straight into the working profile, while the text fields are read only when Guardar is
 * pressed. Guardar then validates the name, places or adds the profile in the shared list, saves
 * it and returns to the profile list. Cancelar returns to the list without saving.
 */
package com.sf.m3;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

public class ProfileABMActivity extends AppCompatActivity {
        /**
         * Name taken from the launching intent; getStringExtra gives null when the extra is
         * absent.
         */
        String profileName = null;
        /**
         * True when no stored profile matched the name, meaning the screen adds a new profile.
         */
        boolean isAlta = false;
        ConnectionProfile profile = null;
        /**
         * The instance inside the shared list that is being edited, or null when adding. Guardar
         * compares it by reference in the name check and finds its position with indexOf when
         * replacing it.
         */
        ConnectionProfile stored = null;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_profile_abm);

            Spinner sModelo = (Spinner) findViewById(R.id.spModelo);
            Spinner sOperador = (Spinner) findViewById(R.id.spZ1Tipo);

            Spinner profile_help_type = (Spinner) findViewById(R.id.profile_help_type);
            Spinner spColor = (Spinner) findViewById(R.id.spColor);
            Spinner sCamaraType = (Spinner) findViewById(R.id.spCamaras);

            // Each spinner's array order defines the integers saved in a profile: position 0 is
            // stored as 0, and so on. Reordering or inserting entries therefore changes what
            // already saved profiles mean.
            String modelos [] = new String[1];
            modelos[0] = "MARSHALL3";

            //Aca se cargan en el spinner los modelos de alarmas. Hoy solo está el Marshal3
            ArrayAdapter adapter = new ArrayAdapter( ProfileABMActivity.this,
                    android.R.layout.simple_spinner_dropdown_item, modelos );
            sModelo.setAdapter(adapter);

            // Example: choosing PERSONAL stores operatorIndex 2.
            String operadores[] = new String[3];
            operadores[0] = "CLARO";
            operadores[1] = "MOVISTAR";
            operadores[2] = "PERSONAL";

            adapter = new ArrayAdapter( ProfileABMActivity.this,
                    android.R.layout.simple_spinner_dropdown_item, operadores );
            sOperador.setAdapter(adapter);

            String helpText[] = new String[5];
            helpText[0] = "SOS";
            helpText[1] = "MEDICA";
            helpText[2] = "FUEGO";
            helpText[3] = "EN CAMINO";
            helpText[4] = "ACCIDENTE";

            adapter = new ArrayAdapter(ProfileABMActivity.this,
                    android.R.layout.simple_spinner_dropdown_item, helpText );
            profile_help_type.setAdapter(adapter);

            String color[] = new String[7];
            color[0] = "COLOR 1";
            color[1] = "COLOR 2";
            color[2] = "COLOR 3";
            color[3] = "COLOR 4";
            color[4] = "COLOR 5";
            color[5] = "COLOR 6";
            color[6] = "COLOR 7";

            adapter = new ArrayAdapter(ProfileABMActivity.this,
                        android.R.layout.simple_spinner_dropdown_item, color );
            spColor.setAdapter(adapter);


            // Choosing HIKVISION Hik-Connect stores camaraIndex 3. NINGUNO stores 0, the same
            // value an absent key loads as.
            String camaras[] = new String[8];
            camaras[0] = "NINGUNO";
            camaras[1] = "DAHUA gDMSS Lite";
            camaras[2] = "DAHUA gDMSS Plus";
            camaras[3] = "HIKVISION Hik-Connect";
            camaras[4] = "SIERA Isms 5.0";
            camaras[5] = "LONGSE FreeIp";
            camaras[6] = "LECHANGE Easy4ip";
            camaras[7] = "CYGNUS";

            adapter = new ArrayAdapter( ProfileABMActivity.this,
                    android.R.layout.simple_spinner_dropdown_item, camaras );
            sCamaraType.setAdapter(adapter);

            //Cada vez que el usuario elija un Modelo
            sModelo.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
                public void onItemSelected (AdapterView parent, View view, int posicion, long id){
                    // These callbacks keep the working profile in step with each spinner. In edit
                    // mode the setSelection calls at the end of onCreate show the copied indices
                    // again, and the callbacks write back those same values.
                    profile.setPanelModelIndex(posicion);
                }
                public void onNothingSelected(AdapterView parent) {
                }
            });

            //Cada vez que el usuario elija un Operador
            sOperador.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
                public void onItemSelected (AdapterView parent, View view, int posicion, long id){
                    profile.setOperatorIndex(posicion);
                }
                public void onNothingSelected(AdapterView parent) {
                }
            });

            //Cada vez que el usuario elija un Tipo
            profile_help_type.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
                public void onItemSelected (AdapterView parent, View view, int posicion, long id){
                    profile.setHelpTextIndex(posicion);
                }
                public void onNothingSelected(AdapterView parent) {
                }
            });

            //Cada vez que el usuario elija un Color
            spColor.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
                public void onItemSelected (AdapterView parent, View view, int posicion, long id){
                    profile.setColorIndex(posicion);
                }
                public void onNothingSelected(AdapterView parent) {
                }
            });

            //Cada vez que el usuario elija un Tipo de Camara
            sCamaraType.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
                public void onItemSelected (AdapterView parent, View view, int posicion, long id){
                    profile.setCamaraIndex(posicion);
                }
                public void onNothingSelected(AdapterView parent) {
                }
            });

            //get our possible intent bundles
            Intent intent = getIntent();
            profileName = intent.getStringExtra("profileName");

            // In edit mode the setters below change a copy of the instance held by
            // ConnectionProfileList, which takes its place only when Guardar passes the checks.
            stored = ConnectionProfileList.getInstance(ProfileABMActivity.this).getProfile(profileName);
            // getProfile returns null for a null name, so opening without the extra also means
            // adding.
            isAlta = (stored == null);
            profile = new ConnectionProfile();
            if (!isAlta) {
                // Every field is copied, including helpPhone, which has no input on this screen,
                // so an edit keeps its stored value.
                profile.setProfileName(stored.getProfileName());
                profile.setPassword(stored.getPassword());
                profile.setPhoneNumber(stored.getPhoneNumber());
                profile.setHelpPhone(stored.getHelpPhone());
                profile.setHelpTextIndex(stored.getHelpTextIndex());
                profile.setPanelModelIndex(stored.getPanelModelIndex());
                profile.setOperatorIndex(stored.getOperatorIndex());
                profile.setColorIndex(stored.getColorIndex());
                profile.setCamaraIndex(stored.getCamaraIndex());
            }

            Button btCancel = (Button) findViewById(R.id.button_cancel);
            btCancel.setHapticFeedbackEnabled(true);
            btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.performHapticFeedback(ProfileABMActivity.this);
                    // Opens the profile list and finishes without touching the shared list or
                    // storage.
                    Utils.gotoProfileList(ProfileABMActivity.this);
                    finish();
                }
            });

            Button btSave = (Button) findViewById(R.id.button_save);
            btSave.setHapticFeedbackEnabled(true);
            btSave.setOnClickListener(new View.OnClickListener() {
                 @Override
                public void onClick(View view) {
                        Utils.performHapticFeedback(ProfileABMActivity.this);

                        // The fields are read and trimmed before validation, so a name of only
                        // spaces becomes empty and fails the check below.
                        String dato = ((EditText) findViewById(R.id.profile_password)).getText().toString();
                        profile.setPassword(dato.trim());

                        dato = ((EditText) findViewById(R.id.profile_name)).getText().toString();
                        profile.setProfileName(dato.trim());

                        dato = ((EditText) findViewById(R.id.profile_phone)).getText().toString();
                        profile.setPhoneNumber(dato.trim());

                        // A rejected save returns early and leaves the list and storage untouched,
                        // while the working profile keeps the values just read.
                        if (profile.getProfileName().isEmpty()) {
                            Utils.alert(ProfileABMActivity.this, R.string.alert_general_title, R.string.msg_bad_name);
                            return;
                        }

                        // When editing, the stored profile itself is skipped, as it would match
                        // its own name.
                            for (ConnectionProfile item : ConnectionProfileList.getInstance(ProfileABMActivity.this).getProfiles()) {
                                // Names compare exactly and case-sensitively. Example: editing
                                // "Casa" and keeping that name passes, because the only match is
                                // stored itself. Renaming it to "Oficina" while another "Oficina"
                                // exists shows the existing-profile alert.
                                if (item != stored && profile.getProfileName().equals(item.getProfileName())) {
                                Utils.alert(ProfileABMActivity.this, R.string.alert_general_title, R.string.msg_existing_profile);
                                return;
                            }
                        }

                        // For an edit, the copy takes the stored instance's place and setProfile
                        // only saves. A new profile is added unless the list already holds
                        // MAX_PROFILES.
                        if (!isAlta) ConnectionProfileList.getInstance(ProfileABMActivity.this).getProfiles()
                                .set(ConnectionProfileList.getInstance(ProfileABMActivity.this).getProfiles().indexOf(stored), profile);
                        ConnectionProfileList.getInstance(ProfileABMActivity.this).setProfile(profile);
                        // This runs even when a new profile was not added because the list already
                        // held MAX_PROFILES entries.
                        gotoProfileListAndFinish();
                    }
             });

                // modo Edicion
                if (!isAlta) {
                    ((EditText) findViewById(R.id.profile_password)).setText(profile.getPassword());
                    ((EditText) findViewById(R.id.profile_name)).setText(profile.getProfileName());
                    ((EditText) findViewById(R.id.profile_phone)).setText(profile.getPhoneNumber());
                    ((Spinner) findViewById(R.id.spModelo)).setSelection(profile.getPanelModelIndex());
                    ((Spinner) findViewById(R.id.spZ1Tipo)).setSelection(profile.getOperatorIndex());
                    ((Spinner) findViewById(R.id.profile_help_type)).setSelection(profile.getHelpTextIndex());
                    ((Spinner) findViewById(R.id.spColor)).setSelection(profile.getColorIndex());
                    ((Spinner) findViewById(R.id.spCamaras)).setSelection(profile.getCamaraIndex());
                }
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        protected void onPause() {
            super.onPause();
        }

        /**
         * Shared exit after a successful save: it opens the profile list, then finishes this
         * activity so it leaves the back stack.
         */
        void gotoProfileListAndFinish() {
            Utils.gotoProfileList(ProfileABMActivity.this);
            finish();
        }

        /**
         * Builds and shows a confirmation dialog that names profileName. It uses the Material
         * alert theme on Android 5.0 and later and the builder's default theme on older versions.
         */
        void askAndDelete() {
            AlertDialog.Builder alert;
            // Check Build Version to Set Dialog Theme
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                alert = new AlertDialog.Builder(ProfileABMActivity.this, android.R.style.Theme_Material_Dialog_Alert);
            } else {
                alert = new AlertDialog.Builder(ProfileABMActivity.this);
            }
            AlertDialog dialog = alert.setTitle(R.string.alert_general_title)
                    .setMessage("Esta seguro que desea eliminar el perfil " + profileName + "?")
                    .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }

}
