/*
 * Gives each library tab the same shape. The subclass supplies a cursor, the column to show and
 * how a row sets StateConstants; this class wires them into a cursor-backed list that is queried
 * when the activity is created and released when the view is destroyed.
 */
package com.sybetra.nsm.android.player;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * A tab of the player that lists part of the library; picking a row makes its songs the queue
 * and plays it.
 */
abstract class LibraryListFragment extends ListFragment {

    /**
     * The rows to list, with the id in column 0.
     */
    abstract Cursor query(ContentResolver resolver);

    /**
     * The column whose text the list shows.
     */
    abstract String shownColumn();

    /**
     * Sets StateConstants for the picked row, in the form State reads.
     */
    abstract void pick(Cursor row);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Cursor cursor = query(getActivity().getContentResolver());
        setListAdapter(new SimpleCursorAdapter(getActivity(),
                android.R.layout.simple_list_item_1, cursor,
                new String[]{shownColumn()}, new int[]{android.R.id.text1}, 0));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // getItem returns the adapter's own cursor moved to this row, so pick reads it at once and
        // must not close it.
        pick((Cursor) getListAdapter().getItem(position));
        // Runs after pick, so checkType sees the fields just set; only then is MainActivity asked
        // to load and play.
        State.checkType(getActivity());
        ((MainActivity) getActivity()).loadTrack(MainActivity.IS_PLAY);
    }

    @Override
    public void onDestroyView() {
        // Closes the cursor; the list is queried again when the view comes back.
        ((CursorAdapter) getListAdapter()).changeCursor(null);
        super.onDestroyView();
    }
}
