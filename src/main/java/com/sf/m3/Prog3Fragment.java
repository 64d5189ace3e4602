/*
 * Shows 14 zone values that the user can fill, clear, send as a text message or request, and can
 * fill from a received reply. onCreate reads a stored reply from the fragment arguments.
 * onCreateView binds the views, and when that reply contains "*#g3" it shows a dialog whose OK
 * button copies the reply into the zones. Send joins the zones into "g3,…,#", using "*" for
 * blanks, and Query sends "g3#"; both pass through the host's smsSend. The host must be a
 * MainActivity, since several calls cast to it, and must implement OnFragmentInteractionListener,
 * which onAttach enforces.
 */
package com.sf.m3;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

/**
 * Holds no zone data of its own beyond the views; every value shown lives in the EditTexts, and
 * nothing is saved when the view is recreated.
 */
public class Prog3Fragment extends Fragment {
    /**
     * Root of the inflated fragment_prog3 layout; every view below is looked up inside it, and
     * onCreateView returns it.
     */
    View vista;
    /**
     * Raw reply text. It starts empty so the contains check in onCreateView works when no
     * arguments were set; onCreate replaces it from the SMS_RECIBIDO argument.
     */
    private String smsRecibido = "";
    /**
     * Zone inputs 1 to 14. Position n in the sent message and field n of the parsed reply both map
     * to etZonaN.
     */
    private EditText etZona1;
    private EditText etZona2;
    private EditText etZona3;
    private EditText etZona4;
    private EditText etZona5;
    private EditText etZona6;
    private EditText etZona7;
    private EditText etZona8;
    private EditText etZona9;
    private EditText etZona10;
    private EditText etZona11;
    private EditText etZona12;
    private EditText etZona13;
    private EditText etZona14;

    /**
     * Per-zone clear controls, typed as plain View because only a click listener is set on them,
     * so findViewById needs no cast.
     */
    private View btnBorrarZona1 = null;
    private View btnBorrarZona2 = null;
    private View btnBorrarZona3 = null;
    private View btnBorrarZona4 = null;
    private View btnBorrarZona5 = null;
    private View btnBorrarZona6 = null;
    private View btnBorrarZona7 = null;
    private View btnBorrarZona8 = null;
    private View btnBorrarZona9 = null;
    private View btnBorrarZona10 = null;
    private View btnBorrarZona11 = null;
    private View btnBorrarZona12 = null;
    private View btnBorrarZona13 = null;
    private View btnBorrarZona14 = null;
    /**
     * Single control that empties all 14 zones at once.
     */
    private View btnBorrarTodo = null;

    /**
     * Builds and sends the full 14-zone message.
     */
    private Button btnEnviar;
    /**
     * Sends the short request message that carries no zone values.
     */
    private Button btnConsultar;

    /**
     * Host activity seen as a listener. It is set in onAttach and cleared in onDetach, so it is
     * null whenever the fragment is not attached.
     */
    private OnFragmentInteractionListener mListener;

    public Prog3Fragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment. The parameters are not used.
     *
     * @return A new instance of fragment Prog3Fragment.
     */

    public static Prog3Fragment newInstance(String param1, String param2) {
        // The param1 and param2 arguments are ignored; the fragment gets an empty Bundle.
        Prog3Fragment fragment = new Prog3Fragment();
        Bundle args = new Bundle();
        // Because the Bundle is empty, getArguments() is non-null in onCreate and smsRecibido
        // becomes "vacio". That value holds no "*#g3", so no reply dialog is shown for a fragment
        // made here.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Casts the host to MainActivity to announce the screen by voice; with any other host
        // activity this cast throws ClassCastException.
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).speakOut("Programacion de zonas");
        if (getArguments() != null) {
            // The "vacio" default applies when the key is missing or holds null, so smsRecibido is
            // never null after this line.
            smsRecibido = getArguments().getString("SMS_RECIBIDO","vacio");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        vista = inflater.inflate(R.layout.fragment_prog3, container, false);

        // Each id must exist in fragment_prog3. A missing one yields null, and the
        // setOnClickListener call further down would then throw NullPointerException.
        btnBorrarZona1 = vista.findViewById(R.id.ivZona1);
        btnBorrarZona2 = vista.findViewById(R.id.ivZona2);
        btnBorrarZona3 = vista.findViewById(R.id.ivZona3);
        btnBorrarZona4 = vista.findViewById(R.id.ivZona4);
        btnBorrarZona5 = vista.findViewById(R.id.ivZona5);
        btnBorrarZona6 = vista.findViewById(R.id.ivZona6);
        btnBorrarZona7 = vista.findViewById(R.id.ivZona7);
        btnBorrarZona8 = vista.findViewById(R.id.ivZona8);
        btnBorrarZona9 = vista.findViewById(R.id.ivZona9);
        btnBorrarZona10 = vista.findViewById(R.id.ivZona10);
        btnBorrarZona11 = vista.findViewById(R.id.ivZona11);
        btnBorrarZona12 = vista.findViewById(R.id.ivZona12);
        btnBorrarZona13 = vista.findViewById(R.id.ivZona13);
        btnBorrarZona14 = vista.findViewById(R.id.ivZona14);
        btnBorrarTodo = vista.findViewById(R.id.ivTodos);

        // Casts assume these ids are EditTexts in the layout.
        etZona1 = (EditText) vista.findViewById(R.id.etZona1);
        etZona2 = (EditText) vista.findViewById(R.id.etZona2);
        etZona3 = (EditText) vista.findViewById(R.id.etZona3);
        etZona4 = (EditText) vista.findViewById(R.id.etZona4);
        etZona5 = (EditText) vista.findViewById(R.id.etZona5);
        etZona6 = (EditText) vista.findViewById(R.id.etZona6);
        etZona7 = (EditText) vista.findViewById(R.id.etZona7);
        etZona8 = (EditText) vista.findViewById(R.id.etZona8);
        etZona9 = (EditText) vista.findViewById(R.id.etZona9);
        etZona10 = (EditText) vista.findViewById(R.id.etZona10);
        etZona11 = (EditText) vista.findViewById(R.id.etZona11);
        etZona12 = (EditText) vista.findViewById(R.id.etZona12);
        etZona13 = (EditText) vista.findViewById(R.id.etZona13);
        etZona14 = (EditText) vista.findViewById(R.id.etZona14);

        btnEnviar = (Button) vista.findViewById(R.id.btnEnviar);
        btnConsultar = (Button) vista.findViewById(R.id.btnConsultar);

        // Muestra un dialogo informando que se recibio una respuesta
        if (smsRecibido.contains("*#g3")){

            // Reached only when smsRecibido contains "*#g3". The zones are left untouched until
            // the user presses OK.
            AlertDialog.Builder builder;
            // On API 21 (Lollipop) and later the Material alert theme is used; older versions get
            // the builder's default theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(getContext());
            }
            // No negative button is set. Dismissing the dialog any other way leaves the zones as
            // they were and skips the call on the activity after the copy.
            builder.setTitle("ZONIX App respuesta recibida")
                    .setMessage("Presione Ok y verifique los valores recibidos")
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        // Fields are read only when OK is pressed. The reply is split on commas,
                        // and field 0 (the text before the first comma) is skipped. Fields 1 to 14
                        // map to zones 1 to 14, and a field the reply lacks reads as "*".
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Desglozo la cadena y asigno cada valor a su correspondiente EditText
                            String campos[] = Utils.camposRespuesta(smsRecibido, 15);

                            // Prints every parsed field to standard output; nothing else reads
                            // this output.
                            for (String item: campos) System.out.println("item = " + item);

                            // Un asterisco indica que la zona viene en blanco
                            if (campos[1].trim().equals("*"))
                                etZona1.setText("");
                            else
                                etZona1.setText(campos[1].trim());
                            // Every zone follows the same rule. A field equal to "*" after
                            // trimming clears the box, and any other field is shown trimmed. For
                            // example, " 12 " shows as "12", and " * " shows as an empty box.
                            if (campos[2].trim().equals("*"))
                                etZona2.setText("");
                            else
                                etZona2.setText(campos[2].trim());
                            if (campos[3].trim().equals("*"))
                                etZona3.setText("");
                            else
                                etZona3.setText(campos[3].trim());
                            if (campos[4].trim().equals("*"))
                                etZona4.setText("");
                            else
                                etZona4.setText(campos[4].trim());
                            if (campos[5].trim().equals("*"))
                                etZona5.setText("");
                            else
                                etZona5.setText(campos[5].trim());
                            if (campos[6].trim().equals("*"))
                                etZona6.setText("");
                            else
                                etZona6.setText(campos[6].trim());
                            if (campos[7].trim().equals("*"))
                                etZona7.setText("");
                            else
                                etZona7.setText(campos[7].trim());
                            if (campos[8].trim().equals("*"))
                                etZona8.setText("");
                            else
                                etZona8.setText(campos[8].trim());
                            if (campos[9].trim().equals("*"))
                                etZona9.setText("");
                            else
                                etZona9.setText(campos[9].trim());
                            if (campos[10].trim().equals("*"))
                                etZona10.setText("");
                            else
                                etZona10.setText(campos[10].trim());
                            if (campos[11].trim().equals("*"))
                                etZona11.setText("");
                            else
                                etZona11.setText(campos[11].trim());
                            if (campos[12].trim().equals("*"))
                                etZona12.setText("");
                            else
                                etZona12.setText(campos[12].trim());
                            if (campos[13].trim().equals("*"))
                                etZona13.setText("");
                            else
                                etZona13.setText(campos[13].trim());
                            if (campos[14].trim().equals("*"))
                                etZona14.setText("");
                            else
                                etZona14.setText(campos[14].trim());

                            // Runs last, only after all 14 zones have been filled from the reply.
                            MainActivity activity = (MainActivity) getActivity();
                            activity.borrarBundleToProg3();
                        }})
                    .setIcon(R.mipmap.logo_091117)
                    .show();
        }

        // Handler para el boton Enviar
        btnEnviar.setOnClickListener(new View.OnClickListener() {

            // Reads the 14 zones in order and builds one comma-separated message.
            @Override
            public void onClick(View v) {

                // The host is needed here for smsSend, so this handler also depends on it being a
                // MainActivity.
                MainActivity activity = (MainActivity) getActivity();
                StringBuffer sb = new StringBuffer();

                // Borra info previa del StringBuffer
                sb.delete(0,sb.length());

                // Crea el mensaje a enviar
                sb.append("g3,");

                // A blank or whitespace-only zone is sent as "*". Any other zone is appended as
                // typed, without trimming, so " 7" goes out with its leading space.
                if (etZona1.getText().toString().trim().equals(""))
                    sb.append("*,");
                else
                    sb.append(etZona1.getText()+",");
                if (etZona2.getText().toString().trim().equals(""))
                    sb.append("*,");
                else
                    sb.append(etZona2.getText()+",");
                if (etZona3.getText().toString().trim().equals(""))
                    sb.append("*,");
                else
                    sb.append(etZona3.getText()+",");
                if (etZona4.getText().toString().trim().equals(""))
                    sb.append("*,");
                else
                    sb.append(etZona4.getText()+",");
                if (etZona5.getText().toString().trim().equals(""))
                    sb.append("*,");
                else
                    sb.append(etZona5.getText()+",");
                if (etZona6.getText().toString().trim().equals(""))
                    sb.append("*,");
                else
                    sb.append(etZona6.getText()+",");
                if (etZona7.getText().toString().trim().equals(""))
                    sb.append("*,");
                else
                    sb.append(etZona7.getText()+",");
                if (etZona8.getText().toString().trim().equals(""))
                    sb.append("*,");
                else
                    sb.append(etZona8.getText()+",");
                if (etZona9.getText().toString().trim().equals(""))
                    sb.append("*,");
                else
                    sb.append(etZona9.getText()+",");
                if (etZona10.getText().toString().trim().equals(""))
                    sb.append("*,");
                else
                    sb.append(etZona10.getText()+",");
                if (etZona11.getText().toString().trim().equals(""))
                    sb.append("*,");
                else
                    sb.append(etZona11.getText()+",");
                if (etZona12.getText().toString().trim().equals(""))
                    sb.append("*,");
                else
                    sb.append(etZona12.getText()+",");
                if (etZona13.getText().toString().trim().equals(""))
                    sb.append("*,");
                else
                    sb.append(etZona13.getText()+",");
                if (etZona14.getText().toString().trim().equals(""))
                    sb.append("*,");
                else
                    sb.append(etZona14.getText()+",");

                // Trailer placed after the last comma. For example, zone 1 = "5", zone 2 = "9" and
                // the rest blank gives "g3,5,9," followed by twelve "*," and then "#".
                sb.append("#");

                // Passes the finished buffer to the activity with an empty second argument; this
                // fragment does nothing more with the result.
                activity.smsSend(sb,"");
            }
        });

        // Handler para el boton Consultar
        btnConsultar.setOnClickListener(new View.OnClickListener() {

            // Asks for the current values without sending any zone fields.
            @Override
            public void onClick(View v) {

                MainActivity activity = (MainActivity) getActivity();
                StringBuffer sb = new StringBuffer();

                // Borra info previa del StringBuffer
                sb.delete(0,sb.length());

                // The whole message is "g3#". It has no comma, unlike the Send message, which
                // always has 14 comma-terminated fields.
                activity.smsSend(sb.append("g3").append("#"),"");
            }
        });

        // Booton zona 1
        btnBorrarZona1.setOnClickListener(new View.OnClickListener() {

            // Each per-zone handler clears only its own box and sends nothing.
            @Override
            public void onClick(View v) {
                // Gives haptic feedback first, then empties zone 1. The handlers for zones 2 to 14
                // below repeat this pattern for their own box.
                Utils.performHapticFeedback(getContext());
                etZona1.setText("");
            }
        });

        // Booton zona 2
        btnBorrarZona2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.performHapticFeedback(getContext());
                etZona2.setText("");
            }
        });

        // Booton zona 3
        btnBorrarZona3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.performHapticFeedback(getContext());
                etZona3.setText("");
            }
        });

        // Booton zona 4
        btnBorrarZona4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.performHapticFeedback(getContext());
                etZona4.setText("");
            }
        });

        // Booton zona 5
        btnBorrarZona5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.performHapticFeedback(getContext());
                etZona5.setText("");
            }
        });

        // Booton zona 6
        btnBorrarZona6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.performHapticFeedback(getContext());
                etZona6.setText("");
            }
        });

        // Booton zona 7
        btnBorrarZona7.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.performHapticFeedback(getContext());
                etZona7.setText("");
            }
        });

        // Booton zona 8
        btnBorrarZona8.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.performHapticFeedback(getContext());
                etZona8.setText("");
            }
        });

        // Booton zona 9
        btnBorrarZona9.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.performHapticFeedback(getContext());
                etZona9.setText("");
            }
        });

        // Booton zona 10
        btnBorrarZona10.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.performHapticFeedback(getContext());
                etZona10.setText("");
            }
        });

        // Booton zona 11
        btnBorrarZona11.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.performHapticFeedback(getContext());
                etZona11.setText("");
            }
        });

        // Booton zona 12
        btnBorrarZona12.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.performHapticFeedback(getContext());
                etZona12.setText("");
            }
        });

        // Booton zona 13
        btnBorrarZona13.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.performHapticFeedback(getContext());
                etZona13.setText("");
            }
        });

        // Booton zona 14
        btnBorrarZona14.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.performHapticFeedback(getContext());
                etZona14.setText("");
            }
        });

        // Borra todas las zonas
        btnBorrarTodo.setOnClickListener(new View.OnClickListener() {

            // Empties the form locally; nothing is sent until Send is pressed.
            @Override
            public void onClick(View v) {
                // One haptic pulse for the whole clear, then all 14 boxes are emptied in order.
                Utils.performHapticFeedback(getContext());
                etZona1.setText("");
                etZona2.setText("");
                etZona3.setText("");
                etZona4.setText("");
                etZona5.setText("");
                etZona6.setText("");
                etZona7.setText("");
                etZona8.setText("");
                etZona9.setText("");
                etZona10.setText("");
                etZona11.setText("");
                etZona12.setText("");
                etZona13.setText("");
                etZona14.setText("");
            }
        });

        // Returns the same root stored in vista, with all listeners already attached.
        return vista;
    }


    /**
     * Forwards the Uri only while the fragment is attached. After onDetach, mListener is null and
     * the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Runs before onCreate, so a host that fails the check below stops the fragment before any
     * view is built.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host does not implement the listener, rather than at the
        // first callback.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // The message names the offending context to show which host lacks the interface.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // Clearing mListener afterwards drops the reference to the departing activity, so
        // onButtonPressed cannot reach it.
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Invoked only from onButtonPressed, with the Uri passed in unchanged.
         */
        void onFragmentInteraction(Uri uri);
    }
}
