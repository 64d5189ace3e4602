package com.sf.m3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;

public class Utils {

    /**
     * title and message are string resource ids, not literal text.
     */
    static void alert(Context context, int title, int message) {
        AlertDialog.Builder builder;
        // Theme_Material_Dialog_Alert exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    // The empty listener means the positive button only dismisses the dialog.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    static void gotoProfileList(Context context) {
        Intent intent = new Intent(context, ProfileListActivity.class);
        context.startActivity(intent);
    }

    /**
     * The extras go under "profileName" and "modoProgramacion". The receiving screen must read
     * those keys.
     */
    static void gotoMain(Context context, String profileName, Boolean modoProgramacion) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("profileName", profileName);
        intent.putExtra("modoProgramacion",modoProgramacion);
        context.startActivity(intent);
    }

    static void performHapticFeedback(Context context) {

        // vibrate needs the VIBRATE permission. Without it, the call throws SecurityException.
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 100 milliseconds
        v.vibrate(100);
    }

}
