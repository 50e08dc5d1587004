/*
 * Binds a list of InspectionTemplateRow items to rows inflated from inspection_template_row, with
 * a single view type and a view holder kept in each row's tag so that recycled rows skip the child
 * view lookups. The adapter keeps its own list, and getItem, getCount, getPosition, insert and
 * remove all work on that list instead of ArrayAdapter's storage. getView fetches the item, then
 * gets or builds the holder, and configureRow fills the texts and rebinds both buttons. One button
 * starts MapsActivity with the template ids packed in a Bundle, and the other starts
 * ViewInspectionsListActivity with the same ids as plain extras.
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
import java.util.List;

import net.obrilin.inspect.Classes.InspectionTemplateRow;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Views.MapsActivity;
import net.obrilin.inspect.Views.ViewInspectionsListActivity;

/**
 * Survey List Adapters
 * Adapts row views in a list. Populates view elements from inspection_template_row with
 * InspectionTemplateRow fields, handles click events opening activities.
 *
 */
public class InspectionTemplatesRowAdapter extends ArrayAdapter<InspectionTemplateRow> {
    /**
     * Returned by getViewTypeCount and must stay in step with getItemViewType, which answers 0 for
     * every position. The list view needs each type to fall in 0 to numberOfTypes - 1.
     */
    int numberOfTypes = 1;

    Context context;
    /**
     * When built from a List, holds the caller's list, not a copy, so insert and remove change
     * the caller's list too.
     * getItem, getCount and getPosition read this list instead of ArrayAdapter's own storage.
     */
    private List<InspectionTemplateRow> inspectionTemplateRowList = new ArrayList<InspectionTemplateRow>();

    /**
     * Leaves the adapter's own list empty, so getCount reports 0 until rows arrive through insert.
     */
    public InspectionTemplatesRowAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
    }

    public InspectionTemplatesRowAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
        this.context = context;
    }

    public InspectionTemplatesRowAdapter(Context context, int resource, int textViewResourceId, List<InspectionTemplateRow> objects) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;
        this.inspectionTemplateRowList = objects;
    }

    /**
     * Copies the array into a new ArrayList because the fixed-size Arrays.asList view would throw
     * UnsupportedOperationException on insert and remove.
     */
    public InspectionTemplatesRowAdapter(Context context, int resource, int textViewResourceId, InspectionTemplateRow[] objects) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;
        this.inspectionTemplateRowList = new ArrayList<InspectionTemplateRow>(Arrays.asList(objects));
    }

    public InspectionTemplatesRowAdapter(Context context, int resource, List<InspectionTemplateRow> objects) {
        super(context, resource, objects);
        this.context = context;
        this.inspectionTemplateRowList = objects;
    }

    public InspectionTemplatesRowAdapter(Context context, int resource, InspectionTemplateRow[] objects) {
        super(context, resource, objects);
        this.context = context;
        this.inspectionTemplateRowList = new ArrayList<InspectionTemplateRow>(Arrays.asList(objects));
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
     * The adapter inflates only one layout, so a non-null convertView carries the
     * InspectionTemplateViewHolder set when it was inflated, and the cast on reuse depends on
     * that. configureRow returns the same holder it receives, which is then stored again as the
     * tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        InspectionTemplateRow rowDataModel = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.inspection_template_row, parent, false);

            convertView.setTag(configureRow(new InspectionTemplatesRowAdapter.InspectionTemplateViewHolder(convertView), rowDataModel));

        } else {

            convertView.setTag(configureRow((InspectionTemplatesRowAdapter.InspectionTemplateViewHolder) convertView.getTag(), rowDataModel));
        }
        return convertView;
    }

    /**
     * Throws IndexOutOfBoundsException when position is outside 0 to getCount() - 1.
     */
    @Override
    public InspectionTemplateRow getItem(int position) {
        return inspectionTemplateRowList.get(position);
    }

    /**
     * Adds straight to the backing list without notifying observers, so callers call
     * notifyDataSetChanged to redraw. An index above size() throws IndexOutOfBoundsException.
     */
    @Override
    public void insert(InspectionTemplateRow object, int index) {
        inspectionTemplateRowList.add(index, object);
    }

    /**
     * Removes the first element equal to object, if there is one, and also sends no notification.
     */
    @Override
    public void remove(InspectionTemplateRow object) {
        inspectionTemplateRowList.remove(object);
    }

    @Override
    public int getCount() {
        return inspectionTemplateRowList.size();
    }

    /**
     * indexOf matches with equals and gives -1 when the item is absent.
     */
    @Override
    public int getPosition(InspectionTemplateRow item) {
        return inspectionTemplateRowList.indexOf(item);
    }


    /**
     * Runs on every bind, recycled rows included, so both click listeners are replaced each time.
     * Each listener captures the row passed here, so a reused view launches with the ids of the
     * item it shows now and not those of an earlier row.
     */
    private InspectionTemplatesRowAdapter.InspectionTemplateViewHolder configureRow(InspectionTemplatesRowAdapter.InspectionTemplateViewHolder viewHolder, final InspectionTemplateRow inspectionTemplateRow) {
        // Use that object to populate views in the Item layout
        viewHolder.tvID.setText(String.valueOf(inspectionTemplateRow.id));
        // String.valueOf turns the number into text, because TextView.setText given an int would
        // look it up as a string resource id.
        viewHolder.tvDatabaseId.setText(String.valueOf(inspectionTemplateRow.databaseId));
        viewHolder.tvInspectionTemplateName.setText(inspectionTemplateRow.name);
        viewHolder.tvNumInspections.setText(String.valueOf(inspectionTemplateRow.numInspections));

        viewHolder.ibNewInspection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ids travel inside a Bundle under the "inspectionBundle" extra, so
                // MapsActivity has to unwrap that Bundle first.
                Bundle bundle = new Bundle();
                bundle.putLong("inspection_template_id", inspectionTemplateRow.id);
                bundle.putLong("database_inspection_template_id", inspectionTemplateRow.databaseId);
                Intent mapActivityIntent = new Intent();
                mapActivityIntent.setClass(context, MapsActivity.class);
                mapActivityIntent.putExtra("inspectionBundle", bundle);
                context.startActivity(mapActivityIntent);
            }
        });

        viewHolder.ibViewInspections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the map button, this handler puts the ids directly on the intent as
                // extras, with no wrapping Bundle.
                Intent viewInspectionsListActivityIntent = new Intent();
                viewInspectionsListActivityIntent.putExtra("inspection_template_id", inspectionTemplateRow.id);
                viewInspectionsListActivityIntent.putExtra("database_inspection_template_id", inspectionTemplateRow.databaseId);
                viewInspectionsListActivityIntent.setClass(context, ViewInspectionsListActivity.class);
                context.startActivity(viewInspectionsListActivityIntent);
            }
        });

        // Return the completed view to render on screen
        return viewHolder;
    }

    /**
     * Caches the row's child views, which are found once when the row is inflated and then reused
     * through the row's tag.
     */
    public static class InspectionTemplateViewHolder {
        public TextView tvInspectionTemplateName;
        public TextView tvID;
        public TextView tvDatabaseId;
        public TextView tvNumInspections;
        public ImageButton ibNewInspection;
        public ImageButton ibViewInspections;



        public InspectionTemplateViewHolder(View convertView) {
            tvInspectionTemplateName = (TextView) convertView.findViewById(R.id.tvInspectionTemplateName);
            tvID = (TextView) convertView.findViewById(R.id.tvID);
            tvDatabaseId = (TextView) convertView.findViewById(R.id.tvDatabaseId);
            ibNewInspection = (ImageButton) convertView.findViewById(R.id.ibNewInspection);
            ibViewInspections = (ImageButton) convertView.findViewById(R.id.ibViewInspections);
            tvNumInspections = (TextView) convertView.findViewById(R.id.tvNumInspections);
        }


    }
}
