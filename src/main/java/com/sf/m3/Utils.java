package com.sf.m3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;

import java.util.Arrays;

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

    /**
     * Splits a panel reply on commas into at least cantidad fields. A field the reply lacks reads
     * as "*", the mark of a blank one, so a short reply blanks the rest of the screen.
     */
    static String[] camposRespuesta(String respuesta, int cantidad) {
        String[] campos = respuesta.split(",");
        String[] todos = Arrays.copyOf(campos, Math.max(campos.length, cantidad));
        Arrays.fill(todos, campos.length, todos.length, "*");
        return todos;
    }

    /**
     * The same fields for the screens that read numeric codes: fields 1 on that are blank or not
     * a number become "-1", which matches no code and so changes nothing.
     */
    static String[] codigosRespuesta(String respuesta, int cantidad) {
        String[] campos = camposRespuesta(respuesta, cantidad);
        for (int i = 1; i < campos.length; i++)
            if (!campos[i].trim().matches("\\d{1,9}")) campos[i] = "-1";
        return campos;
    }

}
