/*
 * Binds a list of search results to a RecyclerView: each row is inflated from the layout id given
 * at construction, and its three text views are filled from one Collection when the row is bound.
 * The adapter keeps a reference to the caller's list and makes no copy of it. So the item count
 * and the row contents reflect whatever the list holds at the moment the view next binds.
 */
package com.sybetra.nsm.android;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybetra.nsm.android.cloud.model.Collection;
import com.sybetra.nsm.android.player.SeekUtility;

import java.util.List;

/**
 * Shows each found track's title, uploader and duration. The list is the caller's own: it fills
 * it and calls notifyDataSetChanged.
 */
public class AdapterTrackList extends RecyclerView.Adapter<AdapterTrackList.TrackViewHolder> {

    private final Context context;
    private final int layoutId;
    private final List<Collection> collections;

    public AdapterTrackList(Context context, int layoutId, List<Collection> collections) {
        this.context = context;
        this.layoutId = layoutId;
        this.collections = collections;
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row take its layout params from the
        // RecyclerView, while leaving the RecyclerView to attach it itself.
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new TrackViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TrackViewHolder holder, int position) {
        Collection collection = collections.get(position);
        holder.title.setText(collection.getTitle());
        // Every result needs its user set, because the username is read from it directly.
        holder.user.setText(collection.getUser().getUsername());
        // Duration is in milliseconds, so a 144000 ms track shows as 02:24.
        holder.duration.setText(SeekUtility.milliSecondsToTimer(collection.getDuration()));
    }

    @Override
    public int getItemCount() {
        return collections.size();
    }

    static class TrackViewHolder extends RecyclerView.ViewHolder {

        final TextView title, user, duration;

        TrackViewHolder(View itemView) {
            super(itemView);
            // The views are looked up once per holder, so each later bind reuses these references
            // instead of searching the view tree again.
            title = (TextView) itemView.findViewById(R.id.track_title);
            user = (TextView) itemView.findViewById(R.id.track_user);
            duration = (TextView) itemView.findViewById(R.id.track_duration);
        }
    }
}
