/*
 * Lists work orders as cards in a RecyclerView and offers two actions on each card: viewing the
 * order or starting a new work report for it. setWorkOrdersRows swaps the whole list and redraws.
 * onBindViewHolder fills each card from the row at its position: name, state label, readable
 * deadline, urgency name and responsible person. Both actions pass the order id as the
 * tasks_work_order_id extra.
 */
package net.obrilin.inspect.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.obrilin.inspect.Classes.WorkOrdersRow;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.Views.NewWorkReportActivity;
import net.obrilin.inspect.Views.ViewWorkOrderActivity;

public class WorkReportsOTListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    LayoutInflater inflater;
    List<WorkOrdersRow> workOrdersRows;
    Context context;

    /**
     * The list starts empty, so there are zero items until rows are set; the context is used to
     * launch activities from the card handlers.
     */
    public WorkReportsOTListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.workOrdersRows = new ArrayList<>();
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates without attaching, because RecyclerView adds the view itself; the parent still
        // supplies layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.work_report_ot_row, parent, false);
        return new WorkReportViewHolder(view);
    }

    /**
     * There is one view type, so the WorkReportViewHolder cast in onBindViewHolder always matches.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final WorkOrdersRow currentRow = workOrdersRows.get(position);
        final WorkReportViewHolder workReportHolder = (WorkReportViewHolder)holder;

        workReportHolder.tvWorkOrderName.setText(currentRow.name);
        // States 0 to 3 map to the open, on_process, on_revision and finished strings; any other
        // value sets no text and keeps the holder's earlier label.
        switch (currentRow.state){
            case 0:
                workReportHolder.tvState.setText(R.string.open);
                break;
            case 1:
                workReportHolder.tvState.setText(R.string.on_process);
                break;
            case 2:
                workReportHolder.tvState.setText(R.string.on_revision);
                break;
            case 3:
                workReportHolder.tvState.setText(R.string.finished);
                break;
        }
        workReportHolder.tvDeadlineDate.setText(Functions.convertIsoDateToReadable(currentRow.deadline_date));
        workReportHolder.tvUrgent.setText(currentRow.task_urgency_name);

        workReportHolder.tvResponsibleUserName.setText(currentRow.responsible_user_name);

        // Both listeners are rebuilt on every bind, so a recycled card acts on the row it now
        // shows.
        workReportHolder.cvWorkReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ViewWorkOrderActivity.class);
                // FLAG_ACTIVITY_NO_HISTORY keeps the order screen out of the back stack once the
                // user leaves it, and show_new_it_action is sent as true on every launch from
                // here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.putExtra("tasks_work_order_id", currentRow.id);
                intent.putExtra("show_new_it_action", true);
                context.startActivity(intent);
            }
        });

        // The add button starts NewWorkReportActivity directly for this order, without passing
        // through the order screen.
        workReportHolder.bAddIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, NewWorkReportActivity.class);
                intent.putExtra("tasks_work_order_id", currentRow.id);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return workOrdersRows.size();
    }

    /**
     * Stores the caller's list reference as is; notifyDataSetChanged then rebinds every visible
     * row, and a null list makes getItemCount throw.
     */
    public void setWorkOrdersRows(List<WorkOrdersRow> workOrdersRows){
        this.workOrdersRows = workOrdersRows;
        notifyDataSetChanged();
    }


    /**
     * Finds each child view once when the holder is built, so binds only set text and listeners.
     */
    class WorkReportViewHolder extends RecyclerView.ViewHolder {
        public CardView cvWorkReport;
        public TextView tvWorkOrderName;
        public TextView tvState;
        public TextView tvDeadlineDate;
        public TextView tvUrgent;
        public TextView tvResponsibleUserName;
        public Button bAddIt;

        public WorkReportViewHolder(View itemView) {
            super(itemView);
            tvWorkOrderName = itemView.findViewById(R.id.tvWorkOrderName);
            tvState = itemView.findViewById(R.id.tvState);
            tvDeadlineDate = itemView.findViewById(R.id.tvDeadlineDate);
            tvUrgent = itemView.findViewById(R.id.tvUrgent);
            tvResponsibleUserName = itemView.findViewById(R.id.tvResponsibleUserName);
            cvWorkReport = itemView.findViewById(R.id.cvWorkReport);
            bAddIt = itemView.findViewById(R.id.bAddIt);
        }
    }
}
