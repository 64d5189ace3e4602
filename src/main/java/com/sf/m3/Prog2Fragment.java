/*
 * Shows ten editable user fields and exchanges SMS text with a device through the host activity.
 * onCreate copies the "SMS_RECIBIDO" argument into smsRecibido, and onCreateView reads it later to
 * decide whether to open a reply dialog. Pressing OK in that dialog splits the reply and writes
 * fields 1 to 10 into the text boxes. The send button joins the boxes into a "g2" command, and the
 * query button sends "g2#". The host must be a MainActivity, because every handler casts
 * getActivity() to it, and it must also implement OnFragmentInteractionListener, because onAttach
 * throws otherwise.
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

public class Prog2Fragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    /**
     * Root of the inflated layout. It is replaced on every onCreateView call, and every view
     * lookup below searches it.
     */
    View vista;

    /**
     * Starts empty so the contains check in onCreateView finds nothing when the fragment has no
     * arguments. When arguments exist but lack the key, onCreate stores "vacio", which also fails
     * that check.
     */
    private String smsRecibido = "";

    /**
     * These are typed as plain View because only a click listener is attached, so the ivUsuario
     * views can be of any widget type. Each one is paired with the EditText of the same number.
     */
    private View btnBorrarUsuario1 = null;
    private View btnBorrarUsuario2 = null;
    private View btnBorrarUsuario3 = null;
    private View btnBorrarUsuario4 = null;
    private View btnBorrarUsuario5 = null;
    private View btnBorrarUsuario6 = null;
    private View btnBorrarUsuario7 = null;
    private View btnBorrarUsuario8 = null;
    private View btnBorrarUsuario9 = null;
    private View btnBorrarUsuario10 = null;
    private View btnBorrarTodo = null;

    /**
     * Fields 1 to 10 hold user numbers in fixed order. That order is the field position in both
     * the outgoing "g2" command and the incoming reply.
     */
    private EditText etUsuario1;
    private EditText etUsuario2;
    private EditText etUsuario3;
    private EditText etUsuario4;
    private EditText etUsuario5;
    private EditText etUsuario6;
    private EditText etUsuario7;
    private EditText etUsuario8;
    private EditText etUsuario9;
    private EditText etUsuario10;

    private Button btnEnviar;
    private Button btnConsultar;

    /**
     * Attaches an empty Bundle, so getArguments() is non-null and onCreate stores "vacio" unless
     * the caller adds SMS_RECIBIDO to that Bundle before onCreate runs.
     */
    public static Prog2Fragment newInstance(String param1, String param2) {
        Prog2Fragment fragment = new Prog2Fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((MainActivity) getActivity()).speakOut("Programacion de usuarios");

        // Arguments are read here, before the view exists, so smsRecibido is already set when
        // onCreateView tests it for a reply.
        if (getArguments() != null) {
            smsRecibido= this.getArguments().getString("SMS_RECIBIDO","vacio");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        vista =  inflater.inflate(R.layout.fragment_prog2, container, false);

        btnBorrarUsuario1 = vista.findViewById(R.id.ivUsuario1);
        btnBorrarUsuario2 = vista.findViewById(R.id.ivUsuario2);
        btnBorrarUsuario3 = vista.findViewById(R.id.ivUsuario3);
        btnBorrarUsuario4 = vista.findViewById(R.id.ivUsuario4);
        btnBorrarUsuario5 = vista.findViewById(R.id.ivUsuario5);
        btnBorrarUsuario6 = vista.findViewById(R.id.ivUsuario6);
        btnBorrarUsuario7 = vista.findViewById(R.id.ivUsuario7);
        btnBorrarUsuario8 = vista.findViewById(R.id.ivUsuario8);
        btnBorrarUsuario9 = vista.findViewById(R.id.ivUsuario9);
        btnBorrarUsuario10 = vista.findViewById(R.id.ivUsuario10);
        btnBorrarTodo = vista.findViewById(R.id.ivTodos);

        etUsuario1= (EditText) vista.findViewById(R.id.etUsuario1);
        etUsuario2= (EditText) vista.findViewById(R.id.etUsuario2);
        etUsuario3= (EditText) vista.findViewById(R.id.etUsuario3);
        etUsuario4= (EditText) vista.findViewById(R.id.etUsuario4);
        etUsuario5= (EditText) vista.findViewById(R.id.etUsuario5);
        etUsuario6= (EditText) vista.findViewById(R.id.etUsuario6);
        etUsuario7= (EditText) vista.findViewById(R.id.etUsuario7);
        etUsuario8= (EditText) vista.findViewById(R.id.etUsuario8);
        etUsuario9= (EditText) vista.findViewById(R.id.etUsuario9);
        etUsuario10= (EditText) vista.findViewById(R.id.etUsuario10);

        btnEnviar= (Button) vista.findViewById(R.id.btnEnviar);
        btnConsultar= (Button) vista.findViewById(R.id.btnConsultar);

        // A reply is recognised only when the text contains "*#g2". Otherwise no dialog is shown,
        // and the fields keep the values they had or were restored with.
        if (smsRecibido.contains("*#g2")) {

            AlertDialog.Builder builder;
            // From Lollipop on, the platform Material alert theme is passed explicitly. Older
            // versions use the builder's default theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert);

            } else {

                builder = new AlertDialog.Builder(getContext());
            }
            builder.setTitle("MARSHALL App respuesta recibida")
                    .setMessage("Presione Ok y verifique los valores recibidos")
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Field 0 is whatever precedes the first comma (the header). Fields 1
                            // to 10 map to users 1 to 10, and a field the reply lacks reads as "*".
                            // For example, "*#g2,555,*,*,*,*,*,*,*,*,*,#" gives 12 parts,
                            // and the trailing "#" is ignored.
                            String[] numerosPantalla = Utils.camposRespuesta(smsRecibido, 11);
                            // Prints each split field to standard output, which helps trace how
                            // the reply was parsed.
                            for ( String item : numerosPantalla) {

                                System.out.println("item = " + item);

                            }

                            // A "*" becomes an empty field, mirroring the send path, which turns
                            // an empty field into "*". Both the star check and the stored text use
                            // the trimmed value, so " 555 " is shown as "555".
                            if (numerosPantalla[1].trim().equals("*")) {

                                etUsuario1.setText("");
                            } else { etUsuario1.setText(numerosPantalla[1].trim());}

                            if (numerosPantalla[2].trim().equals("*")) {

                                etUsuario2.setText("");
                            } else { etUsuario2.setText(numerosPantalla[2].trim());}

                            if (numerosPantalla[3].trim().equals("*")) {

                                etUsuario3.setText("");
                            } else { etUsuario3.setText(numerosPantalla[3].trim());}

                            if (numerosPantalla[4].trim().equals("*")) {

                                etUsuario4.setText("");
                            } else { etUsuario4.setText(numerosPantalla[4].trim());}

                            if (numerosPantalla[5].trim().equals("*")) {

                                etUsuario5.setText("");
                            } else { etUsuario5.setText(numerosPantalla[5].trim());}

                            if (numerosPantalla[6].trim().equals("*")) {

                                etUsuario6.setText("");
                            } else { etUsuario6.setText(numerosPantalla[6].trim());}

                            if (numerosPantalla[7].trim().equals("*")) {

                                etUsuario7.setText("");
                            } else { etUsuario7.setText(numerosPantalla[7].trim());}

                            if (numerosPantalla[8].trim().equals("*")) {

                                etUsuario8.setText("");
                            } else { etUsuario8.setText(numerosPantalla[8].trim());}

                            if (numerosPantalla[9].trim().equals("*")) {

                                etUsuario9.setText("");
                            } else { etUsuario9.setText(numerosPantalla[9].trim());}

                            // After the tenth field is filled, MainActivity.borrarBundleToProg2 is
                            // called. Because it runs inside OK, nothing is filled and the call is
                            // not made if the dialog closes another way.
                            if (numerosPantalla[10].trim().equals("*")) {

                                etUsuario10.setText("");
                            } else { etUsuario10.setText(numerosPantalla[10].trim());}
                            ((MainActivity) getActivity()).borrarBundleToProg2();
                        }
                    })
                    .setIcon(R.mipmap.logo_091117)
                    .show();
        }

        // Builds "g2," followed by ten "value," or "*," entries and a closing "#". For example, if
        // only user 1 holds "555", the result is "g2,555,*,*,*,*,*,*,*,*,*,#". The command is
        // passed to MainActivity.smsSend with an empty second argument.
        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                StringBuffer smsMensaje = new StringBuffer();
                smsMensaje.delete(0,smsMensaje.length());
                smsMensaje.append("g2").append(",");
                // Blankness is tested on the trimmed text, so a field holding only spaces is sent
                // as "*". A non-blank field is appended untrimmed, so " 555" keeps its leading
                // space.
                if (etUsuario1.getText().toString().trim().equals("")) {

                    smsMensaje.append("*").append(",");
                } else smsMensaje.append(etUsuario1.getText()).append(",");

                if (etUsuario2.getText().toString().trim().equals("")) {

                    smsMensaje.append("*").append(",");
                } else smsMensaje.append(etUsuario2.getText()).append(",");

                if (etUsuario3.getText().toString().trim().equals("")) {

                    smsMensaje.append("*").append(",");
                } else smsMensaje.append(etUsuario3.getText()).append(",");

                if (etUsuario4.getText().toString().trim().equals("")) {

                    smsMensaje.append("*").append(",");
                } else smsMensaje.append(etUsuario4.getText()).append(",");

                if (etUsuario5.getText().toString().trim().equals("")) {

                    smsMensaje.append("*").append(",");
                } else smsMensaje.append(etUsuario5.getText()).append(",");

                if (etUsuario6.getText().toString().trim().equals("")) {

                    smsMensaje.append("*").append(",");
                } else smsMensaje.append(etUsuario6.getText()).append(",");

                if (etUsuario7.getText().toString().trim().equals("")) {

                    smsMensaje.append("*").append(",");
                } else smsMensaje.append(etUsuario7.getText()).append(",");

                if (etUsuario8.getText().toString().trim().equals("")) {

                    smsMensaje.append("*").append(",");
                } else smsMensaje.append(etUsuario8.getText()).append(",");

                if (etUsuario9.getText().toString().trim().equals("")) {

                    smsMensaje.append("*").append(",");
                } else smsMensaje.append(etUsuario9.getText()).append(",");

                if (etUsuario10.getText().toString().trim().equals("")) {

                    smsMensaje.append("*").append(",");
                } else smsMensaje.append(etUsuario10.getText()).append(",");

                // The "#" follows the comma after user 10, so the command always ends in ",#".
                smsMensaje.append("#");

                ((MainActivity) getActivity()).smsSend(smsMensaje, "");

            }
        });

        // Sends only "g2#", with no user fields, through the same smsSend call and empty second
        // argument as the send button.
        btnConsultar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                StringBuffer smsMensaje = new StringBuffer();
                smsMensaje.delete(0,smsMensaje.length());
                smsMensaje.append("g2").append("#");
                ((MainActivity) getActivity()).smsSend(smsMensaje, "");
            }
        });

        // Each clear control triggers haptic feedback and empties only the field with the same
        // number. Nothing is sent until the send button is pressed, at which point that slot goes
        // out as "*".
        btnBorrarUsuario1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.performHapticFeedback(getContext());

                etUsuario1.setText("");
            }
        });
        btnBorrarUsuario2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.performHapticFeedback(getContext());

                etUsuario2.setText("");
            }
        });
        btnBorrarUsuario3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.performHapticFeedback(getContext());

                etUsuario3.setText("");
            }
        });
        btnBorrarUsuario4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.performHapticFeedback(getContext());

                etUsuario4.setText("");
            }
        });
        btnBorrarUsuario5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.performHapticFeedback(getContext());

                etUsuario5.setText("");
            }
        });

        btnBorrarUsuario6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.performHapticFeedback(getContext());

                etUsuario6.setText("");
            }
        });
        btnBorrarUsuario7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.performHapticFeedback(getContext());

                etUsuario7.setText("");
            }
        });
        btnBorrarUsuario8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.performHapticFeedback(getContext());

                etUsuario8.setText("");
            }
        });
        btnBorrarUsuario9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.performHapticFeedback(getContext());

                etUsuario9.setText("");
            }
        });
        btnBorrarUsuario10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.performHapticFeedback(getContext());

                etUsuario10.setText("");
            }
        });

        // Empties all ten fields at once, so a send right afterwards produces
        // "g2,*,*,*,*,*,*,*,*,*,*,#".
        btnBorrarTodo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.performHapticFeedback(getContext());

                etUsuario1.setText("");
                etUsuario2.setText("");
                etUsuario3.setText("");
                etUsuario4.setText("");
                etUsuario5.setText("");
                etUsuario6.setText("");
                etUsuario7.setText("");
                etUsuario8.setText("");
                etUsuario9.setText("");
                etUsuario10.setText("");
            }
        });

        return vista;
    }

    /**
     * Forwards the uri to the host only while attached. Once onDetach has cleared mListener, the
     * call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when attached to a context that does not implement
        // OnFragmentInteractionListener, rather than failing at the first callback.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the detached fragment keeps no hold on the activity and
        // onButtonPressed becomes a no-op.
        mListener = null;
    }

    /**
     * Hosts implement this to receive the Uri passed to onButtonPressed. onAttach enforces this by
     * throwing when the context does not implement it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
