/*
 * Shows the play queue as plain names and lets the user jump within it. onCreate builds an
 * id-to-name map from one unfiltered MediaStore query and maps SongUtils.ids through it, in queue
 * order, into an ArrayAdapter. It then scrolls to SongUtils.cTrack. A tap writes the tapped index
 * back to cTrack before the activity finishes.
 */
package com.sybetra.nsm.android.player;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The queue (SongUtils.ids) by name. Picking a track makes it the current one and returns
 * RESULT_OK, so the player loads and plays it.
 */
public class CurrentList extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One query names every song; the list follows the queue's order.
        SparseArray<String> names = new SparseArray<String>();
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME},
                null, null, null);
        while (cursor.moveToNext()) {
            // Keys are int ids, matching the int ids in SongUtils.ids; a queued id with no
            // MediaStore row maps to null.
            names.put(cursor.getInt(0), cursor.getString(1));
        }
        cursor.close();
        ArrayList<String> queue = new ArrayList<String>();
        for (int id : SongUtils.ids) {
            queue.add(names.get(id));
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, queue));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position equals the queue index, because the list was built in SongUtils.ids
                // order with one entry per id.
                SongUtils.cTrack = position;
                setResult(RESULT_OK);
                finish();
            }
        });
        list.setSelection(SongUtils.cTrack);
        setContentView(list);
    }
}
