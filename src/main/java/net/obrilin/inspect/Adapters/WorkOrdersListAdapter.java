/*
 * Shows work orders as cards in a RecyclerView, with the name, deadline, urgency, responsible user
 * and state, plus edit and delete buttons shown only to permitted users. Data arrives through
 * setWorkOrdersRows. Each bind reads the current row and the user's roles, then wires the card to
 * ViewWorkOrderActivity and the edit button to WorkOrderActivity, both keyed by the work order id.
 * Delete asks for confirmation, then starts DeleteWorkOrderWS with this adapter and the row.
 * onDeleteWorkOrderResult drops a row from the list only on a successful response and reports
 * either outcome in a toast.
 */
package net.obrilin.inspect.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.obrilin.inspect.Classes.WorkOrdersRow;
import net.obrilin.inspect.Model.DTO.Response.BaseResponse;
import net.obrilin.inspect.Model.DataSource.UserRolesDataSource;
import net.obrilin.inspect.Presenters.Implementations.Async.DeleteWorkOrderWS;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Utils.Functions;
import net.obrilin.inspect.Views.ViewWorkOrderActivity;
import net.obrilin.inspect.Views.WorkOrderActivity;

public class WorkOrdersListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    LayoutInflater inflater;
    List<WorkOrdersRow> workOrdersRows;
    Context context;
    /**
     * Supplied by the creator and attached to the root view of every new row in
     * onCreateViewHolder.
     */
    private View.OnClickListener onClickListener;

    public WorkOrdersListAdapter(Context context, View.OnClickListener onClickListener)
    {
        inflater = LayoutInflater.from(context);
        workOrdersRows = new ArrayList<>();
        this.context = context;
        this.onClickListener = onClickListener;
    }

    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.work_order_row, parent, false);
        WorkOrderViewHolder workOrderViewHolder = new WorkOrderViewHolder(view);
        // The listener is set once per created view rather than per bind, because it does not
        // depend on which row the holder shows.
        view.setOnClickListener(onClickListener);
        return workOrderViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        final WorkOrdersRow currentRow = workOrdersRows.get(position);
        // The roles data source is fetched on every bind and decides further down whether edit and
        // delete are shown.
        final UserRolesDataSource userRolesDataSource = DatabaseSingleton.getUserRolesDataSource(context);
        WorkOrderViewHolder workOrderViewHolder = (WorkOrderViewHolder) holder;

        workOrderViewHolder.tvWorkOrderName.setText(currentRow.name);
        // The deadline is stored as an ISO date string and converted to readable text for display.
        workOrderViewHolder.tvDeadlineDate.setText(Functions.convertIsoDateToReadable(currentRow.deadline_date));
        workOrderViewHolder.tvUrgent.setText(currentRow.task_urgency_name);
        workOrderViewHolder.tvResponsibleUserName.setText(currentRow.responsible_user_name);

        // States 0 to 3 map to open, in process, in revision and finished; any other value sets no
        // state text.
        switch (currentRow.state)
        {
            case 0:
                workOrderViewHolder.tvState.setText(R.string.open);
                break;
            case 1:
                workOrderViewHolder.tvState.setText(R.string.on_process);
                break;
            case 2:
                workOrderViewHolder.tvState.setText(R.string.on_revision);
                break;
            case 3:
                workOrderViewHolder.tvState.setText(R.string.finished);
                break;
        }

        // Tapping the card opens the read-only work order screen for this row's id.
        workOrderViewHolder.cvWorkOrderRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ViewWorkOrderActivity.class);
                intent.putExtra("tasks_work_order_id", currentRow.id);
                context.startActivity(intent);
            }
        });

        workOrderViewHolder.ibDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new AlertDialog.Builder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.delete_work_order)
                        .setMessage(R.string.delete_work_order_confirmation)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                try
                                {
                                    // The task gets the context, this adapter, a true flag and the
                                    // row; the serial executor runs delete tasks one after another
                                    // instead of in parallel.
                                    DeleteWorkOrderWS deleteWorkOrderWS = new DeleteWorkOrderWS(context,WorkOrdersListAdapter.this,true,currentRow);
                                    deleteWorkOrderWS.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                                }
                                catch(Exception e)
                                {
                                    // A failure to create or start the task is only printed, and
                                    // the row stays in the list.
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        });

        workOrderViewHolder.ibEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The edit screen uses the same "tasks_work_order_id" extra as the view screen,
                // but opens WorkOrderActivity instead.
                Intent intent = new Intent();
                intent.setClass(context, WorkOrderActivity.class);
                intent.putExtra("tasks_work_order_id", currentRow.id);
                context.startActivity(intent);
            }
        });

        // Edit and delete are only for responsible users, or managers on their own work orders
        if(!userRolesDataSource.hasResponsibleRole()
                && !(userRolesDataSource.hasManagerRole() && currentRow.responsible_user_id == Functions.getWorkerId(context)))
        {
            workOrderViewHolder.ibEdit.setVisibility(View.GONE);
            workOrderViewHolder.ibDelete.setVisibility(View.GONE);
        }
        else
        {
            // Visibility is set in both branches because holders are reused, and a hidden button
            // would otherwise stay hidden for a row that allows it.
            workOrderViewHolder.ibEdit.setVisibility(View.VISIBLE);
            workOrderViewHolder.ibDelete.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A null response counts as a failure. On success the row is removed by object equality from
     * the shared list before the redraw, and either way a long toast reports the result.
     */
    public void onDeleteWorkOrderResult(BaseResponse baseResponse, WorkOrdersRow workOrdersRow)
    {
        if(baseResponse != null && baseResponse.isSuccess())
        {
            workOrdersRows.remove(workOrdersRow);
            notifyDataSetChanged();
            Toast.makeText(context, R.string.work_order_deleted, Toast.LENGTH_LONG).show();
        }
        else
        {
            Toast.makeText(context, R.string.work_order_delete_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getItemCount()
    {
        return workOrdersRows.size();
    }

    /**
     * Stores the caller's list itself, so removals after a successful delete also change the list
     * the caller holds.
     */
    public void setWorkOrdersRows(List<WorkOrdersRow> workOrdersRowsList)
    {
        this.workOrdersRows = workOrdersRowsList;
        notifyDataSetChanged();
    }

    /**
     * Caches each card's child views once per created holder; tvUrgent shows the urgency name, and
     * ibEdit and ibDelete are the buttons whose visibility depends on the user's roles.
     */
    class WorkOrderViewHolder extends RecyclerView.ViewHolder
    {
        public TextView tvWorkOrderName;
        public TextView tvState;
        public TextView tvDeadlineDate;
        public TextView tvUrgent;
        public TextView tvResponsibleUserName;
        public CardView cvWorkOrderRow;
        public ImageButton ibDelete;
        public ImageButton ibEdit;

        public WorkOrderViewHolder(View view)
        {
            super(view);
            tvWorkOrderName = view.findViewById(R.id.tvWorkOrderName);
            tvState = view.findViewById(R.id.tvState);
            tvDeadlineDate = view.findViewById(R.id.tvDeadlineDate);
            tvUrgent = view.findViewById(R.id.tvUrgent);
            tvResponsibleUserName = view.findViewById(R.id.tvResponsibleUserName);
            cvWorkOrderRow = view.findViewById(R.id.cvWorkOrderRow);
            ibDelete = view.findViewById(R.id.ibDelete);
            ibEdit = view.findViewById(R.id.ibEdit);
        }
    }

}
