/*
 * Tab of the work reports list showing the pending reports (state 0), the only ones that can be
 * approved or declined. Its presenter loads them on every start, so the tab is refreshed after
 * returning from a report; the rows arrive through setWorkReportsRows.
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

import net.obrilin.inspect.Adapters.WorkReportsListAdapter;
import net.obrilin.inspect.Classes.WorkReportsRow;
import net.obrilin.inspect.Presenters.Implementations.WorkReportsPendingPresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.IWorkReportsPendingPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Views.WorkReportsListActivity;

public class WorkReportsPendingFragment extends Fragment {

    private RecyclerView rvWorkReports;
    private WorkReportsListAdapter workReportsListAdapter;
    private IWorkReportsPendingPresenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new WorkReportsPendingPresenterImpl((WorkReportsListActivity) getActivity(), this);
        workReportsListAdapter = new WorkReportsListAdapter(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_work_reports, container, false);
        rvWorkReports = view.findViewById(R.id.rvWorkReports);
        rvWorkReports.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvWorkReports.setAdapter(workReportsListAdapter);
        return view;
    }

    @Override
    public void onStart() {
        presenter.onStart();
        super.onStart();
        presenter.loadWorkReportsPending();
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

    public void setWorkReportsRows(List<WorkReportsRow> workReportsRows) {
        workReportsListAdapter.setWorkReportsRows(workReportsRows);
    }
}
