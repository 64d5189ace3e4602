/*
 * Shows seven check boxes for a panel's special options, sends their states as one SMS command
 * and, when opened with a received reply, fills the boxes from it. onCreate reads the reply from
 * the arguments under "SMS_RECIBIDO". onCreateView then finds the views, offers a dialog whose OK
 * handler parses the reply into the boxes, and wires the send and query buttons. Both outgoing
 * commands go through MainActivity.smsSend, so the host must be a MainActivity, and onAttach also
 * requires it to be an OnFragmentInteractionListener. The reply fields and the sent fields use one
 * order: arm/disarm, electric, SAE, SAA, SNC, SSB, siren beep.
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
import android.widget.CheckBox;

public class Prog6Fragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    /**
     * Starts empty, so the reply check in onCreateView fails when there are no arguments; with
     * arguments but no "SMS_RECIBIDO" key it becomes "vacio", which also fails that check.
     */
    private String smsRecibido = "";
    private CheckBox cbSAE, cbSAA, cbSNC, cbSSB, cbElectrico, cbBeepSirena, cbArmDisarm;
    private Button btnEnviar, btnConsultar;
    View vista;

    public Prog6Fragment() {  }

    /**
     * Neither parameter is stored and the bundle stays empty, so smsRecibido becomes "vacio" and a
     * fragment built here shows no reply dialog.
     */
    public static Prog6Fragment newInstance(String param1, String param2) {
        Prog6Fragment fragment = new Prog6Fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Casts the host to MainActivity to call speakOut, so any other host throws
     * ClassCastException; the reply text is read from the arguments after that call.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity)getActivity()).speakOut("ESPECIALES");
        if (getArguments() != null) {
            smsRecibido = getArguments().getString("SMS_RECIBIDO","vacio");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        vista = inflater.inflate(R.layout.fragment_prog6, container, false);

        cbSAE = (CheckBox) vista.findViewById(R.id.cbSAE);
        cbSAA = (CheckBox) vista.findViewById(R.id.cbSAA);
        cbSNC = (CheckBox) vista.findViewById(R.id.cbSNC);
        cbSSB = (CheckBox) vista.findViewById(R.id.cbSSB);
        cbElectrico = (CheckBox) vista.findViewById(R.id.cbElectrico);
        cbBeepSirena = (CheckBox) vista.findViewById(R.id.cbBeepSirena);
        cbArmDisarm = (CheckBox) vista.findViewById(R.id.cbArmDisarm);
        btnEnviar = (Button) vista.findViewById(R.id.btnEnviar);
        btnConsultar = (Button) vista.findViewById(R.id.btnConsultar);

        // The dialog appears only when the reply contains "*#g6"; otherwise nothing is parsed and
        // the boxes keep the states the layout gives them.
        if (smsRecibido.contains("*#g6")){
            AlertDialog.Builder builder;
            // API 21 and up get the platform's Material alert theme; older versions use the
            // builder's default theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(getContext());
            }
            builder.setTitle("MARSHALL App respuesta recibida")
                    .setMessage("Presione Ok y verifique los valores recibidos")
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Pads the split reply to at least eight fields so indexes 1 to 7
                            // always exist, and every field from 1 on is digits or "-1", so
                            // parseInt below does not throw. For a reply "*#g6,1,0,1" the fields
                            // are "*#g6", "1", "0", "1" and then "-1" four times, so arm/disarm is
                            // checked, electric cleared, SAE checked and the other four boxes kept
                            // as they were.
                            String[] campos = Utils.codigosRespuesta(smsRecibido, 8);
                            for (String item :campos) {
                                System.out.println("item = " + item);
                            }
                            // A field that the reply lacks, or that is not a bare integer after
                            // trimming, reads as "-1". A field that parses to anything other than 0
                            // or 1 leaves its box as it was. Field 0 holds the prefix and is not
                            // read.
                            if (Integer.parseInt(campos[1].trim()) == 0) cbArmDisarm.setChecked(false);
                            if (Integer.parseInt(campos[1].trim()) == 1) cbArmDisarm.setChecked(true);
                            if (Integer.parseInt(campos[2].trim()) == 0) cbElectrico.setChecked(false);
                            if (Integer.parseInt(campos[2].trim()) == 1) cbElectrico.setChecked(true);
                            if (Integer.parseInt(campos[3].trim()) == 0) cbSAE.setChecked(false);
                            if (Integer.parseInt(campos[3].trim()) == 1) cbSAE.setChecked(true);
                            if (Integer.parseInt(campos[4].trim()) == 0) cbSAA.setChecked(false);
                            if (Integer.parseInt(campos[4].trim()) == 1) cbSAA.setChecked(true);
                            if (Integer.parseInt(campos[5].trim()) == 0) cbSNC.setChecked(false);
                            if (Integer.parseInt(campos[5].trim()) == 1) cbSNC.setChecked(true);
                            if (Integer.parseInt(campos[6].trim()) == 0) cbSSB.setChecked(false);
                            if (Integer.parseInt(campos[6].trim()) == 1) cbSSB.setChecked(true);
                            if (Integer.parseInt(campos[7].trim()) == 0) cbBeepSirena.setChecked(false);
                            if (Integer.parseInt(campos[7].trim()) == 1) cbBeepSirena.setChecked(true);

                            ((MainActivity)getActivity()).borrarBundleToProg6();
                        }
                    })
                    .setIcon(R.mipmap.logo_091117)
                    .show();
        }

        // Builds "g6," followed by one "0," or "1," per box in the reply's field order, then "#".
        // With only electric unchecked the text is "g6,1,0,1,1,1,1,1,#"; the last field's comma
        // always comes before "#".
        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuffer sb = new StringBuffer();
                sb.delete(0, sb.length());
                sb.append("g6,");
                if (!cbArmDisarm.isChecked()) {
                    sb.append("0,");
                } else {
                    sb.append("1,");
                }
                if (!cbElectrico.isChecked()) {
                    sb.append("0,");
                } else {
                    sb.append("1,");
                }
                if (!cbSAE.isChecked()) {
                    sb.append("0,");
                } else {
                    sb.append("1,");
                }
                if (!cbSAA.isChecked()) {
                    sb.append("0,");
                } else {
                    sb.append("1,");
                }
                if (!cbSNC.isChecked()) {
                    sb.append("0,");
                } else {
                    sb.append("1,");
                }
                if (!cbSSB.isChecked()) {
                    sb.append("0,");
                } else {
                    sb.append("1,");
                }
                if (!cbBeepSirena.isChecked()) {
                    sb.append("0,");
                } else {
                    sb.append("1,");
                }
                // The empty second argument passes no extra phrase to smsSend.
                sb.append("#");
                ((MainActivity)getActivity()).smsSend(sb, "");
            }
        });

        // Sends the bare "g6#" with no field values; the box states are not read here.
        btnConsultar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuffer sb = new StringBuffer();
                sb.delete(0, sb.length());
                sb.append("g6").append("#");
                ((MainActivity)getActivity()).smsSend(sb, "");
            }
        });
        return vista;
    }

    /**
     * Forwards the URI only while attached, because onDetach clears the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that lacks the listener interface throws at once, so every attached
        // instance has a non-null listener.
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
        // Dropping the reference keeps the detached fragment from calling into an activity it no
        // longer belongs to.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
