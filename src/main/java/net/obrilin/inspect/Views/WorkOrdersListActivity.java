package net.obrilin.inspect.Views;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import net.obrilin.inspect.Presenters.Implementations.WorkOrdersListPresenterImpl;
import net.obrilin.inspect.Presenters.Interfaces.IWorkOrdersListPresenter;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.Views.Fragments.Interfaces.IWorkOrdersFragment;
import net.obrilin.inspect.Views.Fragments.WorkOrdersClosedFragment;
import net.obrilin.inspect.Views.Fragments.WorkOrdersOpenedFragment;

/**
 * Work orders list with an Opened and a Closed tab. Only the visible tab is resumed, and each tab
 * loads its orders when resumed, so switching tabs or coming back to this screen reloads them with
 * the current worker filter.
 */
public class WorkOrdersListActivity extends AppCompatActivity {

    private IWorkOrdersListPresenter presenter;
    private ViewPager vpWorkOrders;
    /**
     * The tab fragments by position (0 opened, 1 closed), as the pager hands them out.
     */
    private Fragment[] fragments = new Fragment[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_orders_list);
        // The presenter exists before the tabs, since their presenters read getAssignedWorkerIds.
        presenter = new WorkOrdersListPresenterImpl(this);
        initUI();
        presenter.loadWorkers();
    }

    private void initUI() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.work_orders);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        vpWorkOrders = (ViewPager) findViewById(R.id.vpWorkOrders);
        vpWorkOrders.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new WorkOrdersOpenedFragment();
                }
                return new WorkOrdersClosedFragment();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Also called for fragments the manager restored, so the array always holds the
                // live ones.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                fragments[position] = fragment;
                return fragment;
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.opened : R.string.closed);
            }
        });

        TabLayout tlWorkOrders = (TabLayout) findViewById(R.id.tlWorkOrders);
        tlWorkOrders.setupWithViewPager(vpWorkOrders);
    }

    /**
     * The fragment of the visible tab, or null before the pager has made it.
     */
    public IWorkOrdersFragment getFragment() {
        return (IWorkOrdersFragment) fragments[vpWorkOrders.getCurrentItem()];
    }

    public List<Long> getAssignedWorkerIds() {
        return presenter.getAssignedWorkerIds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_work_orders_list, menu);
        // Only managers and responsibles can create work orders.
        menu.findItem(R.id.menu_work_orders_list_new_order)
                .setVisible(DatabaseSingleton.getUserRolesDataSource(this).canCreateWorkOrders());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return presenter.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        presenter.onStart();
        super.onStart();
    }

    @Override
    protected void onResume() {
        presenter.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        presenter.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        presenter.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }
}
