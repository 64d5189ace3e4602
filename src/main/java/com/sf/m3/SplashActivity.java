/*
 * Shows the splash layout for three seconds, then seeds default preferences on first launch and
 * opens the next screen. With no saved connection profiles the user goes to the profile editor.
 * Otherwise a remembered open state with a profile name reopens that profile in MainActivity
 * outside programming mode, and anything else opens the profile list; the splash then finishes.
 */
package com.sf.m3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

public class SplashActivity extends AppCompatActivity {

    private final int SPLASH_DISPLAY_LENGTH = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferencias = getSharedPreferences("Preferencias", MODE_PRIVATE);
                String testigo = preferencias.getString("testigo", null);
                // A missing "testigo" marks the first launch, and the defaults are written only
                // then; apply updates the in-memory values at once, so the reads below see them.
                if (testigo == null) {
                    SharedPreferences.Editor editor = getSharedPreferences("Preferencias", MODE_PRIVATE).edit();
                    editor.putString("testigo", "hola");
                    editor.putBoolean("speechApp", true);


                    editor.putBoolean("lastOpenState", true);
                    editor.putString("lastProfileName", "");
                    editor.apply();
                }

                if (ConnectionProfileList.getInstance(SplashActivity.this).getProfiles().size() == 0) {
                    Intent intent = new Intent(SplashActivity.this, ProfileABMActivity.class);
                    startActivity(intent);
                } else {
                    boolean lastState = preferencias.getBoolean("lastOpenState", false);
                    String lastProfileName = preferencias.getString("lastProfileName", "");
                    // The seeded profile name is "", so right after first launch this falls
                    // through to the profile list.
                    if (lastState && !lastProfileName.equals(""))
                        Utils.gotoMain(SplashActivity.this, lastProfileName, false);
                    else
                        Utils.gotoProfileList(SplashActivity.this);
                }
                // Finishing removes the splash from the back stack.
                finish();
            }
        }, SPLASH_DISPLAY_LENGTH);
    }
}
