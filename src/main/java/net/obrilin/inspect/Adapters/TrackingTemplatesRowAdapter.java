/*
 * Lists tracking templates as rows inflated from tracking_template_row, with one view type and a
 * view holder kept in each row's tag. It keeps its own list, which getItem, getCount, getPosition,
 * insert and remove all use in place of ArrayAdapter's storage. configureRow fills the name, the
 * ids and the tracking count, then rebinds two buttons. One starts TrackingInspectionActivity with
 * the template ids and a start time in a Bundle; the other starts
 * ViewTrackingInspectionsListActivity with the ids as plain extras.
 */
package net.obrilin.inspect.Adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.obrilin.inspect.Classes.TrackingTemplateRow;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Views.TrackingInspectionActivity;
import net.obrilin.inspect.Views.ViewTrackingInspectionsListActivity;

/**
 * Tracking List Adapters
 * Adapts row views in a list. Populates view elements from tracking_template_row with
 * TrackingTemplateRow fields, handles click events opening activities.
 *
 */
public class TrackingTemplatesRowAdapter extends ArrayAdapter<TrackingTemplateRow> {
    /**
     * Must agree with getItemViewType, which answers 0 for every position, because the list view
     * needs each type in 0 to numberOfTypes - 1.
     */
    int numberOfTypes = 1;

    Context context;
    /**
     * A List passed in is kept as is, not copied, so insert and remove change the caller's list
     * too. An array is copied into a new ArrayList because the fixed-size Arrays.asList view would
     * throw on add and remove. Constructors given no items leave this empty, so getCount is 0.
     */
    private List<TrackingTemplateRow> trackingTemplateRowList = new ArrayList<TrackingTemplateRow>();

    public TrackingTemplatesRowAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
    }

    public TrackingTemplatesRowAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
        this.context = context;
    }

    public TrackingTemplatesRowAdapter(Context context, int resource, int textViewResourceId, List<TrackingTemplateRow> objects) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;
        this.trackingTemplateRowList = objects;
    }

    public TrackingTemplatesRowAdapter(Context context, int resource, int textViewResourceId, TrackingTemplateRow[] objects) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;
        this.trackingTemplateRowList = new ArrayList<TrackingTemplateRow>(Arrays.asList(objects));
    }

    public TrackingTemplatesRowAdapter(Context context, int resource, List<TrackingTemplateRow> objects) {
        super(context, resource, objects);
        this.context = context;
        this.trackingTemplateRowList = objects;
    }

    public TrackingTemplatesRowAdapter(Context context, int resource, TrackingTemplateRow[] objects) {
        super(context, resource, objects);
        this.context = context;
        this.trackingTemplateRowList = new ArrayList<TrackingTemplateRow>(Arrays.asList(objects));
    }

    @Override
    public int getViewTypeCount() {
        return numberOfTypes;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * A single layout means a reused convertView carries the TrackingTemplateViewHolder set when
     * it was inflated, which the cast needs.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TrackingTemplateRow rowDataModel = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.tracking_template_row, parent, false);

            convertView.setTag(configureRow(new TrackingTemplatesRowAdapter.TrackingTemplateViewHolder(convertView), rowDataModel));

        } else {

            convertView.setTag(configureRow((TrackingTemplatesRowAdapter.TrackingTemplateViewHolder) convertView.getTag(), rowDataModel));
        }
        return convertView;
    }

    /**
     * Throws IndexOutOfBoundsException outside 0 to getCount() - 1.
     */
    @Override
    public TrackingTemplateRow getItem(int position) {
        return trackingTemplateRowList.get(position);
    }

    /**
     * Neither insert nor remove notifies observers, so callers call notifyDataSetChanged
     * afterwards.
     */
    @Override
    public void insert(TrackingTemplateRow object, int index) {
        trackingTemplateRowList.add(index, object);
    }

    @Override
    public void remove(TrackingTemplateRow object) {
        trackingTemplateRowList.remove(object);
    }

    @Override
    public int getCount() {
        return trackingTemplateRowList.size();
    }

    /**
     * Returns -1 if the item is absent, comparing with equals.
     */
    @Override
    public int getPosition(TrackingTemplateRow item) {
        return trackingTemplateRowList.indexOf(item);
    }


    /**
     * Runs on every bind, so both listeners are replaced and capture the row shown now. Without
     * this, a recycled row would start activities with an older row's ids.
     */
    private TrackingTemplatesRowAdapter.TrackingTemplateViewHolder configureRow(TrackingTemplatesRowAdapter.TrackingTemplateViewHolder viewHolder, final TrackingTemplateRow trackingTemplateRow) {
        // Use that object to populate views in the Item layout
        viewHolder.tvID.setText(String.valueOf(trackingTemplateRow.id));
        // String.valueOf keeps numbers as text, because setText given an int would treat it as a
        // string resource id.
        viewHolder.tvDatabaseId.setText(String.valueOf(trackingTemplateRow.databaseId));
        viewHolder.tvTrackingTemplateName.setText(trackingTemplateRow.name);
        viewHolder.tvNumTrackings.setText(String.valueOf(trackingTemplateRow.numTrackings));

        viewHolder.ibNewTracking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putLong("tracking_template_id", trackingTemplateRow.id);
                bundle.putLong("database_tracking_template_id", trackingTemplateRow.databaseId);
                // Stamped with the click time in milliseconds since the epoch, not the time the
                // row was bound.
                bundle.putLong("datetime", new Date().getTime());
                Intent trackingInspectionActivityIntent = new Intent();
                trackingInspectionActivityIntent.setClass(context, TrackingInspectionActivity.class);
                // Everything travels inside the "trackingBundle" extra, so the activity reads that
                // Bundle first.
                trackingInspectionActivityIntent.putExtra("trackingBundle", bundle);
                context.startActivity(trackingInspectionActivityIntent);
            }
        });

        viewHolder.ibViewTracking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the ids are put directly on the intent as extras, without a Bundle.
                Intent viewTrackingsListActivityIntent = new Intent();
                viewTrackingsListActivityIntent.putExtra("tracking_template_id", trackingTemplateRow.id);
                viewTrackingsListActivityIntent.putExtra("database_tracking_template_id", trackingTemplateRow.databaseId);
                viewTrackingsListActivityIntent.setClass(context, ViewTrackingInspectionsListActivity.class);
                context.startActivity(viewTrackingsListActivityIntent);
            }
        });

        // Return the completed view to render on screen
        return viewHolder;
    }

    public static class TrackingTemplateViewHolder {
        public TextView tvTrackingTemplateName;
        public TextView tvID;
        public TextView tvDatabaseId;
        public TextView tvNumTrackings;
        public ImageButton ibNewTracking;
        public ImageButton ibViewTracking;



        public TrackingTemplateViewHolder(View convertView) {
            tvTrackingTemplateName = (TextView) convertView.findViewById(R.id.tvTrackingTemplateName);
            tvID = (TextView) convertView.findViewById(R.id.tvID);
            tvDatabaseId = (TextView) convertView.findViewById(R.id.tvDatabaseId);
            ibNewTracking = (ImageButton) convertView.findViewById(R.id.ibNewTracking);
            // Looked up by the plural id ibViewTrackings, which must match the entry in
            // tracking_template_row.
            ibViewTracking = (ImageButton) convertView.findViewById(R.id.ibViewTrackings);
            tvNumTrackings = (TextView) convertView.findViewById(R.id.tvNumTrackings);
        }


    }
}
