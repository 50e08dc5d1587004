/*
 * Lists trap templates by binding each TrackingTrapTemplateRow to a tracking_trap_template_row
 * view through a holder cached in the view's tag. Each row has two image buttons: one starts
 * TrackingTrapInspectionActivity to record a new inspection, and the other starts
 * ViewTrackingTrapActivity to list past ones. Both handlers take the bundle the owning
 * TrackingTrapTemplatesActivity currently holds and add the template's database id. They pass it
 * on as the extra "inspectionBundle", so keys the activity already carries travel on to the next
 * screen. The list operations work directly on the list passed to the constructor.
 */
package net.obrilin.inspect.Adapters;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import net.obrilin.inspect.Classes.TrackingTrapTemplateRow;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Views.TrackingTrapInspectionActivity;
import net.obrilin.inspect.Views.TrackingTrapTemplatesActivity;
import net.obrilin.inspect.Views.ViewTrackingTrapActivity;

public class TrackingTrapTemplatesRowAdapter extends ArrayAdapter<TrackingTrapTemplateRow> {

    int numberOfTypes = 1;
    /**
     * Same list given to the super constructor; every count, lookup and edit below uses this
     * reference.
     */
    private List<TrackingTrapTemplateRow> trackingTrapTemplateRowList;
    /**
     * Owning activity: it supplies the current bundle and is the context used to start the next
     * activities.
     */
    TrackingTrapTemplatesActivity trackingTrapTemplatesActivity;

    public TrackingTrapTemplatesRowAdapter(TrackingTrapTemplatesActivity activity, int textViewResourceId, List<TrackingTrapTemplateRow> trackingTrapTemplateRowList) {
        super(activity, textViewResourceId, trackingTrapTemplateRowList);
        this.trackingTrapTemplatesActivity = activity;
        this.trackingTrapTemplateRowList = trackingTrapTemplateRowList;
    }

    /**
     * One row layout for all items, so a recycled view can be cast to this holder type whatever
     * position it served before.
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
        final TrackingTrapTemplatesRowAdapter.TrackingTrapTemplateViewHolder viewHolder;
        final TrackingTrapTemplateRow trackingTrapTemplateRow = getItem(position);
        // Inflate only when nothing is recycled; the holder finds the child views once and rides
        // along in the tag.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.tracking_trap_template_row, parent, false);
            viewHolder = configureRow(new TrackingTrapTemplatesRowAdapter.TrackingTrapTemplateViewHolder(view), trackingTrapTemplateRow);
            view.setTag(viewHolder);
        } else {
            // Reused view: take the cached holder and rebind data and listeners for the new
            // position.
            view = convertView;
            viewHolder = configureRow((TrackingTrapTemplatesRowAdapter.TrackingTrapTemplateViewHolder) view.getTag(), trackingTrapTemplateRow);
        }
        return view;
    }

    @Override
    public TrackingTrapTemplateRow getItem(int position) {
        return trackingTrapTemplateRowList.get(position);
    }

    @Override
    public void insert(TrackingTrapTemplateRow object, int index) {
        trackingTrapTemplateRowList.add(index, object);
    }

    @Override
    public void remove(TrackingTrapTemplateRow object) {
        // List.remove drops only the first element equal to object and does nothing if none
        // matches.
        trackingTrapTemplateRowList.remove(object);
    }

    @Override
    public int getCount() {
        return trackingTrapTemplateRowList.size();
    }

    @Override
    public int getPosition(TrackingTrapTemplateRow item) {
        // Returns -1 when the item is not in the list.
        return trackingTrapTemplateRowList.indexOf(item);
    }

    /**
     * Both listeners are replaced on every bind so that each captures the row now shown; a
     * recycled view would otherwise act on its earlier template.
     */
    private TrackingTrapTemplateViewHolder configureRow(final TrackingTrapTemplateViewHolder holder, final TrackingTrapTemplateRow pRow) {
        holder.tvID.setText(String.valueOf(pRow.id));
        holder.tvDatabaseId.setText(String.valueOf(pRow.databaseId));
        holder.tvTrackingTrapTemplateName.setText(pRow.name);
        holder.tvNumInspections.setText(String.valueOf(pRow.numInspections));

        holder.ibNewTrackingTrapInspection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // putLong replaces any earlier value under this key in that bundle, so it carries
                // only the tapped row's template id.
                Bundle bundle = trackingTrapTemplatesActivity.getCurrentBundle();
                bundle.putLong("tracking_trap_template_id", pRow.databaseId);
                Intent intent = new Intent();
                intent.setClass(trackingTrapTemplatesActivity, TrackingTrapInspectionActivity.class);
                intent.putExtra("inspectionBundle", bundle);
                trackingTrapTemplatesActivity.startActivity(intent);
            }
        });

        holder.ibViewTrackingTrapInspections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same bundle and key as the new-inspection button; only the target activity
                // differs.
                Bundle bundle = trackingTrapTemplatesActivity.getCurrentBundle();
                bundle.putLong("tracking_trap_template_id", pRow.databaseId);
                Intent intent = new Intent();
                intent.setClass(trackingTrapTemplatesActivity, ViewTrackingTrapActivity.class);
                intent.putExtra("inspectionBundle", bundle);
                trackingTrapTemplatesActivity.startActivity(intent);
            }
        });

        return holder;
    }

    /**
     * Holds the child views looked up once per inflated row, so rebinding a recycled row needs no
     * findViewById calls.
     */
    public static class TrackingTrapTemplateViewHolder {

        public TextView tvTrackingTrapTemplateName;
        public TextView tvID;
        public TextView tvDatabaseId;
        public ImageButton ibNewTrackingTrapInspection;
        public ImageButton ibViewTrackingTrapInspections;
        public TextView tvNumInspections;

        public TrackingTrapTemplateViewHolder(View convertView) {
            super();
            // In this layout the name view is found under R.id.tvTrackingTrapName.
            tvTrackingTrapTemplateName = (TextView) convertView.findViewById(R.id.tvTrackingTrapName);
            tvID = (TextView) convertView.findViewById(R.id.tvID);
            tvDatabaseId = (TextView) convertView.findViewById(R.id.tvDatabaseId);
            ibNewTrackingTrapInspection = (ImageButton) convertView.findViewById(R.id.ibNewTrackingTrapInspection);
            ibViewTrackingTrapInspections = (ImageButton) convertView.findViewById(R.id.ibViewTrackingTrapInspections);
            tvNumInspections = (TextView) convertView.findViewById(R.id.tvNumInspections);

        }

    }

}
