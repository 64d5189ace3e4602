/*
 * Shows a screen of fourteen zone-type spinners and six checkboxes, turns their state into a
 * comma-separated SMS body and passes it to the hosting MainActivity for sending, and can fill the
 * same controls from a received reply. The reply text arrives through the fragment arguments:
 * newInstance stores it, onCreate copies it into smsRecibido, and onCreateView shows a
 * confirmation dialog when that text contains "*#g5". Each spinner listener copies its chosen
 * position into a spZnIndex field. The send button reads only those fields and the checkbox
 * states, and encodes positions into the same numeric codes the dialog decodes. The host must be a
 * MainActivity and must implement OnFragmentInteractionListener.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

public class Prog5Fragment extends Fragment {

    /**
     * Set in onAttach from the host context and cleared in onDetach, so it is non-null only while
     * the fragment is attached; onButtonPressed checks for null before using it.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Root view inflated from fragment_prog5. It is replaced on every onCreateView call, and every
     * control below is looked up inside it.
     */
    View vista;
    /**
     * Starts as an empty string, so the "*#g5" test in onCreateView is false when the fragment has
     * no arguments. With arguments but no "SMS_RECIBIDO" key it becomes "vacio", which also fails
     * that test.
     */
    private String smsRecibido ="";

    /**
     * Builds and sends the full "g5,...#" configuration body from the current selections.
     */
    private Button btnEnviar;
    /**
     * Sends only "g5#", which carries no zone or flag values.
     */
    private Button btnConsultar;

    /**
     * Last adapter position reported for spZ1 to spZ14. Only the spinner listeners write these
     * fields, and only the send handler reads them. The starting value 0 matches a spinner's
     * default first position, so every zone encodes as code 0 until its listener reports a change.
     * The valid range follows each adapter: 0 to 2 for spZ1, spZ5 and spZ6, and 0 to 1 for the
     * others.
     */
    private int spZ1Index = 0;
    private int spZ2Index = 0;
    private int spZ3Index = 0;
    private int spZ4Index = 0;
    private int spZ5Index = 0;
    private int spZ6Index = 0;
    private int spZ7Index = 0;
    private int spZ8Index = 0;
    private int spZ9Index = 0;
    private int spZ10Index = 0;
    private int spZ11Index = 0;
    private int spZ12Index = 0;
    private int spZ13Index = 0;
    private int spZ14Index = 0;


    /**
     * Six flags sent after the fourteen zone codes, in cbZ1Cab to cbZ6Cab order. The first four
     * are bound to the layout ids cbSAE, cbSAA, cbSNC and cbSSB.
     */
    private CheckBox cbZ1Cab;
    private CheckBox cbZ2Cab;
    private CheckBox cbZ3Cab;
    private CheckBox cbZ4Cab;
    private CheckBox cbZ5Cab;
    private CheckBox cbZ6Cab;



    public Prog5Fragment() {
        // Required empty public constructor
    }

    /**
     * Stores smsRecibido in the arguments under "SMS_RECIBIDO", the key that onCreate reads back.
     * Passing reply text here is what later makes onCreateView offer to load it.
     */
    public static Prog5Fragment newInstance(String smsRecibido, String mensaje) {
        Prog5Fragment fragment = new Prog5Fragment();
        Bundle args = new Bundle();
        args.putString("SMS_RECIBIDO", smsRecibido);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The line that follows casts the host to MainActivity to speak the screen title, so
        // attaching this fragment to any other activity type throws ClassCastException during
        // onCreate.
        super.onCreate(savedInstanceState);

        ((MainActivity)getActivity()).speakOut("TIPO DE ZONAS");

        if (getArguments() != null) {
            // A missing key yields "vacio" rather than null, so later contains calls never see
            // null.
            this.smsRecibido = getArguments().getString("SMS_RECIBIDO", "vacio");
        }
    }

    /**
     * Order of work: inflate and look up controls, attach adapters, optionally show the reply
     * dialog, register the spinner listeners, wire both buttons, and return the view. Each call
     * inflates a fresh layout, so the control fields always point into the newest view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        vista = inflater.inflate(R.layout.fragment_prog5, container, false);

        // Declared final so the anonymous dialog and listener classes below can reference them.
        final Spinner spZ1 = (Spinner) vista.findViewById(R.id.spZ1Tipo);
        final Spinner spZ2 = (Spinner) vista.findViewById(R.id.spZ2Tipo);
        final Spinner spZ3 = (Spinner) vista.findViewById(R.id.spZ3Tipo);
        final Spinner spZ4 = (Spinner) vista.findViewById(R.id.spZ4Tipo);
        final Spinner spZ5 = (Spinner) vista.findViewById(R.id.spZ5Tipo);
        final Spinner spZ6 = (Spinner) vista.findViewById(R.id.spZ6Tipo);
        final Spinner spZ7 = (Spinner) vista.findViewById(R.id.spZ7Tipo);
        final Spinner spZ8 = (Spinner) vista.findViewById(R.id.spZ8Tipo);
        final Spinner spZ9 = (Spinner) vista.findViewById(R.id.spZ9Tipo);
        final Spinner spZ10 = (Spinner) vista.findViewById(R.id.spZ10Tipo);
        final Spinner spZ11 = (Spinner) vista.findViewById(R.id.spZ11Tipo);
        final Spinner spZ12 = (Spinner) vista.findViewById(R.id.spZ12Tipo);
        final Spinner spZ13 = (Spinner) vista.findViewById(R.id.spZ13Tipo);
        final Spinner spZ14 = (Spinner) vista.findViewById(R.id.spZ14Tipo);


        // Kept in fields rather than locals; the dialog handler writes them and the send handler
        // reads them.
        cbZ1Cab = (CheckBox)vista.findViewById(R.id.cbSAE);
        cbZ2Cab = (CheckBox)vista.findViewById(R.id.cbSAA);
        cbZ3Cab = (CheckBox)vista.findViewById(R.id.cbSNC);
        cbZ4Cab = (CheckBox)vista.findViewById(R.id.cbSSB);
        cbZ5Cab = (CheckBox)vista.findViewById(R.id.cbZ5Cab);
        cbZ6Cab = (CheckBox)vista.findViewById(R.id.cbZ6Cab);


        // Zone 1 list. Position 2 here is sent as code 3, not 2, and code 3 is decoded back to
        // position 2.
        String[] tiposZona1={"INSTANTANEA","OMITIDA","TEMPORIZADA"};

        // Zone 5 list. Position 2 is sent as code 4.
        String[] tiposZona5={"INSTANTANEA","OMITIDA","KEY SWITCH"};

        // Zone 6 list. Position 2 is sent as code 2, so its positions and codes coincide.
        String[] tiposZona6={"INSTANTANEA","OMITIDA","TAMPER"};

        // Two-state list used by the remaining eleven zones. Positions 0 and 1 map directly to
        // codes 0 and 1.
        String[] dosEstados ={"INSTANTANEA","OMITIDA"};

        ArrayAdapter<String> adaptadorZ1 = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, tiposZona1);
        spZ1.setAdapter(adaptadorZ1);


        // All eleven two-state spinners display the same list through this one adapter.
        ArrayAdapter<String> adaptadorDosEstados = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, dosEstados);
        spZ2.setAdapter(adaptadorDosEstados);
        spZ3.setAdapter(adaptadorDosEstados);
        spZ4.setAdapter(adaptadorDosEstados);
        spZ7.setAdapter(adaptadorDosEstados);
        spZ8.setAdapter(adaptadorDosEstados);
        spZ9.setAdapter(adaptadorDosEstados);
        spZ10.setAdapter(adaptadorDosEstados);
        spZ11.setAdapter(adaptadorDosEstados);
        spZ12.setAdapter(adaptadorDosEstados);
        spZ13.setAdapter(adaptadorDosEstados);
        spZ14.setAdapter(adaptadorDosEstados);


        ArrayAdapter<String> adaptadorZ5 = new ArrayAdapter<String>(getContext(),android.R.layout.simple_spinner_dropdown_item, tiposZona5);
        spZ5.setAdapter(adaptadorZ5);


        ArrayAdapter<String> adaptadorZ6 = new ArrayAdapter<String>(getContext(),android.R.layout.simple_spinner_dropdown_item, tiposZona6);
        spZ6.setAdapter(adaptadorZ6);




        // Only looked up here. Their click handlers are attached after the spinner listeners, near
        // the end of this method.
        btnEnviar = (Button) vista.findViewById(R.id.btnEnviar);
        btnConsultar = (Button) vista.findViewById(R.id.btnConsultar);





        // +++++++++++++++++++++++   Dialog Respuesta
        if (smsRecibido.contains("*#g5")){      //Mostrar este Dialog si es respuesta


            AlertDialog.Builder builder;
            // Theme_Material_Dialog_Alert exists from API 21 (LOLLIPOP) on. Older devices fall
            // back to the builder's default theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(getContext());
            }
            // Shown whenever onCreateView runs while smsRecibido holds the prefix. Nothing is
            // applied until OK is pressed. Dismissing the dialog another way skips the OK handler,
            // including the MainActivity call at its end.
            builder.setTitle("MARSHALL App respuesta recibida")
                    .setMessage("Presione Ok y verifique los valores recibidos")
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        // Runs only when the user presses OK. By then every spinner listener below
                        // is registered, so each setSelection call also updates the matching
                        // spZnIndex field. A later send therefore repeats the received values. The
                        // reply is split on commas: field 0 holds the "*#g5" prefix, fields 1 to
                        // 14 hold the zone codes for spZ1 to spZ14, and fields 15 to 20 hold the
                        // flags for cbZ1Cab to cbZ6Cab. A field that the reply lacks, or that is
                        // not an integer after trimming, reads as "-1" and changes nothing.
                        public void onClick(DialogInterface dialog, int which) {


                            /*PROCESAR lo del String smsRecibido en esta parte*/

                            String[] valores = Utils.codigosRespuesta(smsRecibido, 21);

                            for (String item : valores) {

                                // Prints every parsed field to standard output before decoding, as
                                // a trace of what arrived.
                                System.out.println("item = " + item);
                            }


                            // Zone 1 decoding, the inverse of the send mapping. Example: a reply
                            // "*#g5,3,..." gives valores[1] = "3", so spZ1 moves to position 2,
                            // "TEMPORIZADA". Any other code, such as 2, matches no branch and
                            // keeps the current position.
                            if (Integer.parseInt(valores[1].trim()) == 0) { spZ1.setSelection(0);}
                            if (Integer.parseInt(valores[1].trim()) == 1) { spZ1.setSelection(1);}
                            if (Integer.parseInt(valores[1].trim()) == 3) { spZ1.setSelection(2);}

                            // Two-state zones accept only codes 0 and 1. Any other value leaves
                            // the spinner unchanged.
                            if (Integer.parseInt(valores[2].trim()) == 0) { spZ2.setSelection(0);}
                            if (Integer.parseInt(valores[2].trim()) == 1) { spZ2.setSelection(1);}

                            if (Integer.parseInt(valores[3].trim()) == 0) { spZ3.setSelection(0);}
                            if (Integer.parseInt(valores[3].trim()) == 1) { spZ3.setSelection(1);}

                            if (Integer.parseInt(valores[4].trim()) == 0) { spZ4.setSelection(0);}
                            if (Integer.parseInt(valores[4].trim()) == 1) { spZ4.setSelection(1);}

                            // Zone 5: code 4 selects position 2, "KEY SWITCH".
                            if (Integer.parseInt(valores[5].trim()) == 0) { spZ5.setSelection(0);}
                            if (Integer.parseInt(valores[5].trim()) == 1) { spZ5.setSelection(1);}
                            if (Integer.parseInt(valores[5].trim()) == 4) { spZ5.setSelection(2);}

                            // Zone 6: code 2 selects position 2, "TAMPER".
                            if (Integer.parseInt(valores[6].trim()) == 0) { spZ6.setSelection(0);}
                            if (Integer.parseInt(valores[6].trim()) == 1) { spZ6.setSelection(1);}
                            if (Integer.parseInt(valores[6].trim()) == 2) { spZ6.setSelection(2);}

                            // Zones 7 to 14 follow the same two-state rule, each reading the field
                            // whose index equals its zone number.
                            if (Integer.parseInt(valores[7].trim()) == 0) { spZ7.setSelection(0);}
                            if (Integer.parseInt(valores[7].trim()) == 1) { spZ7.setSelection(1);}

                            if (Integer.parseInt(valores[8].trim()) == 0) { spZ8.setSelection(0);}
                            if (Integer.parseInt(valores[8].trim()) == 1) { spZ8.setSelection(1);}

                            if (Integer.parseInt(valores[9].trim()) == 0) { spZ9.setSelection(0);}
                            if (Integer.parseInt(valores[9].trim()) == 1) { spZ9.setSelection(1);}

                            if (Integer.parseInt(valores[10].trim()) == 0) { spZ10.setSelection(0);}
                            if (Integer.parseInt(valores[10].trim()) == 1) { spZ10.setSelection(1);}

                            if (Integer.parseInt(valores[11].trim()) == 0) { spZ11.setSelection(0);}
                            if (Integer.parseInt(valores[11].trim()) == 1) { spZ11.setSelection(1);}

                            if (Integer.parseInt(valores[12].trim()) == 0) { spZ12.setSelection(0);}
                            if (Integer.parseInt(valores[12].trim()) == 1) { spZ12.setSelection(1);}

                            if (Integer.parseInt(valores[13].trim()) == 0) { spZ13.setSelection(0);}
                            if (Integer.parseInt(valores[13].trim()) == 1) { spZ13.setSelection(1);}

                            if (Integer.parseInt(valores[14].trim()) == 0) { spZ14.setSelection(0);}
                            if (Integer.parseInt(valores[14].trim()) == 1) { spZ14.setSelection(1);}

                            // Flag decoding: 0 unchecks, 1 checks, and any other value leaves the
                            // box as it was. No index field is involved here, because the send
                            // handler reads isChecked directly.
                            if (Integer.parseInt(valores[15].trim()) == 0) { cbZ1Cab.setChecked(false);}
                            if (Integer.parseInt(valores[15].trim()) == 1) { cbZ1Cab.setChecked(true);}

                            if (Integer.parseInt(valores[16].trim()) == 0) { cbZ2Cab.setChecked(false);}
                            if (Integer.parseInt(valores[16].trim()) == 1) { cbZ2Cab.setChecked(true);}

                            if (Integer.parseInt(valores[17].trim()) == 0) { cbZ3Cab.setChecked(false);}
                            if (Integer.parseInt(valores[17].trim()) == 1) { cbZ3Cab.setChecked(true);}

                            if (Integer.parseInt(valores[18].trim()) == 0) { cbZ4Cab.setChecked(false);}
                            if (Integer.parseInt(valores[18].trim()) == 1) { cbZ4Cab.setChecked(true);}

                            if (Integer.parseInt(valores[19].trim()) == 0) { cbZ5Cab.setChecked(false);}
                            if (Integer.parseInt(valores[19].trim()) == 1) { cbZ5Cab.setChecked(true);}

                            if (Integer.parseInt(valores[20].trim()) == 0) { cbZ6Cab.setChecked(false);}
                            if (Integer.parseInt(valores[20].trim()) == 1) { cbZ6Cab.setChecked(true);}




                            ((MainActivity)getActivity()).borrarBundleToProg5();
                        }
                    })
                    .setIcon(R.mipmap.logo_091117)
                    .show();
        }
        // ------------------------   Dialog Respuesta



        spZ1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Records the position, not the wire code. The send handler turns position 2 into "3".
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int posicion, long arg3) {
                spZ1Index = posicion;
            }


            // With nothing selected, spZ1Index keeps its previous value.
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }


        });


        spZ2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int posicion, long arg3) {
                spZ2Index = posicion;
            }


            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }


        });


        spZ3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int posicion, long arg3) {
                spZ3Index = posicion;
            }


            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }


        });

        spZ4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int posicion, long arg3) {
                spZ4Index = posicion;
            }


            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }


        });


        // spZ5 stores positions 0 to 2. Position 2 is later sent as "4".
        spZ5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int posicion, long arg3) {
                spZ5Index = posicion;
            }


            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }


        });


        // spZ6 stores positions 0 to 2, sent unchanged as codes 0 to 2.
        spZ6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int posicion, long arg3) {
                spZ6Index = posicion;
            }


            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }


        });


        // Listeners for spZ7 to spZ14 only ever see positions 0 or 1, because those spinners use
        // the two-state adapter.
        spZ7.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int posicion, long arg3) {
                spZ7Index = posicion;
            }


            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }


        });

        spZ8.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int posicion, long arg3) {
                spZ8Index = posicion;
            }


            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }


        });

        spZ9.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int posicion, long arg3) {
                spZ9Index = posicion;
            }


            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }


        });

        spZ10.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int posicion, long arg3) {
                spZ10Index = posicion;
            }


            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }


        });

        spZ11.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int posicion, long arg3) {
                spZ11Index = posicion;
            }


            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }


        });

        spZ12.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int posicion, long arg3) {
                spZ12Index = posicion;
            }


            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }


        });

        spZ13.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int posicion, long arg3) {
                spZ13Index = posicion;
            }


            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }


        });

        spZ14.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int posicion, long arg3) {
                spZ14Index = posicion;
            }


            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }


        });



        // Message layout: "g5," then one code and a comma for each of the fourteen zones, then one
        // flag and a comma for each of the six checkboxes, then "#". Example: spZ1 at position 2,
        // every other spinner at 0, and only cbZ1Cab checked gives "g5,3," followed by thirteen
        // "0,", then "1,", then five "0,", then "#". That is 20 values after the prefix.
        btnEnviar.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {

                                               // A new buffer on each click, so no text carries
                                               // over from an earlier send.
                                               StringBuffer smsAEnviar = new StringBuffer();

                                               smsAEnviar.delete( 0, smsAEnviar.length( ) );

                                               // The outgoing prefix has no "*#". Received text is
                                               // recognised by "*#g5" instead.
                                               smsAEnviar.append( "g5,");


                                               // Within each zone exactly one branch matches for an
                                               // index in its adapter's range. An index outside
                                               // that range would append nothing and move every
                                               // later field one place left.
                                               if (spZ1Index ==0){smsAEnviar.append("0,");}
                                               if (spZ1Index ==1){smsAEnviar.append("1,");}
                                               if (spZ1Index ==2){smsAEnviar.append("3,");}

                                               // Two-state zones send their position unchanged.
                                               if (spZ2Index ==0){smsAEnviar.append("0,");}
                                               if (spZ2Index ==1){smsAEnviar.append("1,");}

                                               if (spZ3Index ==0){smsAEnviar.append("0,");}
                                               if (spZ3Index ==1){smsAEnviar.append("1,");}

                                               if (spZ4Index ==0){smsAEnviar.append("0,");}
                                               if (spZ4Index ==1){smsAEnviar.append("1,");}

                                               // Position 2 of zone 5 is sent as code 4, which the
                                               // dialog decodes back to position 2.
                                               if (spZ5Index ==0){smsAEnviar.append("0,");}
                                               if (spZ5Index ==1){smsAEnviar.append("1,");}
                                               if (spZ5Index ==2){smsAEnviar.append("4,");}


                                               // Zone 6 codes equal its positions.
                                               if (spZ6Index ==0){smsAEnviar.append("0,");}
                                               if (spZ6Index ==1){smsAEnviar.append("1,");}
                                               if (spZ6Index ==2){smsAEnviar.append("2,");}

                                               if (spZ7Index ==0){smsAEnviar.append("0,");}
                                               if (spZ7Index ==1){smsAEnviar.append("1,");}

                                               if (spZ8Index ==0){smsAEnviar.append("0,");}
                                               if (spZ8Index ==1){smsAEnviar.append("1,");}

                                               if (spZ9Index ==0){smsAEnviar.append("0,");}
                                               if (spZ9Index ==1){smsAEnviar.append("1,");}

                                               if (spZ10Index ==0){smsAEnviar.append("0,");}
                                               if (spZ10Index ==1){smsAEnviar.append("1,");}

                                               if (spZ11Index ==0){smsAEnviar.append("0,");}
                                               if (spZ11Index ==1){smsAEnviar.append("1,");}

                                               if (spZ12Index ==0){smsAEnviar.append("0,");}
                                               if (spZ12Index ==1){smsAEnviar.append("1,");}

                                               if (spZ13Index ==0){smsAEnviar.append("0,");}
                                               if (spZ13Index ==1){smsAEnviar.append("1,");}

                                               if (spZ14Index ==0){smsAEnviar.append("0,");}
                                               if (spZ14Index ==1){smsAEnviar.append("1,");}


                                               // Each flag always appends exactly one value, so the
                                               // six flags always occupy the last six fields before
                                               // "#".
                                               if (!cbZ1Cab.isChecked()){
                                                   smsAEnviar.append("0,");}
                                               else {smsAEnviar.append("1,");}

                                               if (!cbZ2Cab.isChecked()){
                                                   smsAEnviar.append("0,");}
                                               else {smsAEnviar.append("1,");}

                                               if (!cbZ3Cab.isChecked()){
                                                   smsAEnviar.append("0,");}
                                               else {smsAEnviar.append("1,");}

                                               if (!cbZ4Cab.isChecked()){
                                                   smsAEnviar.append("0,");}
                                               else {smsAEnviar.append("1,");}


                                               if (!cbZ5Cab.isChecked()){
                                                   smsAEnviar.append("0,");}
                                               else {smsAEnviar.append("1,");}

                                               if (!cbZ6Cab.isChecked()){
                                                   smsAEnviar.append("0,");}
                                               else {smsAEnviar.append("1,");}

                                               // The terminator follows the last comma, so the body
                                               // always ends in ",#".
                                               smsAEnviar.append("#");


                                               ((MainActivity)getActivity()).smsSend(smsAEnviar,""); //Enviando SMS aqui

                                           }
                                       }

        );


        // Query handler. It ignores all control state and sends a fixed body.
        btnConsultar.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                StringBuffer smsAEnviar = new StringBuffer();

                                                smsAEnviar.delete( 0, smsAEnviar.length( ) );

                                                // The fixed body is "g5#": the same prefix as a full
                                                // send, but with no values.
                                                smsAEnviar.append( "g5").append("#");



                                                ((MainActivity)getActivity()).smsSend(smsAEnviar,""); //Enviando SMS aqui


                                            }
                                        }

        );







        // All listeners are attached before the view is returned, so the controls are live as soon
        // as they are shown.
        return vista;

    }

    /**
     * Forwards the uri to the attached host. Calls made after onDetach are dropped.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
       // Attaching to a context that does not implement the interface fails at once with
       // RuntimeException, rather than later when the listener is used.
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
        // Drops the reference to the host, so a detached fragment holds no activity.
        mListener = null;
    }


    /**
     * Implemented by the host activity. onAttach enforces this.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
