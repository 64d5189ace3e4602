/*
 * Shows the saved connection profiles as a list and sends the user on from it. onCreate reads the
 * profile names once from ConnectionProfileList into the items list and a parallel name array,
 * gives both to the inner adapter, and wires the buttons and list listeners. Every later handler
 * finds its profile in items by list position. A tap stores the name under lastProfileName in the
 * "Preferencias" shared preferences and calls Utils.gotoMain. A long press opens a popup menu to
 * edit, delete or enter programming mode, and after a delete the activity restarts itself because
 * nothing here refreshes the list in place.
 */
package com.sf.m3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ProfileListActivity extends AppCompatActivity {


    private ProfileListArrayAdapter adapter;
    /**
     * Built once in onCreate with one entry per profile, in profile order. Positions from the list
     * listeners index straight into it, so it must stay in step with the adapter's rows.
     */
    private ArrayList<ItemListContent> items;
    private ListView listView;

    private ImageView btnAdd = null;
    private ImageView btnConfig = null;
    private TextView tvAppVersion = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_list);

        tvAppVersion = (TextView) findViewById(R.id.tvAppVersion);
        tvAppVersion.setText("1.0.2");


        btnAdd = (ImageView) findViewById(R.id.btnAdd);
        btnAdd.setHapticFeedbackEnabled(true);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.performHapticFeedback(ProfileListActivity.this);
                // When the profile list reports full, an alert appears instead of the editor. The
                // editor opens here with no extra, unlike the edit menu entry, which passes
                // profileName.
                if (ConnectionProfileList.getInstance(ProfileListActivity.this).isFull()) {
                    Utils.alert(ProfileListActivity.this, R.string.alert_general_title, R.string.msg_too_much_profiles);
                } else {
                    Intent intent = new Intent(ProfileListActivity.this, ProfileABMActivity.class);
                    ProfileListActivity.this.startActivity(intent);
                }
            }
        });

        btnConfig = (ImageView) findViewById(R.id.btnConfig);
        btnConfig.setHapticFeedbackEnabled(true);
        btnConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.performHapticFeedback(ProfileListActivity.this);

                Intent intent = new Intent(ProfileListActivity.this, PreferenciasActivity.class);
                ProfileListActivity.this.startActivity(intent);
            }
        });

        items = new ArrayList<>();
        ArrayList<ConnectionProfile> profiles = ConnectionProfileList.getInstance(this).getProfiles();
        // prof and items hold the same names in the same order. The adapter takes its row count
        // from prof and its row text from items, so three profiles give three rows at positions 0
        // to 2.
        String prof[] = new String[profiles.size()];
        for (int i = 0; i < profiles.size(); i++) {
            prof[i] = profiles.get(i).getProfileName();
            items.add(new ItemListContent(profiles.get(i).getProfileName()));
        }
        adapter = new ProfileListArrayAdapter(ProfileListActivity.this, prof, items);

        listView = (ListView) findViewById(R.id.profile_list);
        listView.setAdapter(adapter);
        listView.setHapticFeedbackEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Utils.performHapticFeedback(ProfileListActivity.this);
                // Uses the same preferences file and key that the delete confirmation resets to an
                // empty string. The name is stored before gotoMain is called; apply updates the
                // in-memory values at once and writes to disk in the background.
                SharedPreferences sp = getSharedPreferences("Preferencias", MODE_PRIVATE);
                SharedPreferences.Editor editPrefs = sp.edit();
                editPrefs.putString("lastProfileName", items.get(position).getText());
                editPrefs.apply();

                // The last argument is false here, while the programming mode confirmation passes
                // true with the same profile name.
                Utils.gotoMain(ProfileListActivity.this,items.get(position).getText(),false);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
                Utils.performHapticFeedback(ProfileListActivity.this);

                PopupMenu popupMenu = new PopupMenu(ProfileListActivity.this, view);
                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.menu, popupMenu.getMenu());
                // Force the popup menu to show item icons through its internal helper
                try {
                    // mPopup and setForceShowIcon are looked up by name on the platform PopupMenu.
                    // Any failure, such as a missing member or a denied access, lands in the
                    // catch.
                    Field fMenuHelper = PopupMenu.class.getDeclaredField("mPopup");
                    fMenuHelper.setAccessible(true);
                    Object menuHelper = fMenuHelper.get(popupMenu);
                    // The argument type array must name the primitive boolean so the lookup
                    // matches the method's signature.
                    Class[] argTypes = new Class[]{boolean.class};
                    menuHelper.getClass().getDeclaredMethod("setForceShowIcon", argTypes).invoke(menuHelper, true);
                } catch (Exception e) {
                    // icons can't be forced here; the menu is shown without them
                }

                // Now set menu item click listener
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.editar:
                                Intent intent = new Intent(ProfileListActivity.this, ProfileABMActivity.class);
                                // The editor receives the selected profile's name under the
                                // profileName extra.
                                intent.putExtra("profileName", items.get(position).getText());
                                ProfileListActivity.this.startActivity(intent);
                                break;
                            case R.id.borrar:
                                // This only shows the confirmation dialog. Si deletes and clears
                                // the stored last profile name.
                                askAndDelete(position);
                                break;
                            case R.id.modoProgramacion:
                                // The Material alert theme exists only from API 21 (Lollipop), so
                                // older devices get the builder's default theme. askAndDelete
                                // makes the same choice.
                                AlertDialog.Builder alert = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)?
                                        new AlertDialog.Builder(ProfileListActivity.this, android.R.style.Theme_Material_Dialog_Alert):
                                        new AlertDialog.Builder(ProfileListActivity.this);

                                alert.setTitle("Alerta Modo de Programacion !!!!")
                                        .setMessage("Ud ingresara en modo programacion podria afectar el normal funcionamiento del equipo !\nDesea continuar ?")
                                        .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                Utils.performHapticFeedback(ProfileListActivity.this);
                                                // Only the Yes button continues. No closes the
                                                // dialog and does nothing else.
                                                Utils.gotoMain(ProfileListActivity.this,items.get(position).getText(),true);
                                            }
                                        })
                                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                            }
                                        })
                                        .setIcon(R.mipmap.logo_091117)
                                        .show();
                                break;
                        }
                        // Returns true for every item id, so a click on any entry is reported as
                        // handled.
                        return true;
                    }
                });

                popupMenu.show();
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * item is a position in items. The profile name is read from items twice: once when the
     * message is built and again when the deletion is confirmed.
     */
    void askAndDelete(final int item) {
        AlertDialog.Builder alert = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)?
                new AlertDialog.Builder(ProfileListActivity.this, android.R.style.Theme_Material_Dialog_Alert):
                new AlertDialog.Builder(ProfileListActivity.this);

        alert.setTitle(R.string.alert_general_title)
                .setMessage("Esta seguro que desea eliminar el perfil " + items.get(item).getText() + "?")
                .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The profile is deleted by name, not by position.
                        ConnectionProfileList.getInstance(ProfileListActivity.this).deleteProfile(items.get(item).getText());
                        SharedPreferences sp = getSharedPreferences("Preferencias", MODE_PRIVATE);
                        SharedPreferences.Editor editPrefs = sp.edit();
                        // Resetting lastProfileName keeps the deleted profile's name from being
                        // remembered as the last one used.
                        editPrefs.putString("lastProfileName", "");
                        editPrefs.apply();
                        // Launching a new instance of this activity and finishing the current one
                        // rebuilds the list in a fresh onCreate. The adapter in this instance is
                        // never told about the deletion.
                        Intent intent = new Intent(ProfileListActivity.this, ProfileListActivity.class);
                        ProfileListActivity.this.startActivity(intent);
                        ProfileListActivity.this.finish();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled, do nothing
                    }
                })
                .setIcon(R.mipmap.logo_231017)
                .show();
    }


    /**
     * The back key does nothing on this screen. The user leaves it only through the buttons and
     * list actions set up in onCreate.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    /**
     * Renders each row with the name taken from the shared items list. The name array passed to
     * the superclass only sets how many rows there are.
     */
    class ProfileListArrayAdapter extends ArrayAdapter<String> {
        private final Context context;
        private ArrayList<ItemListContent> items;

        /**
         * items must be at least as long as names, or getView fails with an index out of bounds
         * for the extra rows.
         */
        public ProfileListArrayAdapter(Context context, String[] names, ArrayList<ItemListContent> items) {
            super(context, R.layout.item_profile_list, names);
            this.context = context;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored, so a recycled row
            // never carries old text.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.item_profile_list, parent,
                    false);
            TextView label = (TextView) rowView.findViewById(R.id.label);

            label.setText(items.get(position).getText());

            return rowView;
        }
    }

    /**
     * Row model that holds one profile name.
     */
    class ItemListContent {
        private String text;
        private boolean connected;

        ItemListContent(String name) {
            super();
            this.text = name;
            connected = false;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

    }


}
