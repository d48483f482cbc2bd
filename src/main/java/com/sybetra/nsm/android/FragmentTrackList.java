/*
 * Fetches tracks for a search term through the cloud MusicService, shows them in a RecyclerView
 * and passes a tapped track to the hosting activity. newInstance stores the term in the arguments,
 * and onCreate URL-encodes it, starts the asynchronous search and builds the adapter over the
 * collections list. The Retrofit callback later drops tracks whose uploader is on a fixed
 * exclusion list, appends and shuffles the rest, then refreshes the adapter. onCreateView installs
 * a touch interceptor that uses the gesture detector to turn single taps into onItemClick, which
 * hands the tapped Collection to the listener set in onAttach.
 */
package com.sybetra.nsm.android;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sybetra.nsm.android.cloud.MusicService;
import com.sybetra.nsm.android.cloud.model.Collection;
import com.sybetra.nsm.android.cloud.model.Track;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentTrackList extends Fragment {

    /**
     * Bundle key under which newInstance stores the search term and onCreate reads it back.
     */
    private static final String ARG_MUSIC_LANGUAGE = "MUSIC_LANG";
    private String paramMusicLanguage = null;
    private MusicService musicService = null;
    /**
     * onItemClick indexes this list with the tapped row's adapter position, so it must hold rows
     * in the order the adapter shows them.
     */
    private List<Collection> collections = null;

    private OnFragmentInteractionListener listener;
    private AdapterTrackList adapterTrackList = null;
    private RecyclerView recyclerView = null;
    private CircularProgressBar circularProgressBar = null;

    /**
     * for handling tap gesture on track list item
     */
    private GestureDetector gestureDetector = null;

    /**
     * Keeps the term in the arguments Bundle rather than a field, because Android restores a
     * fragment's arguments when it recreates the fragment.
     */
    public static FragmentTrackList newInstance(String paramMusicLanguage) {

        FragmentTrackList fragment = new FragmentTrackList();
        Bundle args = new Bundle();
        args.putString(ARG_MUSIC_LANGUAGE, paramMusicLanguage);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android recreates fragments through this public no-argument constructor, so it must stay.
     */
    public FragmentTrackList() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        musicService = MusicService.getInstance();
        collections = new ArrayList<>();
        // The adapter is built before any data arrives and is handed the same collections list
        // that the callback appends to later.
        adapterTrackList = new AdapterTrackList(getActivity(), R.layout.cardview_track, collections);

        if (getArguments() != null) {

            paramMusicLanguage = getArguments().getString(ARG_MUSIC_LANGUAGE);
            // Encodes the term for a URL with the platform default charset, then lowercases it; a
            // space, for example, becomes '+'.
            paramMusicLanguage = URLEncoder.encode(paramMusicLanguage);
            // The search runs asynchronously and results arrive in callback, a field that is
            // already initialized when the fragment object is constructed.
            musicService.searchTrack(paramMusicLanguage.toLowerCase(), 144000L, callback);
        }

        // Because onSingleTapUp returns true, onTouchEvent reports true for the finger-up of a
        // single tap, which is what the interceptor below checks; other events yield false.
        this.gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(final MotionEvent e) {

                return true;
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_track_list, container, false);
        circularProgressBar = (CircularProgressBar) rootView.findViewById(R.id.pbar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapterTrackList);

        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(final RecyclerView rv, final MotionEvent e) {

                // Finds the row under the touch point; a touch that lands on no row gives null and
                // is passed through.
                final View childView = rv.findChildViewUnder(e.getX(), e.getY());

                // Returning true consumes the tap so the RecyclerView does not also handle it;
                // every other event returns false, so scrolling works normally.
                if (childView != null && FragmentTrackList.this.gestureDetector.onTouchEvent(e)) {
                    FragmentTrackList.this.onItemClick(childView, rv.getChildAdapterPosition(childView));

                    return true;
                }

                return false;
            }

            @Override
            public void onTouchEvent(final RecyclerView rv, final MotionEvent e) {


            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(final boolean disallowIntercept) {

            }

        });

        return rootView;
    }


    /**
     * on track item clicked
     */
    private void onItemClick(final View view, final int position) {

        System.out.println(collections.get(position).getStreamUrl());
        // Example: tapping the third row of an unscrolled list gives position 2 and forwards
        // collections.get(2) to the activity's itemClick.
        listener.itemClick(collections.get(position));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the interface; otherwise attaching fails with a
            // ClassCastException that names the activity.
            listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a detached activity.
        listener = null;
    }

    /**
     * Implemented by the host activity; itemClick receives the tapped track.
     */
    public interface OnFragmentInteractionListener {

        public void onFragmentInteraction(Uri uri);

        public void itemClick(Collection collection);
    }

    /**
     * Both branches hide the progress bar, so it disappears whether the search succeeds or fails.
     */
    private Callback<Track> callback = new Callback<Track>() {


        @Override
        public void success(Track track, Response response) {

            circularProgressBar.setVisibility(View.GONE);
            if (track != null) {

                String[] banUsers = {"BK Sustenance", "ISKCON Desire Tree", "Om Swami",
                        "Sahaja Library", "The Game Podcast", "Intelligence Squared", "Royal Society Literature",
                        "organogold", "triplejsundaynightsafran", "CTMI", "IrishTimes SecondCaptains",
                        "Rick Steves", "University of Cambridge", "Mercy2TheWorlds", "southbankcentre",
                        "Saber Ingles", "banned_user_01", "jk education", "banned_user_02", "Bhagavad Gita Discourse",
                        "Speak English Fearlessly", "banned_user_03", "British Council", "Basics of Sikhi", "banned_user_04",
                        "Sikh 2 Inspire", "sixgreenapples","PunjabiRadioUSA","Radio Voice of Khalsa","banned_user_05",
                        "Chann Pardesi Radio","MS Society UK","Radio Voice of Khalsa","Breast Cancer Care","Raabta Radio","banned_user_04","banned_user_06",
                        "banned_user_07","Kaurista","banned_user_08","banned_user_09","Qaumi Awaaz", "Abbotsford Punjabi Church","PunjabiChurch","banned_user_10","SBS Punjabi","banned_user_11","banned_user_12","banned_user_13","banned_user_14"
                        ,"Radio Cricket","ChaiTimeRadio","Chugglian Radio","Know Thy Wootz","banned_user_15","banned_user_16","5andhu Productions","Radio Voice of Khalsa","Gurudwara Isher Prakash","Mehak Punjab Di Radio","Asian Vision Radio","banned_user_17",
                        "British Asian Podcast","Edc Kuwait","Radio Freshy","The Good Cha Podcast"};
                // Wrapped as a list so contains can test usernames; the test is an exact,
                // case-sensitive string match.
                List<String> banUserList = Arrays.asList(banUsers);

                // Each returned item whose user's username is not on the list is appended to
                // collections, after any items already there.
                for (int i = 0; i < track.getCollection().size(); i++) {

                    if (!banUserList.contains(track.getCollection().get(i).getUser().getUsername())) {
                        collections.add(track.getCollection().get(i));
                    }
                }
                // The shuffle runs before the adapter is notified, so the first order drawn is
                // already random.
                Collections.shuffle(collections);
                adapterTrackList.notifyDataSetChanged();
            }
        }

        @Override
        public void failure(RetrofitError error) {

            circularProgressBar.setVisibility(View.GONE);
            // On failure the list stays as it was and the error is only logged.
            Log.e("error", error.toString());
        }
    };

}
