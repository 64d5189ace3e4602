/*
 * Presents nine image buttons that act on the alarm panel through the host MainActivity. Five of
 * them build short SMS commands, "a1#", "d1#", "p1#", "e1#" and "es#", and pass each one to
 * smsSend with a phrase as the second argument. The other four call openWapp, openFace,
 * abrirCamaras and llamar911. A camera index read from the arguments in onCreate decides in
 * onCreateView whether the camera button is shown as on and enabled. Every handler casts
 * getActivity() to MainActivity, and onAttach also requires the host to implement
 * OnFragmentInteractionListener.
 */
package com.sf.m3;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class User1Fragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Tag for the attach and detach log lines.
     */
    private static final String TAG = "USER1";

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    ImageView btnF1B1;
    ImageView btnF1B2;
    ImageView btnF1B3;
    ImageView btnF1B4;
    ImageView btnF1B5;
    ImageView btnF1B6;
    ImageView btnF1B7;
    ImageView btnF1B8;
    ImageView btnF1B9;

    /**
     * Read from "CAMARA_INDEX" with a default of 0; without arguments it keeps the int default of
     * 0, and 0 leaves the camera button disabled.
     */
    int camaraIndex;

    View vista;

    public User1Fragment() {
        // Required empty public constructor
    }

    /**
     * The two strings go in under "param1" and "param2", but no camera index is set, so a fragment
     * built here starts with the camera button off.
     */
    public static User1Fragment newInstance(String param1, String param2) {
        User1Fragment fragment = new User1Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            camaraIndex = getArguments().getInt("CAMARA_INDEX",0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vista = inflater.inflate(R.layout.fragment_user1, container, false);

        btnF1B1 = (ImageView) vista.findViewById(R.id.ivF1B1);
        btnF1B2 = (ImageView) vista.findViewById(R.id.ivF1B2);
        btnF1B3 = (ImageView) vista.findViewById(R.id.ivF1B3);
        btnF1B4 = (ImageView) vista.findViewById(R.id.ivF1B4);
        btnF1B5 = (ImageView) vista.findViewById(R.id.ivF1B5);
        btnF1B6 = (ImageView) vista.findViewById(R.id.ivF1B6);
        btnF1B7 = (ImageView) vista.findViewById(R.id.ivF1B7);
        btnF1B8 = (ImageView) vista.findViewById(R.id.ivF1B8);
        btnF1B9 = (ImageView) vista.findViewById(R.id.ivF1B9);

        // The two tests are complementary, so exactly one image and enabled state apply. A
        // disabled view delivers no clicks, so with index 0 the camera listener below never runs.
        if (camaraIndex == 0) {
            btnF1B8.setImageResource(R.drawable.ver_camaras_off_110818);
            btnF1B8.setEnabled(false);
        }
        if (camaraIndex != 0) {
            btnF1B8.setImageResource(R.drawable.ver_camaras_on_110818);
            btnF1B8.setEnabled(true);
        }

        // Each send handler builds a fresh buffer holding one code plus "#", here "a1#", and the
        // phrase passed beside it differs per button.
        btnF1B1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuffer sb = new StringBuffer();
                sb.delete(0, sb.length());
                sb.append("a1").append("#");
                ((MainActivity)getActivity()).smsSend(sb, ", alarma, activando en modo total!");
            }
        });

        btnF1B2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuffer sb = new StringBuffer();
                sb.delete(0, sb.length());
                sb.append("d1").append("#");
                ((MainActivity)getActivity()).smsSend(sb, ",alarma, desactivando");
            }
        });

        btnF1B3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuffer sb = new StringBuffer();
                sb.delete(0, sb.length());
                sb.append("p1").append("#");
                ((MainActivity)getActivity()).smsSend(sb, ",alarma, activando en modo parcial");
            }
        });

        btnF1B4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuffer sb = new StringBuffer();
                sb.delete(0, sb.length());
                sb.append("e1").append("#");
                ((MainActivity)getActivity()).smsSend(sb, ",alarma, consultando estado");
            }
        });

        btnF1B5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).openWapp();
            }
        });

        btnF1B6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).openFace();
            }
        });

        btnF1B7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuffer sb = new StringBuffer();
                sb.delete(0, sb.length());
                sb.append("es").append("#");
                ((MainActivity)getActivity()).smsSend(sb, ",alarma, disparando sirena");
            }
        });

        // Passes the index read in onCreate unchanged to the host; this only runs when that index
        // is nonzero.
        btnF1B8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).abrirCamaras(camaraIndex);
            }
        });

        btnF1B9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).llamar911();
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
        // A host that lacks the listener interface makes attaching throw, so the log line runs
        // only on success.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            Log.d(TAG, "onAttach called");
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment holds no reference to its former activity.
        mListener = null;
        Log.d(TAG, "onDetach called");
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
