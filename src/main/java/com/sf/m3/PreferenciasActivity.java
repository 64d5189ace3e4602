/*
 * Shows and edits three app settings: spoken feedback, restoring the last open state, and an
 * emergency phone number. They live in a private "Preferencias" preference file, not the default
 * one that holds profiles. A marker key "testigo" tells whether the file was ever written. When it
 * is absent, defaults are stored; when it is present, the widgets are filled from the stored
 * values. Guardar writes the widgets back and closes, and Cancelar closes without writing.
 */
package com.sf.m3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

public class PreferenciasActivity extends AppCompatActivity {
    private Button btnCancelar = null;
    private Button btnGuardar = null;

    private CheckBox cbSpeech = null;
    private CheckBox cbLastState = null;

    private String lastProfileName = "";
    private EditText etPhone = null;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferencias);

        btnCancelar = findViewById(R.id.btnCancelar);
        btnGuardar = findViewById(R.id.btnGuardar);
        cbSpeech = findViewById(R.id.cbSpeech);
        cbLastState = findViewById(R.id.cbLastState);
        etPhone = findViewById( R.id.etEmergenciasPhone);

        SharedPreferences sp;
        String dato;

        //Obtener preferencias desde el dispositivo
        sp = getSharedPreferences( "Preferencias", Context.MODE_PRIVATE);

        //Datos Generales
        dato = sp.getString("testigo", null);

        /*
        Check if sharedpreferences already exists in the app
        if not, it is created it and initial values are injected
         */
        if( dato == null ) {
            //Guardar Datos Base
            SharedPreferences.Editor editor = getSharedPreferences("Preferencias", Context.MODE_PRIVATE).edit();
            // Writing the marker together with the defaults makes the next opening take the
            // fill-in branch below. On this first opening the widgets keep the states their layout
            // gives them, because dato is still null.
            editor.putString("testigo", "hola");
            editor.putBoolean("speechApp",true);
            editor.putBoolean("lastOpenState", true);
            editor.putString("phone", "1155550100");
            editor.putString("lastProfileName","");

            editor.apply();
        }

        if ( dato != null ) {
            // Each pair of checks sets the box to match the stored flag, true or false. A missing
            // key reads as false.
            if( sp.getBoolean("speechApp", false)) {cbSpeech.setChecked(true);}
            if( !sp.getBoolean("speechApp", false)) {cbSpeech.setChecked(false);}
            if( sp.getBoolean("lastOpenState", false)) {cbLastState.setChecked(true);}
            if( !sp.getBoolean("lastOpenState", false)) {cbLastState.setChecked(false);}
            // The "911" fallback is used only when the marker exists but the phone key does not.
            dato = sp.getString("phone", "911");
            etPhone.setText(dato);
        }

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.performHapticFeedback(PreferenciasActivity.this);
                finish();
            }
        });

        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.performHapticFeedback(PreferenciasActivity.this);
                SharedPreferences.Editor editor = getSharedPreferences( "Preferencias", Context.MODE_PRIVATE).edit();
                // The marker is written on every save, so a file created here counts as
                // initialized at the next opening.
                editor.putString("testigo", "hola");
                if( cbSpeech.isChecked() ) {editor.putBoolean("speechApp", true);} else  {editor.putBoolean("speechApp", false);}
                if( cbLastState.isChecked() ) {editor.putBoolean("lastOpenState", true);} else {editor.putBoolean("lastOpenState", false);}
                editor.putString("phone", etPhone.getText().toString());
                // apply stores asynchronously, so finish runs without waiting for the write to
                // reach disk.
                editor.apply();

                finish();
            }
        });
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

}
