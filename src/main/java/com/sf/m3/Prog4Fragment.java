/*
 * Shows a form with a name, three times limited to 1 to 250 and three option lists, and exchanges
 * those values with text messages sent through MainActivity. onCreate reads a received message
 * from the arguments. onCreateView then builds the views and, when that message contains "*#g4",
 * shows a dialog whose OK button copies the reply's fields into the form. Spinner listeners keep
 * three index fields current, and the send button joins the text fields and those indexes into a
 * comma-separated "g4" message, while the query button sends only "g4#". The host must be a
 * MainActivity, since the code casts to it, and must implement OnFragmentInteractionListener,
 * which onAttach checks.
 */
package com.sf.m3;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

public class Prog4Fragment extends Fragment {

    /**
     * Stays "" when no arguments were given, so the reply check in onCreateView finds nothing to
     * apply.
     */
    private String smsRecibido = "";
    private Button btnEnviar, btnConsultar;
    private EditText etNombreEquipo, etTiempoEntrada, etTiempoSalida, etTiempoSirena;
    private View btnBorrarNombreEquipo = null;
    private View btnBorrarTiempoEntrada = null;
    private View btnBorrarTiempoSalida = null;
    private View btnBorrarTiempoSirena = null;
    /**
     * These hold 0-based spinner positions. They start at 0, the first item of each list, change
     * only through the spinner listeners, and are what btnEnviar sends.
     */
    private int spZ1TipoIndex = 0;
    private int spPgm1TipoIndex = 0;
    private int spPgm2TipoIndex = 0;
    private View btnBorrarTodo = null;

    /**
     * The message is stored under "SMS_RECIBIDO" and read back in onCreate.
     */
    public static Prog4Fragment newInstance(String smsRecibido, String param2) {
        Prog4Fragment fragment = new Prog4Fragment();
        Bundle args = new Bundle();
        args.putString("SMS_RECIBIDO", smsRecibido);
        fragment.setArguments(args);
        return fragment;
    }

    public Prog4Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity)getActivity()).speakOut("GENERALES");
        // onCreate runs before onCreateView, which needs smsRecibido set. A bundle without the key
        // yields "vacio", which lacks "*#g4", so no dialog is shown.
        if (getArguments() != null) {
            smsRecibido = getArguments().getString("SMS_RECIBIDO", "vacio");
        }
    }

    /**
     * Root of the inflated layout; onCreateView returns it to the framework.
     */
    View vista;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        vista = inflater.inflate(R.layout.fragment_prog4, container, false);

        Spinner spZ1Tipo = (Spinner)vista.findViewById(R.id.spZ1Tipo);
        Spinner spPgm1Tipo = (Spinner)vista.findViewById(R.id.spPgm1Tipo);
        Spinner spPgm2Tipo = (Spinner)vista.findViewById(R.id.spPgm2Tipo);

        btnBorrarNombreEquipo = vista.findViewById(R.id.ivNombreEquipo);
        btnBorrarTiempoEntrada = vista.findViewById(R.id.ivTiempoEntrada);
        btnBorrarTiempoSalida = vista.findViewById(R.id.ivTiempoSalida);
        btnBorrarTiempoSirena = vista.findViewById(R.id.ivTiempoSirena);

        // Positions 0 to 2 go out as 1 to 3, and a reply's 1 to 3 maps back to positions 0 to 2.
        String[] arraySpZ1Tipo = {"1 minuto",
                "2 minutos",
                "3 minutos"};
        ArrayAdapter<String> adapterSpZ1Tipo = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_spinner_dropdown_item, arraySpZ1Tipo);
        spZ1Tipo.setAdapter(adapterSpZ1Tipo);

        // Both program spinners show the same list, but each gets its own adapter. Positions 0 to
        // 3 go out as 1 to 4.
        String[] arraySpPgmTipo = {"CR Boton 3",
                "Pulso de Robo",
                "Seguimiento de Armado",
                "Porton"};
        ArrayAdapter<String> adapterSpPgm1Tipo = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_spinner_dropdown_item, arraySpPgmTipo);
        spPgm1Tipo.setAdapter(adapterSpPgm1Tipo);
        ArrayAdapter<String> adapterSpPgm2Tipo = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_spinner_dropdown_item, arraySpPgmTipo);
        spPgm2Tipo.setAdapter(adapterSpPgm2Tipo);

        btnBorrarTodo    = vista.findViewById(R.id.ivTodos);

        etNombreEquipo = (EditText) vista.findViewById(R.id.etNombreEquipo);
        etTiempoEntrada   = (EditText) vista.findViewById(R.id.etTiempoEntrada);
        etTiempoSalida = (EditText) vista.findViewById(R.id.etTiempoSalida);
        etTiempoSirena = (EditText) vista.findViewById(R.id.etTiempoSirena);

        // Each time field accepts only whole numbers from 1 to 250 as the user types. See
        // MinMaxFilter.
        etTiempoEntrada.setFilters(new InputFilter[]{new MinMaxFilter("1", "250")});
        etTiempoSalida.setFilters(new InputFilter[]{new MinMaxFilter("1", "250")});
        etTiempoSirena.setFilters(new InputFilter[]{new MinMaxFilter("1", "250")});

        btnEnviar = (Button) vista.findViewById(R.id.btnEnviar);
        btnConsultar = (Button) vista.findViewById(R.id.btnConsultar);

        // A reply is applied only after the user presses OK. A field it lacks reads as "*". Field
        // 0 is the header and field 2 is skipped, matching the fixed "*" slot sent by btnEnviar.
        if (smsRecibido.contains("*#g4")) {
            // The Material alert style is used only from API 21 on. Older versions get the default
            // dialog theme.
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(this.getContext(), android.R.style.Theme_Material_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(this.getContext());
            }
            builder.setTitle("PANEL App respuesta recibida")
                    .setMessage("Presione Ok y verifique los valores recibidos")
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Besides the header and skipped slot, field 1 is the name, 3 to 5 are
                            // the entry, exit and siren times, and 6 to 8 are the spinners. If the
                            // fields come out as g4, Casa, *, 30, *, 5, 2, 1, 4, the name becomes
                            // "Casa", entry 30, exit empty, siren 5.
                            String[] elementos = Utils.camposRespuesta(smsRecibido, 9);
                            for (String item : elementos) {
                                // Each field is printed to standard output only. This does not
                                // change the form.
                                System.out.println("item = " + item);
                            }
                            // Values are trimmed before the comparison and before display, so " *
                            // " also counts as absent.
                            if (elementos[1].trim().equals("*")) {
                                etNombreEquipo.setText("");
                            } else {
                                etNombreEquipo.setText(elementos[1].trim());
                            }
                            if (elementos[3].trim().equals("*")) {
                                etTiempoEntrada.setText("");
                            } else {
                                // setText also passes through MinMaxFilter, so a received time
                                // outside 1 to 250 is not shown as received.
                                etTiempoEntrada.setText(elementos[3].trim());
                            }
                            if (elementos[4].trim().equals("*")) {
                                etTiempoSalida.setText("");
                            } else {
                                etTiempoSalida.setText(elementos[4].trim());
                            }
                            if (elementos[5].trim().equals("*")) {
                                etTiempoSirena.setText("");
                            } else {
                                etTiempoSirena.setText(elementos[5].trim());
                            }
                            // The reply numbers options from 1, the spinners from 0. For example,
                            // "3" selects "3 minutos" at position 2, and "*" leaves the spinner
                            // as it was.
                            if (!elementos[6].trim().equals("*")) spZ1Tipo.setSelection(Integer.parseInt(elementos[6].trim())-1);
                            if (!elementos[7].trim().equals("*")) spPgm1Tipo.setSelection(Integer.parseInt(elementos[7].trim())-1);
                            if (!elementos[8].trim().equals("*")) spPgm2Tipo.setSelection(Integer.parseInt(elementos[8].trim())-1);
                            ((MainActivity) getActivity()).borrarBundleToProg4();
                        }
                    })
                    .setIcon(R.mipmap.logo_091117)
                    .show();
        }

        // setSelection in the dialog above also reaches these listeners, so the index fields take
        // the received positions and the next send repeats them.
        spZ1Tipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int i, long l) {
                spZ1TipoIndex = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spPgm1Tipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int i, long l) {
                spPgm1TipoIndex = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spPgm2Tipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int i, long l) {
                spPgm2TipoIndex = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: name "Casa", entry "30", exit empty, siren "5", spinner positions 1, 0
                // and 3 build "g4,Casa,*,30,*,5,2,1,4,#".
                StringBuffer sb = new StringBuffer();
                sb.delete(0, sb.length());
                sb.append("g4,");
                // Emptiness is tested on trimmed text, but the untrimmed text is appended, so
                // spaces around a non-empty value go out as typed.
                if (etNombreEquipo.getText().toString().trim().equals("")) {
                    sb.append("*,");
                } else {
                    sb.append(etNombreEquipo.getText() + ",");
                }
                sb.append("*,");
                if (etTiempoEntrada.getText().toString().trim().equals("")) {
                    sb.append("*,");
                } else {
                    sb.append(etTiempoEntrada.getText() + ",");
                }
                if (etTiempoSalida.getText().toString().trim().equals("")) {
                    sb.append("*,");
                } else {
                    sb.append(etTiempoSalida.getText() + ",");
                }
                if (etTiempoSirena.getText().toString().trim().equals("")) {
                    sb.append("*,");
                } else {
                    sb.append(etTiempoSirena.getText() + ",");
                }
                // The spinner fields are never "*". A position plus one always gives 1 to 3 here
                // and 1 to 4 for the two program lists.
                sb.append(Integer.toString(spZ1TipoIndex + 1) + ",");

                sb.append(Integer.toString(spPgm1TipoIndex + 1) + ",");

                sb.append(Integer.toString(spPgm2TipoIndex + 1) + ",");

                // Every field, the last included, ends with a comma before the "#" end mark.
                sb.append("#");
                ((MainActivity) getActivity()).smsSend(sb, "");
            }
        });

        btnConsultar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuffer sb = new StringBuffer();
                sb.delete(0, sb.length());
                // Sends only the header and the end mark, with no values.
                sb.append("g4");

                sb.append("#");
                ((MainActivity) getActivity()).smsSend(sb, "");
            }
        });

        btnBorrarNombreEquipo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each single-clear button gives haptic feedback, then empties only its own field.
                // MinMaxFilter accepts empty text, so clearing a time is never refused.
                Utils.performHapticFeedback(getContext());
                etNombreEquipo.setText("");
            }
        });

        btnBorrarTiempoEntrada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.performHapticFeedback(getContext());
                etTiempoEntrada.setText("");
            }
        });

        btnBorrarTiempoSalida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.performHapticFeedback(getContext());
                etTiempoSalida.setText("");
            }
        });

        btnBorrarTiempoSirena.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.performHapticFeedback(getContext());
                etTiempoSirena.setText("");
            }
        });

        // Empties the four text fields only. The spinners keep their positions and are still sent.
        btnBorrarTodo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.performHapticFeedback(getContext());
                etNombreEquipo.setText("");
                etTiempoEntrada.setText("");
                etTiempoSalida.setText("");
                etTiempoSirena.setText("");
            }
        });

        return vista;
    }

    /**
     * An inner, non-static class, so each filter keeps a reference to the fragment. The bounds may
     * be given in either order.
     */
    public class MinMaxFilter implements InputFilter {

        private int mIntMin, mIntMax;

        public MinMaxFilter(int minValue, int maxValue) {
            this.mIntMin = minValue;
            this.mIntMax = maxValue;
        }

        /**
         * A non-numeric bound throws NumberFormatException here, at construction, not while
         * filtering.
         */
        public MinMaxFilter(String minValue, String maxValue) {
            this.mIntMin = Integer.parseInt(minValue);
            this.mIntMax = Integer.parseInt(maxValue);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // Accept only if the text as the edit leaves it stays within the range, or is empty
                String texto = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                        + dest.subSequence(dend, dest.length());
                if (texto.isEmpty()) return null;
                // Text that is not a plain integer, such as a lone "-" or a number too large for
                // int, throws here and falls through to the refusal below.
                int input = Integer.parseInt(texto);
                // Returning null accepts the edit unchanged. Returning the replaced part of dest
                // refuses it, keeping the text as it was.
                // With "25" already entered, typing "1" gives 251 and is refused. Typing "0" into
                // an empty field gives 0 and is refused, so a leading zero cannot be entered, nor
                // left by deleting the "1" of "100".
                if (isInRange(mIntMin, mIntMax, input))
                    return null;
            } catch (NumberFormatException nfe) { }
            return dest.subSequence(dstart, dend);
        }

        private boolean isInRange(int a, int b, int c) {
            // Tests c against the smaller and larger of a and b. (1, 250, 7) takes the first
            // branch, 1 ≤ 7 ≤ 250, true. (250, 1, 7) takes the second and gives the same. Equal
            // bounds take the second branch and accept only that value.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }

    /**
     * Forwards to the host only while attached. After onDetach, mListener is null and the call
     * does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time with a RuntimeException if the host does not implement the
        // interface, before any other lifecycle method runs.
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
        mListener = null;
    }

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener mListener;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
