package net.obrilin.inspect;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import net.obrilin.inspect.Presenters.Implementations.Async.GetContentWS;
import net.obrilin.inspect.Presenters.Interfaces.IMainMapPresenter;
import net.obrilin.inspect.Utils.Constants;
import net.obrilin.inspect.Utils.DatabaseSingleton;
import net.obrilin.inspect.stubserver.Server;
import net.obrilin.inspect.stubserver.Store;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test harness: the stand-in backend (stubs/server), the preferences a login leaves, the
 * main looper and the app's AsyncTasks, and InspectService bound as Android would bind it.
 */
public final class TestSupport {

    private static final long TIMEOUT_MS = 30000;
    private static final AtomicInteger running = new AtomicInteger();
    // AsyncTasks run one at a time, as AsyncTask.execute() runs them, on a thread of their own.
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "test-asynctask");
            t.setDaemon(true);
            return t;
        }
    });
    private static final Executor tasks = new Executor() {
        @Override
        public void execute(final Runnable task) {
            running.incrementAndGet();
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } finally {
                        running.decrementAndGet();
                    }
                }
            });
        }
    };
    private static Service boundService;

    private TestSupport() {
    }

    /**
     * Call first in every test's @Before, before any app class runs: starts the stand-in server
     * (one per JVM, on one port: Constants reads inspect.baseUrl once per Robolectric sandbox),
     * points the app at it, reloads its seed, counts the app's AsyncTasks (for idle()) and drops
     * the data sources DatabaseSingleton kept from an earlier test's database.
     */
    public static Store setUp() {
        System.setProperty("inspect.baseUrl", Server.start());
        Server.reset();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        // The app keeps its data sources (DatabaseSingleton) and SQLite helpers (Helper*.mInstance)
        // in statics, which would still point at the last test's database.
        try {
            dropStatics(DatabaseSingleton.class);
            File helpers = new File(TestSupport.class.getResource("/net/obrilin/inspect/Model/Helpers").toURI());
            for (String file : helpers.list()) {
                if (file.endsWith(".class") && !file.contains("$"))
                    dropStatics(Class.forName("net.obrilin.inspect.Model.Helpers." + file.replace(".class", ""),
                            true, TestSupport.class.getClassLoader()));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Constants.uploadingInspections = false;
        return Server.store();
    }

    private static void dropStatics(Class<?> owner) throws IllegalAccessException {
        for (Field field : owner.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                field.setAccessible(true);
                if (field.get(null) instanceof SQLiteOpenHelper)
                    ((SQLiteOpenHelper) field.get(null)).close();
                field.set(null, null);
            }
        }
    }

    /** The stand-in server's data, for assertions. */
    public static Store server() {
        return Server.store();
    }

    /**
     * Puts into the default SharedPreferences what a login of this seed user leaves (LoginWS) plus
     * the worker id that the content download stores (GetContentWS).
     */
    public static void login(String username) {
        JsonObject user = Server.store().user(username);
        JsonObject role = user.getAsJsonObject("role");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("sp_webapi_token", Store.text(user, "api_token"))
                .putString("sp_client_code", Store.text(user, "client_code"))
                .putLong("sp_technician_id", Store.number(user, "id"))
                .putString("sp_technician_name", Store.text(user, "name"))
                .putString("sp_technician_first_surname", Store.text(user, "first_surname"))
                .putString("sp_technician_email", Store.text(user, "email"))
                .putLong("sp_role_id", Store.number(role, "id"))
                .putString("sp_role_name", Store.text(role, "name"))
                .putString("sp_role_code", Store.text(role, "code"))
                .putLong("sp_worker_id", Store.number(user, "worker_id"))
                .commit();
    }

    /**
     * Runs the main looper until no AsyncTask is running and nothing is left to run (results
     * posted by a finished task included); fails after 30 s.
     */
    public static void idle() {
        waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
    }

    /** Runs the main looper until the condition holds; fails after 30 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("still waiting after " + TIMEOUT_MS + " ms (" + running.get() + " AsyncTasks running)");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Creates the app's service (e.g. InspectService) and hands its onBind binder to every
     * bindService for it, which Robolectric otherwise leaves unanswered. The service bound by an
     * earlier test leaves the EventBus.
     */
    public static <T extends Service> T bindService(Class<T> serviceClass) {
        if (boundService != null && EventBus.getDefault().isRegistered(boundService))
            EventBus.getDefault().unregister(boundService);
        Application app = RuntimeEnvironment.getApplication();
        T service = Robolectric.setupService(serviceClass);
        boundService = service;
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceClass),
                service.onBind(new Intent(app, serviceClass)));
        return service;
    }

    /** The MapboxMap that the map stand-in hands to getMapAsync, once the view is laid out. */
    public static MapboxMap map(MapView mapView) {
        final MapboxMap[] map = new MapboxMap[1];
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                map[0] = mapboxMap;
            }
        });
        idle();
        return map[0];
    }

    /** Taps the map view where the point is drawn, as a finger would. */
    public static void tap(MapView mapView, LatLng point) {
        PointF at = map(mapView).getProjection().toScreenLocation(point);
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        idle();
    }

    /** Lets the next frame lay out what has just been shown. */
    public static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * A finger on the middle of the view, scrolled into sight and hit-tested from its window: the
     * topmost shown view there takes it; held when long.
     */
    public static void touch(View view, boolean hold) {
        frame();
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        frame();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        if (hold)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 500));
        window.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The content download (GetContentWS) that the main map runs after a login. */
    public static void download() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new GetContentWS(true, activity, new IMainMapPresenter() {
            @Override
            public void updateData() {
            }

            @Override
            public void checkFabPermissions() {
            }

            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                return false;
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        idle();
    }
}
