/*
 * Presents nine image buttons for the alarm panel, each handled through the host MainActivity.
 * Four send the PGM output commands "s1on#", "s1off#", "s2on#" and "s2off#". One sends a balance
 * query whose code depends on the operator index from the arguments, and one sends "ea#"; each
 * command goes to smsSend with a phrase. The last three buttons open web pages through irAWebSF,
 * irAWebGift and irAWebNovedades. The handlers cast getActivity() to MainActivity, and onAttach
 * requires the host to implement OnFragmentInteractionListener.
 */
package com.sf.m3;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class User2Fragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    ImageView btnF2B1;
    ImageView btnF2B2;
    ImageView btnF2B3;
    ImageView btnF2B4;
    ImageView btnF2B5;
    ImageView btnF2B6;
    ImageView btnF2B7;
    ImageView btnF2B8;
    ImageView btnF2B9;
    View vista;

    /**
     * Read from "OPERATOR_INDEX" in onCreate with a default of 0, and stays 0 when there are no
     * arguments; it picks the balance query's code.
     */
    int operatorIndex;

    public User2Fragment() {
        // Required empty public constructor
    }
    /**
     * Stores the two strings under "param1" and "param2" only; no operator index is set, so a
     * fragment built here queries with "?1#".
     */
    public static User2Fragment newInstance(String param1, String param2) {
        User2Fragment fragment = new User2Fragment();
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
            operatorIndex = getArguments().getInt("OPERATOR_INDEX", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vista = inflater.inflate(R.layout.fragment_user2, container, false);

        btnF2B1 = (ImageView) vista.findViewById(R.id.ivF2B1);
        btnF2B2 = (ImageView) vista.findViewById(R.id.ivF2B2);
        btnF2B3 = (ImageView) vista.findViewById(R.id.ivF2B3);
        btnF2B4 = (ImageView) vista.findViewById(R.id.ivF2B4);
        btnF2B5 = (ImageView) vista.findViewById(R.id.ivF2B5);
        btnF2B6 = (ImageView) vista.findViewById(R.id.ivF2B6);
        btnF2B7 = (ImageView) vista.findViewById(R.id.ivF2B7);
        btnF2B8 = (ImageView) vista.findViewById(R.id.ivF2B8);
        btnF2B9 = (ImageView) vista.findViewById(R.id.ivF2B9);

        // The four PGM handlers differ only in the code: output one or two, then "on" or "off",
        // then "#"; here it is "s1on#".
        btnF2B1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuffer sb = new StringBuffer();
                sb.delete(0, sb.length());
                sb.append("s1on").append("#");
                ((MainActivity)getActivity()).smsSend(sb, ",alarma, activando PGM uno");
            }
        });

        btnF2B2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuffer sb = new StringBuffer();
                sb.delete(0, sb.length());
                sb.append("s1off").append("#");
                ((MainActivity)getActivity()).smsSend(sb, ",alarma, apagando PGM uno");
            }
        });

        btnF2B3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuffer sb = new StringBuffer();
                sb.delete(0, sb.length());
                sb.append("s2on").append("#");
                ((MainActivity)getActivity()).smsSend(sb, ",alarma, activando PGM dos");
            }
        });

        btnF2B4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuffer sb = new StringBuffer();
                sb.delete(0, sb.length());
                sb.append("s2off").append("#");
                ((MainActivity)getActivity()).smsSend(sb, ",alarma, apagando PGM dos");
            }
        });

        btnF2B5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuffer sb = new StringBuffer();
                sb.delete(0, sb.length());
                // Operator 0 sends "?1#", 1 sends "?2#" and 2 sends "?3#". Any other index matches
                // no case and leaves the buffer empty, and smsSend is still called with it.
                switch (operatorIndex) {
                    case 0:
                        sb.append("?1#");
                        break;
                    case 1:
                        sb.append("?2#");
                        break;
                    case 2:
                        sb.append("?3#");
                        break;
                }
                ((MainActivity)getActivity()).smsSend(sb, ",alarma, consultando saldo");
            }
        });

        // The buffer is rebuilt on each click, so repeated presses send the same "ea#".
        btnF2B6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuffer sb = new StringBuffer();
                sb.delete(0, sb.length());
                sb.append("ea").append("#");
                ((MainActivity)getActivity()).smsSend(sb, ",alarma, escucha ambiental");
            }
        });

        // The three web buttons build no command; each one only calls its host method.
        btnF2B7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).irAWebSF();
            }
        });

        btnF2B8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).irAWebGift();
            }
        });

        btnF2B9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).irAWebNovedades();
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
        // Attaching to a host without the listener interface throws, so every attached instance
        // has a non-null listener until onDetach.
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
        // Cleared so the detached fragment keeps no reference to its former activity.
        mListener = null;
    }
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
