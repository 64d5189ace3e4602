package com.sf.m3;

import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * Empty screen shown in between by MainActivity, so that the programming screen shown after it is
 * created again and reads its arguments anew.
 */
public class WaitFragment extends Fragment {

    public WaitFragment() {
        // Required empty public constructor
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
