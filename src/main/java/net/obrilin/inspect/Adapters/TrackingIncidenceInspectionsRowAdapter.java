/*
 * Shows tracking incidence inspections as rows inflated from tracking_incidence_inspection_row,
 * with one view type and a view holder kept in each row's tag. Like the template adapters, it
 * reads and edits its own list rather than ArrayAdapter's storage. configureRow fills the name,
 * the ids, two donut gauges, a formatted date and a sync icon. It then wires a view button that
 * opens TrackingIncidenceInspectionActivity and a delete button that asks for confirmation first.
 * A confirmed delete goes to the database through DatabaseSingleton's data sources, after which
 * the row is dropped from the list and the list view is refreshed.
 */
package net.obrilin.inspect.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.github.lzyzsd.circleprogress.DonutProgress;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.obrilin.inspect.Classes.TrackingIncidenceInspectionRow;
import net.obrilin.inspect.Model.DataSource.TrackingIncidenceInspectionsDataSource;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Views.TrackingIncidenceInspectionActivity;

/*
 Adapts row views in the list. Populates view elements from
 tracking_incidence_inspection_row with TrackingIncidenceInspectionRow objects,
 handles click events viewing and deleting inspections.
*/

public class TrackingIncidenceInspectionsRowAdapter extends ArrayAdapter<TrackingIncidenceInspectionRow> {
    /**
     * getItemViewType answers 0 for every position, which must lie in 0 to numberOfTypes - 1.
     * Adding a second row layout would mean changing both.
     */
    int numberOfTypes = 1;

    /**
     * Used to load drawables, build the confirm dialog, reach the data sources and start
     * activities.
     */
    Context context;
    /**
     * Holds a caller's List as is, not a copy. The delete handler removes the row from it, so the
     * caller's list shrinks as well.
     */
    private List<TrackingIncidenceInspectionRow> trackingIncidenceInspectionRows = new ArrayList<>();

    /**
     * Starts with an empty own list, so getCount is 0 until insert adds rows.
     */
    public TrackingIncidenceInspectionsRowAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
    }

    public TrackingIncidenceInspectionsRowAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
        this.context = context;
    }

    public TrackingIncidenceInspectionsRowAdapter(Context context, int resource, int textViewResourceId, List<TrackingIncidenceInspectionRow> objects) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;
        this.trackingIncidenceInspectionRows = objects;
    }

    /**
     * Copies the array into an ArrayList because the fixed-size Arrays.asList view would throw
     * UnsupportedOperationException on remove, which the delete handler calls.
     */
    public TrackingIncidenceInspectionsRowAdapter(Context context, int resource, int textViewResourceId, TrackingIncidenceInspectionRow[] objects) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;
        this.trackingIncidenceInspectionRows = new ArrayList<>(Arrays.asList(objects));
    }

    public TrackingIncidenceInspectionsRowAdapter(Context context, int resource, List<TrackingIncidenceInspectionRow> objects) {
        super(context, resource, objects);
        this.context = context;
        this.trackingIncidenceInspectionRows = objects;
    }

    public TrackingIncidenceInspectionsRowAdapter(Context context, int resource, TrackingIncidenceInspectionRow[] objects) {
        super(context, resource, objects);
        this.context = context;
        this.trackingIncidenceInspectionRows = new ArrayList<>(Arrays.asList(objects));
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
     * With only one layout, a recycled convertView carries the
     * TrackingIncidenceInspectionViewHolder set when it was inflated, and the cast relies on that.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TrackingIncidenceInspectionRow rowDataModel = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.tracking_incidence_inspection_row, parent, false);

            convertView.setTag(configureRow(new TrackingIncidenceInspectionViewHolder(convertView), rowDataModel));

        } else {

            convertView.setTag(configureRow((TrackingIncidenceInspectionViewHolder) convertView.getTag(), rowDataModel));
        }
        return convertView;
    }

    /**
     * Throws IndexOutOfBoundsException outside 0 to getCount() - 1.
     */
    @Override
    public TrackingIncidenceInspectionRow getItem(int position) {
        return trackingIncidenceInspectionRows.get(position);
    }

    /**
     * Sends no notification, so callers follow it with notifyDataSetChanged, as the delete handler
     * does after its own removal.
     */
    @Override
    public void insert(TrackingIncidenceInspectionRow object, int index) {
        trackingIncidenceInspectionRows.add(index, object);
    }

    @Override
    public void remove(TrackingIncidenceInspectionRow object) {
        trackingIncidenceInspectionRows.remove(object);
    }

    @Override
    public int getCount() {
        return trackingIncidenceInspectionRows.size();
    }

    /**
     * Returns -1 when the item is absent, and matching uses equals.
     */
    @Override
    public int getPosition(TrackingIncidenceInspectionRow item) {
        return trackingIncidenceInspectionRows.indexOf(item);
    }


    /**
     * Called on each bind, and the listeners set here capture the current row. A recycled view
     * therefore opens or deletes the item it now shows.
     */
    private TrackingIncidenceInspectionViewHolder configureRow(TrackingIncidenceInspectionViewHolder viewHolder, final TrackingIncidenceInspectionRow trackingIncidenceInspectionRow) {
        // Use that object to populate views in the Item layout
        viewHolder.tvID.setText(String.valueOf(trackingIncidenceInspectionRow.id));
        viewHolder.tvDatabaseId.setText(String.valueOf(trackingIncidenceInspectionRow.databaseId));
        viewHolder.tvTrackingIncidenceInspectionName.setText(trackingIncidenceInspectionRow.name);
        // DonutProgress takes its value as a string. When the value has a fraction, the (int) cast
        // truncates it toward zero, so 42.7 shows as "42".
        viewHolder.dpIncidence.setDonut_progress(String.valueOf((int) trackingIncidenceInspectionRow.incidence));
        viewHolder.dpSeverity.setDonut_progress(String.valueOf((int) trackingIncidenceInspectionRow.severity));

        // Prints day/month/year and 24-hour time in the device's default time zone, with datetime
        // read as milliseconds since the epoch. For example, 0 prints as 01/01/1970 00:00:00 when
        // that zone is UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", new Locale("es", "ES"));
        Date date = new Date(trackingIncidenceInspectionRow.datetime);
        viewHolder.tvInspectionDatetime.setText(sdf.format(date));

        // Picks one of four icons from the two flags: sync with notified gives ic_mail_sync, sync
        // alone ic_check, notified alone ic_mail_unsync, and neither ic_hourglass. Every branch
        // sets an image, so a recycled row never keeps the previous item's icon.
        if (trackingIncidenceInspectionRow.sync){
            if (trackingIncidenceInspectionRow.notified) {
                viewHolder.ivTrackingIncidenceInspectionSyncStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_mail_sync));
            } else{
                viewHolder.ivTrackingIncidenceInspectionSyncStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check));
            }
        } else {
            if (trackingIncidenceInspectionRow.notified) {
                viewHolder.ivTrackingIncidenceInspectionSyncStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_mail_unsync));
            }
            else {
                viewHolder.ivTrackingIncidenceInspectionSyncStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_hourglass));
            }
        }

        viewHolder.ibViewInspection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent trackingIncidenceInspectionActivityIntent = new Intent();
                trackingIncidenceInspectionActivityIntent.setClass(context, TrackingIncidenceInspectionActivity.class);
                // Sends only the row's id and a "view" flag set to true as plain extras;
                // databaseId is not passed here.
                trackingIncidenceInspectionActivityIntent.putExtra("tracking_incidence_inspection_id", trackingIncidenceInspectionRow.id);
                trackingIncidenceInspectionActivityIntent.putExtra("view", true);
                context.startActivity(trackingIncidenceInspectionActivityIntent);
            }
        });

        viewHolder.ibRemoveInspection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database is touched only from the positive button. The "No" button has no
                // listener and simply closes the dialog.
                new AlertDialog.Builder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.deleteInspection)
                        .setMessage(R.string.sureDeleteInspection)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes the inspection's grades by its id first, then the
                                // inspection record, then removes the row from the list.
                                // notifyDataSetChanged follows so the list view redraws with one
                                // row fewer; without it the removed row would stay on screen.
                                TrackingIncidenceInspectionsDataSource trackingIncidenceInspectionsDataSource = DatabaseSingleton.getTrackingIncidenceInspectionsDataSource(context);
                                DatabaseSingleton.getTrackingIncidenceGradesDataSource(context)
                                        .deleteTrackingIncidenceGradessFromInspection(trackingIncidenceInspectionRow.id);
                                trackingIncidenceInspectionsDataSource.deleteTrackingIncidenceInspection(trackingIncidenceInspectionRow.id);
                                // Removes by the captured object rather than by position, so the
                                // right row goes even if positions have shifted since the row was
                                // bound.
                                trackingIncidenceInspectionRows.remove(trackingIncidenceInspectionRow);
                                notifyDataSetChanged();
                            }})
                        .setNegativeButton("No", null).show();
            }
        });

        // Return the completed view to render on screen
        return viewHolder;
    }

    /**
     * Holds the row's nine child views, looked up once when the row is inflated and reused through
     * the row's tag.
     */
    public static class TrackingIncidenceInspectionViewHolder {
        public TextView tvTrackingIncidenceInspectionName;
        public TextView tvID;
        public TextView tvDatabaseId;
        public TextView tvInspectionDatetime;
        public DonutProgress dpIncidence;
        public DonutProgress dpSeverity;
        public ImageButton ibViewInspection;
        public ImageButton ibRemoveInspection;
        public ImageView ivTrackingIncidenceInspectionSyncStatus;


        public TrackingIncidenceInspectionViewHolder(View convertView) {
            tvTrackingIncidenceInspectionName = (TextView) convertView.findViewById(R.id.tvTrackingIncidenceInspectionName);
            tvID = (TextView) convertView.findViewById(R.id.tvID);
            tvDatabaseId = (TextView) convertView.findViewById(R.id.tvDatabaseId);
            ibRemoveInspection = (ImageButton) convertView.findViewById(R.id.ibRemoveInspection);
            ibViewInspection = (ImageButton) convertView.findViewById(R.id.ibViewInspection);
            ivTrackingIncidenceInspectionSyncStatus = (ImageView) convertView.findViewById(R.id.ivTrackingIncidenceInspectionSyncStatus);
            tvInspectionDatetime = (TextView) convertView.findViewById(R.id.tvInspectionDatetime);
            dpIncidence = (DonutProgress) convertView.findViewById(R.id.dpIncidence);
            dpSeverity = (DonutProgress) convertView.findViewById(R.id.dpSeverity);
        }
    }
}
