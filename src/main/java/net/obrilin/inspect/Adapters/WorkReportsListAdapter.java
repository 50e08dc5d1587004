/*
 * Shows work reports as cards in a RecyclerView and routes a tap on a card to another screen.
 * setWorkReportsRows replaces the list and redraws, and getItemCount and onBindViewHolder then
 * read that list by position. Each card shows the report name, the work order name or a fallback
 * text, the person in charge, a readable date, a state label and readable hours.
 */
package net.obrilin.inspect.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.obrilin.inspect.Classes.WorkReportsRow;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.Views.NewWorkReportBlankActivity;
import net.obrilin.inspect.Views.ViewWorkReportActivity;

public class WorkReportsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    LayoutInflater inflater;
    List<WorkReportsRow> workReportsRows;
    Context context;

    /**
     * Starts with an empty list, so the adapter reports zero items until rows are set; the context
     * is used for string lookups and for starting activities from click handlers.
     */
    public WorkReportsListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.workReportsRows = new ArrayList<>();
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching lets RecyclerView add the view itself
        // while the row still gets layout params from the parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.work_report_row, parent, false);
        return new WorkReportViewHolder(view);
    }

    /**
     * With a single view type, every holder comes from onCreateViewHolder as a
     * WorkReportViewHolder, and the cast below relies on that.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final WorkReportsRow currentRow = workReportsRows.get(position);
        final WorkReportViewHolder workReportHolder = (WorkReportViewHolder)holder;

        workReportHolder.tvWorkReportName.setText(currentRow.name);
        // A report with no work order shows the without_ot string rather than an empty field.
        if(currentRow.tasks_work_order_name ==null)
            workReportHolder.tvWorkOrderName.setText(context.getString(R.string.without_ot));
        else
            workReportHolder.tvWorkOrderName.setText(currentRow.tasks_work_order_name);
        workReportHolder.tvResponsibleUserName.setText(currentRow.in_charge_user_name);
        workReportHolder.tvDate.setText(Functions.convertIsoDateToReadable(currentRow.date_time));

        // Any state other than 0, 1 or 2 sets no text, so the label keeps whatever this holder
        // showed before.
        switch (currentRow.state){
            case 0:
                workReportHolder.tvState.setText(R.string.pending);
                break;
            case 1:
                workReportHolder.tvState.setText(R.string.on_revision);
                break;
            case 2:
                workReportHolder.tvState.setText(R.string.aproved);
                break;
        }

        workReportHolder.tvHours.setText(Functions.getHumanReadableTime(currentRow.hours));

        // Each bind sets a new listener that captures this position's row, so a recycled card
        // opens the report it shows now.
        workReportHolder.cvWorkReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports sent back for revision are editable by their own worker
                if(currentRow.state == 1 && currentRow.worker_id == Functions.getWorkerId(context) ){
                    // Example: state 1 with worker_id equal to Functions.getWorkerId opens
                    // NewWorkReportBlankActivity. State 1 for another worker, or state 0 or 2,
                    // goes on to ViewWorkReportActivity. Both get the id as tasks_work_report_id,
                    // and the return stops the second launch.
                    Intent intent = new Intent();
                    intent.setClass(context, NewWorkReportBlankActivity.class);
                    intent.putExtra("tasks_work_report_id", currentRow.id);
                    context.startActivity(intent);
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(context, ViewWorkReportActivity.class);
                intent.putExtra("tasks_work_report_id", currentRow.id);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return workReportsRows.size();
    }

    /**
     * Keeps the caller's list itself, not a copy, and notifyDataSetChanged rebinds every visible
     * row; a null list makes getItemCount throw.
     */
    public void setWorkReportsRows(List<WorkReportsRow> workReportsRows){
        this.workReportsRows = workReportsRows;
        notifyDataSetChanged();
    }


    /**
     * Looks up each child view once per holder, so binding only sets text and listeners.
     */
    class WorkReportViewHolder extends RecyclerView.ViewHolder {
        public CardView cvWorkReport;
        public TextView tvWorkReportName;
        public TextView tvWorkOrderName;
        public TextView tvResponsibleUserName;
        public TextView tvDate;
        public TextView tvState;
        public TextView tvHours;


        public WorkReportViewHolder(View itemView) {
            super(itemView);
            cvWorkReport = itemView.findViewById(R.id.cvWorkReport);
            tvWorkReportName = itemView.findViewById(R.id.tvWorkReportName);
            tvWorkOrderName = itemView.findViewById(R.id.tvWorkOrderName);
            tvResponsibleUserName = itemView.findViewById(R.id.tvResponsibleUserName);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvState = itemView.findViewById(R.id.tvState);
            tvHours = itemView.findViewById(R.id.tvHours);
        }
    }
}
