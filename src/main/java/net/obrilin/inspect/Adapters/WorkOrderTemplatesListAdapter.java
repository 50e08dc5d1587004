/*
 * Lists work order templates by name in a RecyclerView, and tapping a row opens WorkOrderActivity
 * for that template. Rows arrive only through setWorkOrderTemplateRows, which swaps in the
 * caller's list and redraws everything; until then the list is empty and nothing shows.
 */
package net.obrilin.inspect.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.obrilin.inspect.Classes.WorkOrderTemplateRow;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Views.WorkOrderActivity;

public class WorkOrderTemplatesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context context;
    private List<WorkOrderTemplateRow> workOrderTemplateRows = new ArrayList<>();

    public WorkOrderTemplatesListAdapter(Context context)
    {
        super();
        this.context = context;
    }

    /**
     * Every row uses the same layout, so all positions report view type 0.
     */
    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.work_order_template_row, parent, false);
        return new WorkOrderTemplateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        final WorkOrderTemplateRow currentRow = workOrderTemplateRows.get(position);
        WorkOrderTemplateViewHolder workOrderTemplateViewHolder = (WorkOrderTemplateViewHolder) holder;

        workOrderTemplateViewHolder.tvWorkReportName.setText(currentRow.name);

        // The listener is rebuilt on each bind around the current row, so a reused holder always
        // opens the template it now shows.
        workOrderTemplateViewHolder.clWorkOrderTemplateRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(context, WorkOrderActivity.class);
                // WorkOrderActivity gets the template id under "tasks_work_order_template_id".
                intent.putExtra("tasks_work_order_template_id", currentRow.id);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount()
    {
        return workOrderTemplateRows.size();
    }

    /**
     * Keeps the caller's list reference rather than a copy and redraws all rows, so later changes
     * to that list show up only after another refresh.
     */
    public void setWorkOrderTemplateRows(List<WorkOrderTemplateRow> workOrderTemplateRowsList)
    {
        this.workOrderTemplateRows = workOrderTemplateRowsList;
        notifyDataSetChanged();
    }

    class WorkOrderTemplateViewHolder extends RecyclerView.ViewHolder
    {
        public TextView tvWorkReportName;
        public ConstraintLayout clWorkOrderTemplateRow;

        public WorkOrderTemplateViewHolder(View view)
        {
            super(view);
            // The name label is found through the layout id tvName.
            tvWorkReportName = view.findViewById(R.id.tvName);
            clWorkOrderTemplateRow = view.findViewById(R.id.clWorkOrderTemplateRow);
        }
    }

}
