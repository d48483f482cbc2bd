/*
 * Declares only the callback interface through which a music language choice or a URI interaction
 * reaches the hosting activity.
 */
package com.sybetra.nsm.android;

import android.net.Uri;

/**
 * Holds the listener that MainActivity implements for a music language choice.
 */
public class FragmentMusicLanguageSelection {

    public interface OnFragmentInteractionListener {

        public void onMusicLanguageSelect(String musicLanguage);

        public void onFragmentInteraction(Uri uri);
    }
}
