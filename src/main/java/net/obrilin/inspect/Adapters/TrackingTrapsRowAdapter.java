/*
 * Lists traps and sends a tap on a trap to a screen chosen by how many templates the trap has.
 * getView reuses rows through a TrackingTrapViewHolder kept in the view's tag, and configureRow
 * binds the texts and sets the click handler on the row's ConstraintLayout. The handler adds the
 * trap's database and internal ids to the bundle held by the owning TrackingTrapActivity. A trap
 * with exactly one template skips the template list: that template is looked up through the data
 * source from DatabaseSingleton and ViewTrackingTrapActivity is opened. Any other count opens
 * TrackingTrapTemplatesActivity. List operations go straight to the list passed to the
 * constructor.
 */
package net.obrilin.inspect.Adapters;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.List;

import net.obrilin.inspect.Classes.TrackingTrapRow;
import net.obrilin.inspect.Model.DataSource.TrackingTrapTemplatesDataSource;
import net.obrilin.inspect.Model.Materialization.TrackingTrapTemplate;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Views.TrackingTrapActivity;
import net.obrilin.inspect.Views.TrackingTrapTemplatesActivity;
import net.obrilin.inspect.Views.ViewTrackingTrapActivity;

public class TrackingTrapsRowAdapter extends ArrayAdapter<TrackingTrapRow> {

    int numberOfTypes = 1;
    /**
     * Same list given to the super constructor; getItem, getCount, getPosition, insert and remove
     * all use it directly.
     */
    private List<TrackingTrapRow> trackingTrapRowList;
    /**
     * Owning activity: it supplies the current bundle, the context for the data source and the
     * starter of the next activities.
     */
    TrackingTrapActivity trackingTrapActivity;

    public TrackingTrapsRowAdapter(TrackingTrapActivity activity, int textViewResourceId, List<TrackingTrapRow> trackingTrapRowList) {
        super(activity, textViewResourceId, trackingTrapRowList);
        this.trackingTrapActivity = activity;
        this.trackingTrapRowList = trackingTrapRowList;
    }

    /**
     * A single row layout, so any recycled view holds this holder type in its tag.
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
        final TrackingTrapsRowAdapter.TrackingTrapViewHolder viewHolder;
        final TrackingTrapRow trackingTrapRow = getItem(position);
        // Inflate only when nothing is recycled, and store the holder as the tag for later binds.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.tracking_trap_row, parent, false);
            viewHolder = configureRow(new TrackingTrapsRowAdapter.TrackingTrapViewHolder(view), trackingTrapRow);
            view.setTag(viewHolder);
        } else {
            // Reused view: only the data and the click handler are rebound.
            view = convertView;
            viewHolder = configureRow((TrackingTrapsRowAdapter.TrackingTrapViewHolder) view.getTag(), trackingTrapRow);
        }

        return view;
    }

    @Override
    public TrackingTrapRow getItem(int position) {
        return trackingTrapRowList.get(position);
    }

    @Override
    public void insert(TrackingTrapRow object, int index) {
        // Edits the list without notifyDataSetChanged; the list view shows the change only after
        // that is called.
        trackingTrapRowList.add(index, object);
    }

    @Override
    public void remove(TrackingTrapRow object) {
        trackingTrapRowList.remove(object);
    }

    @Override
    public int getCount() {
        return trackingTrapRowList.size();
    }

    @Override
    public int getPosition(TrackingTrapRow item) {
        return trackingTrapRowList.indexOf(item);
    }

    /**
     * The listener is replaced on every bind so that a recycled row acts on the trap it now shows.
     */
    private TrackingTrapViewHolder configureRow(final TrackingTrapViewHolder holder, final TrackingTrapRow pRow) {
        holder.tvID.setText(String.valueOf(pRow.id));
        holder.tvDatabaseId.setText(String.valueOf(pRow.databaseId));
        holder.tvTrackingTrapName.setText(pRow.name);
        holder.tvNumInspections.setText(String.valueOf(pRow.numInspections));
        holder.clTrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both ids go into the bundle; as the lookup below shows, a databaseId of 0 means
                // the trap is found by its internal id instead.
                Bundle bundle = trackingTrapActivity.getCurrentBundle();
                bundle.putLong("tracking_trap_id", pRow.databaseId);
                bundle.putLong("tracking_trap_internal_id", pRow.id);
                // The count comes from the row, not from the lookup; a count of 0, 2 or more falls
                // through to the template list.
                if (pRow.numTemplates == 1) {
                    // A trap with a single template opens its inspections directly
                    List<TrackingTrapTemplate> trapTemplates;
                    TrackingTrapTemplatesDataSource trackingTrapTemplatesDataSource = DatabaseSingleton.getTrackingTrapTemplatesDataSource(trackingTrapActivity);
                    // For example, a row with id 7 and databaseId 0 queries
                    // getAllFromTrapInternalId(7), while a row with databaseId 42 queries
                    // getAllFromTrapDatabaseId(42).
                    if (pRow.databaseId == 0) {
                        trapTemplates = trackingTrapTemplatesDataSource.getAllFromTrapInternalId(pRow.id);
                    } else {
                        trapTemplates = trackingTrapTemplatesDataSource.getAllFromTrapDatabaseId(pRow.databaseId);
                    }
                    // Only the first returned template is used, and its database id tells
                    // ViewTrackingTrapActivity which template's inspections to show.
                    TrackingTrapTemplate trappingTrapTemplate = trapTemplates.get(0);
                    bundle.putLong("tracking_trap_template_id", trappingTrapTemplate.databaseId);
                    Intent intent = new Intent();
                    intent.setClass(trackingTrapActivity, ViewTrackingTrapActivity.class);
                    intent.putExtra("inspectionBundle", bundle);
                    trackingTrapActivity.startActivity(intent);
                } else {
                    // The template list receives the trap ids without a template id;
                    // TrackingTrapTemplatesRowAdapter adds one to that activity's current bundle
                    // when a template's button is tapped.
                    Intent intent = new Intent();
                    intent.setClass(trackingTrapActivity, TrackingTrapTemplatesActivity.class);
                    intent.putExtra("inspectionBundle", bundle);
                    trackingTrapActivity.startActivity(intent);
                }
            }
        });

        return holder;
    }

    /**
     * Caches the row's child views, looked up once per inflation.
     */
    public static class TrackingTrapViewHolder {

        public TextView tvTrackingTrapName;
        public TextView tvID;
        public TextView tvDatabaseId;
        public ConstraintLayout clTrap;
        public TextView tvNumInspections;

        public TrackingTrapViewHolder(View convertView) {
            super();
            tvTrackingTrapName = (TextView) convertView.findViewById(R.id.tvTrackingTrapName);
            tvID = (TextView) convertView.findViewById(R.id.tvID);
            tvDatabaseId = (TextView) convertView.findViewById(R.id.tvDatabaseId);
            clTrap = (ConstraintLayout) convertView.findViewById(R.id.clTrap);
            tvNumInspections = (TextView) convertView.findViewById(R.id.tvNumInspections);
        }
    }
}
