/*
 * First tab of the work reports list: the opened work orders, each with a button to report work
 * on it (WorkReportsOTListAdapter). Its presenter loads them on every start; the rows arrive
 * through setWorkOrdersList.
 */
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

import net.obrilin.inspect.Adapters.WorkReportsOTListAdapter;
import net.obrilin.inspect.Classes.WorkOrdersRow;
import net.obrilin.inspect.Presenters.Implementations.WorkReportsOpenedPresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.IWorkReportsOpenedPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Views.WorkReportsListActivity;

public class WorkReportsOpenedFragment extends Fragment {

    private RecyclerView rvWorkReports;
    private WorkReportsOTListAdapter workReportsOTListAdapter;
    private IWorkReportsOpenedPresenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new WorkReportsOpenedPresenterImpl((WorkReportsListActivity) getActivity(), this);
        workReportsOTListAdapter = new WorkReportsOTListAdapter(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_work_reports, container, false);
        rvWorkReports = view.findViewById(R.id.rvWorkReports);
        rvWorkReports.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvWorkReports.setAdapter(workReportsOTListAdapter);
        return view;
    }

    @Override
    public void onStart() {
        presenter.onStart();
        super.onStart();
        presenter.loadWorkOrdersOpened();
    }

    @Override
    public void onResume() {
        presenter.onResume();
        super.onResume();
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
    public void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    public void setWorkOrdersList(List<WorkOrdersRow> workOrdersRows) {
        workReportsOTListAdapter.setWorkOrdersRows(workOrdersRows);
    }
}
