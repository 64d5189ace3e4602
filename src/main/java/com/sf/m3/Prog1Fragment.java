/*
 * Lets the user edit eight phone numbers and a call flag, then send them as an SMS command through
 * the host activity, request the current values, or fill the boxes from a received reply. onCreate
 * reads the reply text from the fragment arguments. onCreateView binds the views, offers the reply
 * values in a dialog when the text contains "*#g1", and wires the buttons. Each of the eight
 * search icons starts a contact pick whose request code equals its box number, and
 * onActivityResult uses that code to choose which box gets the picked number. The host must be
 * MainActivity for the casts to succeed, and must also implement OnFragmentInteractionListener or
 * onAttach throws.
 */
package com.sf.m3;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

public class Prog1Fragment extends Fragment {

  /**
   * Log tag used by the contact-result logging in onActivityResult.
   */
  private static final String TAG = "JAP";
  /**
   * Set in onAttach and cleared in onDetach, so onButtonPressed checks it for null before use.
   */
  private OnFragmentInteractionListener mListener;

  /**
   * Box N holds the Nth number of the outgoing message, the value at index N of a received reply,
   * and the target of contact-pick request code N.
   */
  private EditText etTel1, etTel2, etTel3, etTel4, etTel5, etTel6, etTel7, etTel8;


  private CheckBox cbLlamada;
  private Button btnEnviar, btnConsultar;

  int indexTelefono = 0;

  /**
   * Short click on icon N opens the contact picker for box N, and a long click clears box N.
   */
  private View btnBuscarContactoTel1 = null;
  private View btnBuscarContactoTel2 = null;
  private View btnBuscarContactoTel3 = null;
  private View btnBuscarContactoTel4 = null;
  private View btnBuscarContactoTel5 = null;
  private View btnBuscarContactoTel6 = null;
  private View btnBuscarContactoTel7 = null;
  private View btnBuscarContactoTel8 = null;


  /**
   * Stays empty when the fragment has no arguments, so the "*#g1" check in onCreateView is false
   * and no reply dialog appears. When arguments exist but lack the key, it becomes "vacio", which
   * also fails that check.
   */
  private String smsRecibido = "";

  /**
   * Root of the inflated layout, used for every findViewById lookup.
   */
  View vista;

  /**
   * Creates the fragment with no arguments, so smsRecibido stays empty and no reply dialog is
   * shown.
   */
  public static Prog1Fragment newInstance(String param1, String param2) {
    Prog1Fragment fragment = new Prog1Fragment();
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ((MainActivity) getActivity()).speakOut("Programacion de teléfonos");

    // Read here, before onCreateView runs, so the reply check there sees the value.
    if (getArguments() != null) {
      smsRecibido = getArguments().getString("SMS_RECIBIDO", "vacio");
    }

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    vista = inflater.inflate(R.layout.fragment_prog1, container, false);

    btnBuscarContactoTel1 = vista.findViewById(R.id.ivBuscarTel1);
    btnBuscarContactoTel2 = vista.findViewById(R.id.ivBuscarTel2);
    btnBuscarContactoTel3 = vista.findViewById(R.id.ivBuscarTel3);
    btnBuscarContactoTel4 = vista.findViewById(R.id.ivBuscarTel4);
    btnBuscarContactoTel5 = vista.findViewById(R.id.ivBuscarTel5);
    btnBuscarContactoTel6 = vista.findViewById(R.id.ivBuscarTel6);
    btnBuscarContactoTel7 = vista.findViewById(R.id.ivBuscarTel7);
    btnBuscarContactoTel8 = vista.findViewById(R.id.ivBuscarTel8);

    etTel1 = vista.findViewById(R.id.etTel1);
    etTel2 = vista.findViewById(R.id.etTel2);
    etTel3 = vista.findViewById(R.id.etTel3);
    etTel4 = vista.findViewById(R.id.etTel4);
    etTel5 = vista.findViewById(R.id.etTel5);
    etTel6 = vista.findViewById(R.id.etTel6);
    etTel7 = vista.findViewById(R.id.etTel7);
    etTel8 = vista.findViewById(R.id.etTel8);

    btnEnviar = vista.findViewById(R.id.btnEnviar);
    btnConsultar = vista.findViewById(R.id.btnConsultar);

    cbLlamada = vista.findViewById(R.id.cbLLamada);

    // The boxes change only when the user presses OK. Until then, the values the user has already
    // typed are kept.
    if(smsRecibido.contains("*#g1")) {
      AlertDialog.Builder builder;
      // From Lollipop on, the dialog uses the Material alert theme. Older versions use the default
      // builder theme.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert);
      } else {
        builder = new AlertDialog.Builder(getContext());
      }
      builder.setTitle("CENTINELA App respuesta recibida")
              .setMessage("Presione Ok y verifique los valores recibidos")
              .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                  // The fields are read by position: items[1] to items[8] fill the eight phone
                  // boxes and items[9] sets the call checkbox, while items[0] is not read. A part
                  // the text lacks reads as "*". For example, "x*#g1,123,*,*,*,*,*,*,*,1" gives
                  // box 1 "123", clears the rest and checks the box.
                  String[] items = Utils.camposRespuesta(smsRecibido, 10);
                  // Writes each parsed field to standard output for inspection.
                  for (String item : items) {
                    System.out.println("item = " + item);
                  }
                  // Toma los datos recibidos en el bundle y los pone en los textboxes
                  if (items[1].trim().equals("*"))
                    etTel1.setText("");
                  else
                    etTel1.setText(items[1].trim());
                  if (items[2].trim().equals("*"))
                    etTel2.setText("");
                  else
                    etTel2.setText(items[2].trim());
                  if (items[3].trim().equals("*"))
                    etTel3.setText("");
                  else
                    etTel3.setText(items[3].trim());
                  if (items[4].trim().equals("*"))
                    etTel4.setText("");
                  else
                    etTel4.setText(items[4].trim());
                  if (items[5].trim().equals("*"))
                    etTel5.setText("");
                  else
                    etTel5.setText(items[5].trim());
                  if (items[6].trim().equals("*"))
                    etTel6.setText("");
                  else
                    etTel6.setText(items[6].trim());
                  if (items[7].trim().equals("*"))
                    etTel7.setText("");
                  else
                    etTel7.setText(items[7].trim());
                  if (items[8].trim().equals("*"))
                    etTel8.setText("");
                  else
                    etTel8.setText(items[8].trim());

                  // Unlike the phone fields, items[9] is compared without trimming. Any value
                  // other than exactly "1" or "0", for example "1 ", leaves the checkbox as it
                  // was.
                  if(items[9].equals("1")){
                    cbLlamada.setChecked(true);
                  }

                  if(items[9].equals("0")){
                    cbLlamada.setChecked(false);
                  }

                  ((MainActivity) getActivity()).borrarBundleToProg1(); // borra los valores recibidos del bundle

                }
              })
              .setIcon(R.mipmap.logo_091117)
              .show();
    }

    // Builds "g1," followed by eight phone fields, the flag and "#", each field ending in a comma.
    // For example, box 1 holding "555" with the rest empty and the box unchecked gives
    // "g1,555,*,*,*,*,*,*,*,0,#".
    btnEnviar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        StringBuffer sb = new StringBuffer();
        sb.delete(0, sb.length());
        sb.append("g1,");
        // Blankness is tested on the trimmed text, but a non-blank box is appended untrimmed. The
        // text " 555 " is therefore sent with its spaces.
        if(etTel1.getText().toString().trim().equals("")){
          sb.append("*,");
        }else{
          sb.append(etTel1.getText()+",");
        }
        if(etTel2.getText().toString().trim().equals("")){
          sb.append("*,");
        }else{
          sb.append(etTel2.getText()+",");
        }
        if(etTel3.getText().toString().trim().equals("")){
          sb.append("*,");
        }else{
          sb.append(etTel3.getText()+",");
        }
        if(etTel4.getText().toString().trim().equals("")){
          sb.append("*,");
        }else{
          sb.append(etTel4.getText()+",");
        }
        if(etTel5.getText().toString().trim().equals("")){
          sb.append("*,");
        }else{
          sb.append(etTel5.getText()+",");
        }
        if(etTel6.getText().toString().trim().equals("")){
          sb.append("*,");
        }else{
          sb.append(etTel6.getText()+",");
        }
        if(etTel7.getText().toString().trim().equals("")){
          sb.append("*,");
        }else{
          sb.append(etTel7.getText()+",");
        }
        if(etTel8.getText().toString().trim().equals("")){
          sb.append("*,");
        }else{
          sb.append(etTel8.getText()+",");
        }
        // The checkbox is encoded as "1" when checked and "0" otherwise, matching the values the
        // reply parser accepts at items[9].
        if(cbLlamada.isChecked()){
          sb.append("1,");
        }else{
          sb.append("0,");
        }
        sb.append("#");

        ((MainActivity) getActivity()).smsSend(sb, "");

      }
    });

    // Botón para consultar telefonos
    btnConsultar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        StringBuffer sb = new StringBuffer();
        sb.delete(0, sb.length());
        // The query carries no fields, only "g1#".
        sb.append("g1").append("#");

        ((MainActivity) getActivity()).smsSend(sb, "");
      }
    });

    // Click cortito abre lista contactos
    btnBuscarContactoTel1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Utils.performHapticFeedback(Prog1Fragment.this.getContext());
        // Without contact permission, the click only asks for it, so the user must tap again after
        // granting.
        if (((MainActivity) getActivity()).permissionsContactsGranted()) {
          Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
          // The request code is the box number. The switch statements in onActivityResult map it
          // back to etTel1..etTel8.
          startActivityForResult(i, 1);
          indexTelefono = 1;
        } else {
          ((MainActivity) getActivity()).contactsSolicitudPermiso();
        }
      }
    });

    // Click largo borra texto
    btnBuscarContactoTel1.setOnLongClickListener(new View.OnLongClickListener() {
      // Returning true consumes the long press, so the short-click picker does not also open.
      @Override
      public boolean onLongClick(View view) {
        Utils.performHapticFeedback(Prog1Fragment.this.getContext());
        etTel1.setText("");
        return true;
      }
    });



    // Same pattern as box 1 with request code 2. Boxes 3 to 8 below repeat it, each with its own
    // number.
    btnBuscarContactoTel2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Utils.performHapticFeedback(Prog1Fragment.this.getContext());
        if (((MainActivity) getActivity()).permissionsContactsGranted()) {
          Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
          startActivityForResult(i, 2);
          indexTelefono = 2;
        } else {
          ((MainActivity) getActivity()).contactsSolicitudPermiso();
        }
      }
    });

    btnBuscarContactoTel2.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        Utils.performHapticFeedback(Prog1Fragment.this.getContext());
        etTel2.setText("");
        return true;
      }
    });



    btnBuscarContactoTel3.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Utils.performHapticFeedback(Prog1Fragment.this.getContext());
        if (((MainActivity) getActivity()).permissionsContactsGranted()) {
          Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
          startActivityForResult(i, 3);
          indexTelefono = 3;
        } else {
          ((MainActivity) getActivity()).contactsSolicitudPermiso();
        }
      }
    });

    btnBuscarContactoTel3.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        Utils.performHapticFeedback(Prog1Fragment.this.getContext());
        etTel3.setText("");
        return true;
      }
    });



    btnBuscarContactoTel4.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Utils.performHapticFeedback(Prog1Fragment.this.getContext());
        if (((MainActivity) getActivity()).permissionsContactsGranted()) {
          Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
          startActivityForResult(i, 4);
          indexTelefono = 4;
        } else {
          ((MainActivity) getActivity()).contactsSolicitudPermiso();
        }
      }
    });

    btnBuscarContactoTel4.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        Utils.performHapticFeedback(Prog1Fragment.this.getContext());
        etTel4.setText("");
        return true;
      }
    });



    btnBuscarContactoTel5.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Utils.performHapticFeedback(Prog1Fragment.this.getContext());
        if (((MainActivity) getActivity()).permissionsContactsGranted()) {
          Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
          startActivityForResult(i, 5);
          indexTelefono = 5;
        } else {
          ((MainActivity) getActivity()).contactsSolicitudPermiso();
        }
      }
    });

    btnBuscarContactoTel5.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        Utils.performHapticFeedback(Prog1Fragment.this.getContext());
        etTel5.setText("");
        return true;
      }
    });


    btnBuscarContactoTel6.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Utils.performHapticFeedback(Prog1Fragment.this.getContext());
        if (((MainActivity) getActivity()).permissionsContactsGranted()) {
          Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
          startActivityForResult(i, 6);
          indexTelefono = 6;
        } else {
          ((MainActivity) getActivity()).contactsSolicitudPermiso();
        }
      }
    });

    btnBuscarContactoTel6.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        Utils.performHapticFeedback(Prog1Fragment.this.getContext());
        etTel6.setText("");
        return true;
      }
    });



    btnBuscarContactoTel7.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Utils.performHapticFeedback(Prog1Fragment.this.getContext());
        if (((MainActivity) getActivity()).permissionsContactsGranted()) {
          Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
          startActivityForResult(i, 7);
          indexTelefono = 7;
        } else {
          ((MainActivity) getActivity()).contactsSolicitudPermiso();
        }
      }
    });

    btnBuscarContactoTel7.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        Utils.performHapticFeedback(Prog1Fragment.this.getContext());
        etTel7.setText("");
        return true;
      }
    });


    btnBuscarContactoTel8.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Utils.performHapticFeedback(Prog1Fragment.this.getContext());
        if (((MainActivity) getActivity()).permissionsContactsGranted()) {
          Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
          startActivityForResult(i, 8);
          indexTelefono = 8;
        } else {
          ((MainActivity) getActivity()).contactsSolicitudPermiso();
        }
      }
    });

    btnBuscarContactoTel8.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        Utils.performHapticFeedback(Prog1Fragment.this.getContext());
        etTel8.setText("");
        return true;
      }
    });



    return vista;
  }

  //  GET DATA FORM CONTACT APP
  @Override
  public void onActivityResult(final int RequestCode, int resultCode, Intent data) {

    // Only a result carrying data is handled. The picked contact's URI ends in its contact id,
    // which is used to fetch all of that contact's phone rows.
    if (data != null) {
      super.onActivityResult(RequestCode, resultCode, data);
      Uri uri = data.getData();
      Log.i(TAG, "Got a result: " + uri.toString());
      String id = uri.getLastPathSegment();
      ContentResolver cr = getActivity().getContentResolver();
      // Selects rows from the phone data table whose CONTACT_ID equals the picked id, giving one
      // row per stored number.
      Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{id}, null);

      final int phoneNumberIdex = pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
      int typeIdex = pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);

      // With several numbers, each row becomes a "label: number" entry and the user chooses one.
      // With exactly one number it is used directly. With none, no box changes.
      if (pCur.getCount() > 1) {
        final CharSequence[] numbers = new CharSequence[pCur.getCount()];

        int i = 0;
        if (pCur.moveToFirst()) {
          while (!pCur.isAfterLast()) {
            // getTypeLabel returns the localized type name, such as "Mobile", so an entry reads
            // like "Mobile: +34 600 11 22".
            numbers[i] = ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(),
                    pCur.getInt(typeIdex), "") + ": " + pCur.getString(phoneNumberIdex);
            pCur.moveToNext();
            ++i;
          }


          android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
          builder.setTitle("Seleccione contacto!");
          builder.setItems(numbers, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
              String numero = (String) numbers[item];

              // substring para quitar la etiqueta del tipo, sólo me interesa el número.
              String subNumero = numero.substring(numero.indexOf(":") + 2);
              String numeroSolo = subNumero.replaceAll("[^0-9]", "");

              Log.i(TAG, "Seleccionado: " + numeroSolo + "---->" + RequestCode);

              // RequestCode is declared final so this anonymous listener can read it after
              // onActivityResult has returned.
              switch (RequestCode) {
                case 1:
                  etTel1.setText(numeroSolo);
                  break;
                case 2:
                  etTel2.setText(numeroSolo);
                  break;
                case 3:
                  etTel3.setText(numeroSolo);
                  break;
                case 4:
                  etTel4.setText(numeroSolo);
                  break;
                case 5:
                  etTel5.setText(numeroSolo);
                  break;
                case 6:
                  etTel6.setText(numeroSolo);
                  break;
                case 7:
                  etTel7.setText(numeroSolo);
                  break;
                case 8:
                  etTel8.setText(numeroSolo);
                  break;
              }
            }
          });
          android.app.AlertDialog alert = builder.create();
          // Ties the dialog to the fragment's activity before showing it.
          alert.setOwnerActivity(getActivity());
          alert.show();
        } else {
          // Reached only when the cursor reports rows but cannot move to the first one.
          Log.i(TAG, "No results");
        }
      } else if (pCur.getCount() == 1) {


        // A single number needs no dialog. It is stripped to digits and stored in numbers[0], and
        // i stays 0, so numbers[i] is that number.
        final CharSequence[] numbers = new CharSequence[pCur.getCount()];

        int i = 0;
        if (pCur.moveToFirst()) {
          while (!pCur.isAfterLast()) {
            String miNUmero = pCur.getString(phoneNumberIdex);
            String NumeroSolo = miNUmero.replaceAll("[^0-9]", "");
            numbers[i] = NumeroSolo;
            pCur.moveToNext();
          }
          // The target box is chosen by request code, as in the multi-number branch.
          switch (RequestCode) {
            case 1:
              etTel1.setText(numbers[i]);
              break;
            case 2:
              etTel2.setText(numbers[i]);
              break;
            case 3:
              etTel3.setText(numbers[i]);
              break;
            case 4:
              etTel4.setText(numbers[i]);
              break;
            case 5:
              etTel5.setText(numbers[i]);
              break;
            case 6:
              etTel6.setText(numbers[i]);
              break;
            case 7:
              etTel7.setText(numbers[i]);
              break;
            case 8:
              etTel8.setText(numbers[i]);
              break;
          }
        }


      }
      // Closing here is fine even while the selection dialog is open, because the dialog holds its
      // own array of strings built from the cursor, not the cursor itself.
      pCur.close();
    }

  }


  /**
   * Forwards the URI to the host only while the fragment is attached.
   */
  public void onButtonPressed(Uri uri) {
    if (mListener != null) {
      mListener.onFragmentInteraction(uri);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Attaching to a context that does not implement the interface fails immediately instead of
    // leaving mListener null.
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
    // Dropping the reference keeps the detached fragment from calling into the old host.
    mListener = null;
  }


  /**
   * Callback the host activity must implement. onButtonPressed is the only method here that calls
   * it.
   */
  public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
  }


}
