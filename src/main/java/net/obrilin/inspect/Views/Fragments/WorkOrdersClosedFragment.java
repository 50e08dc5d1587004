package net.obrilin.inspect.Views.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.obrilin.inspect.Adapters.WorkOrdersListAdapter;
import net.obrilin.inspect.Classes.WorkOrdersRow;
import net.obrilin.inspect.Presenters.Implementations.WorkOrdersClosedPresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.IWorkOrdersClosedPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Views.Fragments.Interfaces.IWorkOrdersFragment;
import net.obrilin.inspect.Views.WorkOrdersListActivity;

/**
 * The closed work orders tab. The orders are loaded each time the tab is resumed, and again
 * whenever the worker filter changes.
 */
public class WorkOrdersClosedFragment extends Fragment implements IWorkOrdersFragment, View.OnClickListener {

    private IWorkOrdersClosedPresenter presenter;
    private WorkOrdersListAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_work_orders, container, false);
        WorkOrdersListActivity workOrdersListActivity = (WorkOrdersListActivity) getActivity();

        adapter = new WorkOrdersListAdapter(workOrdersListActivity, this);
        RecyclerView rvWorkOrders = (RecyclerView) view.findViewById(R.id.rvWorkOrders);
        rvWorkOrders.setLayoutManager(new LinearLayoutManager(workOrdersListActivity));
        rvWorkOrders.setAdapter(adapter);

        presenter = new WorkOrdersClosedPresenterImpl(workOrdersListActivity, this);
        return view;
    }

    public void setWorkOrdersList(List<WorkOrdersRow> workOrdersRows) {
        adapter.setWorkOrdersRows(workOrdersRows);
    }

    @Override
    public void setAssignedWorkerIds(List<Long> workerIds) {
        presenter.setAssignedWorkerIds(workerIds);
    }

    @Override
    public void onClick(View v) {
        presenter.onClick(v);
    }

    @Override
    public void onStart() {
        presenter.onStart();
        super.onStart();
    }

    @Override
    public void onResume() {
        presenter.onResume();
        super.onResume();
        presenter.loadWorkOrdersClosed();
    }

    @Override
    public void onPause() {
        presenter.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        presenter.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        presenter.onDestroy();
        super.onDestroyView();
    }
}
