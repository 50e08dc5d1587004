/*
 * Shows trap categories in a list view, one row per TrackingTrapCategoryRow in the list passed to
 * the constructor. getView inflates tracking_trap_category_row only when no recycled view is
 * offered and keeps a TrackingTrapCategoryViewHolder in the view's tag. configureRow then fills
 * the text views and sets the click handler on every bind. Tapping a row starts
 * TrackingTrapActivity with a new bundle, under the extra "inspectionBundle", that holds the
 * category's database id. Counting, lookup, insertion and removal all go straight to that same
 * list, so the rows shown are whatever it holds when the list view asks.
 */
package net.obrilin.inspect.Adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.List;

import net.obrilin.inspect.Classes.TrackingTrapCategoryRow;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Views.TrackingTrapActivity;

public class TrackingTrapCategoriesRowAdapter extends ArrayAdapter<TrackingTrapCategoryRow> {

    /**
     * Used by the click handler to start the next activity.
     */
    Context context;
    int numberOfTypes = 1;
    /**
     * Same list handed to the super constructor; getItem, getCount, getPosition, insert and remove
     * all read or change this reference directly.
     */
    private List<TrackingTrapCategoryRow> trackingTrapCategoryRowList;

    public TrackingTrapCategoriesRowAdapter(Context context, int textViewResourceId, List<TrackingTrapCategoryRow> trackingTrapCategoryRowList) {
        super(context, textViewResourceId, trackingTrapCategoryRowList);
        this.context = context;
        this.trackingTrapCategoryRowList = trackingTrapCategoryRowList;
    }

    /**
     * With a single row layout, any recycled view fits any position, which the tag cast in getView
     * depends on.
     */
    @Override
    public int getViewTypeCount() {
        return numberOfTypes;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        final TrackingTrapCategoryViewHolder viewHolder;
        final TrackingTrapCategoryRow trackingTrapCategoryRow = getItem(position);
        // No view to recycle: inflate without attaching (the list view attaches it), look the
        // child views up once and store the holder as the tag for later reuse.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.tracking_trap_category_row, parent, false);
            viewHolder = configureRow(new TrackingTrapCategoryViewHolder(view), trackingTrapCategoryRow);
            view.setTag(viewHolder);
        } else {
            // A reused view already carries its holder in the tag, so only the data and the click
            // handler are rebound.
            view = convertView;
            viewHolder = configureRow((TrackingTrapCategoryViewHolder) view.getTag(), trackingTrapCategoryRow);
        }

        return view;
    }

    @Override
    public TrackingTrapCategoryRow getItem(int position) {
        return trackingTrapCategoryRowList.get(position);
    }

    @Override
    public void insert(TrackingTrapCategoryRow object, int index) {
        trackingTrapCategoryRowList.add(index, object);
    }

    @Override
    public void remove(TrackingTrapCategoryRow object) {
        trackingTrapCategoryRowList.remove(object);
    }

    @Override
    public int getCount() {
        return trackingTrapCategoryRowList.size();
    }

    @Override
    public int getPosition(TrackingTrapCategoryRow item) {
        return trackingTrapCategoryRowList.indexOf(item);
    }

    /**
     * The listener is replaced on every bind, so a recycled row opens the category it now shows,
     * not the one it showed before. Ids are shown as text, e.g. a databaseId of 12 becomes "12".
     */
    private TrackingTrapCategoryViewHolder configureRow(final TrackingTrapCategoryViewHolder holder, final TrackingTrapCategoryRow pRow) {
        holder.tvID.setText(String.valueOf(pRow.id));
        holder.tvDatabaseId.setText(String.valueOf(pRow.databaseId));
        holder.tvTrackingTrapCategoryName.setText(pRow.name);
        // The trap count is written into the view found under R.id.tvNumInspections.
        holder.tvNumTraps.setText(String.valueOf(pRow.numTraps));
        holder.clTrapCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Only the database id is passed on; the in-list id is shown but not sent.
                bundle.putLong("tracking_trap_category_id", pRow.databaseId);
                Intent intent = new Intent();
                intent.setClass(context,TrackingTrapActivity.class);
                intent.putExtra("inspectionBundle", bundle);
                context.startActivity(intent);
            }
        });

        return holder;
    }

    public static class TrackingTrapCategoryViewHolder {

        public TextView tvTrackingTrapCategoryName;
        public TextView tvID;
        public TextView tvDatabaseId;
        public ConstraintLayout clTrapCategory;
        public TextView tvNumTraps;

        public TrackingTrapCategoryViewHolder(View convertView) {

            super();
            tvTrackingTrapCategoryName = (TextView) convertView.findViewById(R.id.tvTrackingTrapCategoryName);
            tvID = (TextView) convertView.findViewById(R.id.tvID);
            tvDatabaseId = (TextView) convertView.findViewById(R.id.tvDatabaseId);
            clTrapCategory = (ConstraintLayout) convertView.findViewById(R.id.clTrapCategory);
            tvNumTraps = (TextView) convertView.findViewById(R.id.tvNumInspections);
        }
    }


}
