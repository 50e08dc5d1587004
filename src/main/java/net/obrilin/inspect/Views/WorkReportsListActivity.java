/*
 * Lists work reports in tabs: the opened work orders to report work on, then the pending, on
 * review and approved reports. Each tab is a fragment with its own presenter; this activity's
 * presenter handles the menu (new blank report) and the home arrow.
 */
package net.obrilin.inspect.Views;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import net.obrilin.inspect.Presenters.Implementations.WorkReportsListPresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.IWorkReportListPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Views.Fragments.WorkReportsApprovedFragment;
import net.obrilin.inspect.Views.Fragments.WorkReportsOnReviewFragment;
import net.obrilin.inspect.Views.Fragments.WorkReportsOpenedFragment;
import net.obrilin.inspect.Views.Fragments.WorkReportsPendingFragment;

public class WorkReportsListActivity extends AppCompatActivity {

    private TabLayout tlWorkReports;
    private ViewPager vpWorkReports;
    private IWorkReportListPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_reports_list);
        // The presenter is made before initUI, so it exists before the first menu or lifecycle
        // callback reaches it.
        presenter = new WorkReportsListPresenterImpl(this);
        initUI();
    }

    private void initUI() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The title is set on the activity rather than on the ActionBar, so it is applied even
        // when getSupportActionBar returns null.
        setTitle(R.string.work_reports);

        tlWorkReports = (TabLayout) findViewById(R.id.tlWorkReports);
        vpWorkReports = (ViewPager) findViewById(R.id.vpWorkReports);
        // setupWithViewPager builds one tab per page from the adapter's count and getPageTitle,
        // and keeps the selected tab and the shown page in step.
        vpWorkReports.setAdapter(new WorkReportsPagerAdapter(getSupportFragmentManager()));
        tlWorkReports.setupWithViewPager(vpWorkReports);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_work_reports_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Every item, the home arrow included, goes to the presenter; its return value tells the
        // framework whether the item was handled.
        return presenter.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        // In each lifecycle override here, the presenter hook runs before the matching super call.
        presenter.onStart();
        super.onStart();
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

    /**
     * One tab per fragment, in the order of the titles below.
     */
    private class WorkReportsPagerAdapter extends FragmentPagerAdapter {

        /**
         * The one-argument constructor keeps the legacy BEHAVIOR_SET_USER_VISIBLE_HINT, so the
         * neighbouring pages the pager keeps are resumed along with the visible one.
         */
        WorkReportsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // getItem is only called when the fragment manager holds no fragment for that
            // position, so a fragment restored after recreation is reused rather than rebuilt.
            switch (position) {
                case 0:
                    return new WorkReportsOpenedFragment();
                case 1:
                    return new WorkReportsPendingFragment();
                case 2:
                    return new WorkReportsOnReviewFragment();
                // default covers position 3, the last of the four pages that getCount allows.
                default:
                    return new WorkReportsApprovedFragment();
            }
        }

        @Override
        public int getCount() {
            // This count matches the cases in getItem and getPageTitle; any position past 2 falls
            // to their default branch.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same positions as getItem, so tab 2 is labelled with on_revision
            // and shows WorkReportsOnReviewFragment.
            switch (position) {
                case 0:
                    return getString(R.string.work_report_tab_opened);
                case 1:
                    return getString(R.string.pending);
                case 2:
                    return getString(R.string.on_revision);
                default:
                    return getString(R.string.aproved);
            }
        }
    }
}
