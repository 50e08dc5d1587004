/*
 * Drives the whole app under Robolectric inside a single JUnit test method, which main runs
 * through JUnitCore before exiting with 1 on failure. run grants permissions, turns on GPS, opens
 * the launch activity and then loops: each input line goes to command, which acts on the top
 * activity or the showing dialog, and settle then runs the main looper until a round changes
 * nothing. The stack of ActivityController objects is the shared state. open pushes onto it, and
 * settle removes finished controllers and resumes the one beneath. settle also records camera or
 * gallery requests for photo to answer, and replays the last gps fix to listeners registered after
 * it.
 */
package net.obrilin.inspect;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;

import net.obrilin.inspect.Services.InspectService;
import net.obrilin.inspect.Services.PushNotificationService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Deque;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host (not a test: surefire leaves it alone). It runs the app in Robolectric
 * from the manifest's launcher activity, against the stand-in server, follows the activities the
 * app starts (as their intent flags and noHistory ask) and takes a person's line commands from
 * -Dapp.script="cmd; cmd" or from stdin (the README lists them): what a finger, the device (GPS
 * fix, camera, gallery) and the push service give.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    /**
     * push and peek use the head, so the head is the visible activity and iteration runs from the
     * top of the stack down.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Application app;
    /** The last camera or gallery request, and the activity that made it. */
    private ShadowActivity.IntentForResult asked;
    private ActivityController<? extends Activity> asker;
    /**
     * The number of toasts settle has already reported, so only a newer one gets printed.
     */
    private int toasts;
    /** The device's location service, its current fix, and the listeners that have had it. */
    private ShadowLocationManager locations;
    private Location fix;
    /**
     * This is an identity set, so listeners are compared by reference and each registered instance
     * gets the fix once.
     */
    private final Set<LocationListener> fixed = Collections.newSetFromMap(new IdentityHashMap<>());

    public static void main(String[] args) {
        // JUnitCore drives the Robolectric runner, so run gets an Android environment; main only
        // prints failure traces and sets the exit code.
        Result result = new JUnitCore().run(AppHost.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        TestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
        // A person accepts the permission prompts.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // Granting every requested permission up front lets the app's permission checks pass
        // without a prompt.
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // The device's GPS is on.
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TestSupport.bindService(InspectService.class);
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Settling before reading any command lets the launch screen start whatever it forwards
        // to, and prints the resulting top screen.
        settle();

        String script = System.getProperty("app.script", "");
        BufferedReader in = new BufferedReader(script.isEmpty() ? new InputStreamReader(System.in)
                : new StringReader(script.replace(';', '\n')));
        System.out.println("Commands: views, type ID TEXT, click ID [N], item ID N [long], select ID N, date Y M D, menu ID|up,"
                + " tap LAT LON, drag LAT LON, window, gps LAT LON, photo, push KEY=VALUE,..., notification, shot [NAME], back, quit");
        String line;
        // Reading stops once the stack is empty, at the end of input, or when command returns
        // false for quit.
        while (!stack.isEmpty() && (line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+");
            // A blank line splits into one empty word and is skipped without settling.
            if (words[0].isEmpty())
                continue;
            System.out.println("> " + line.trim());
            try {
                if (!command(words, line.trim()))
                    break;
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            settle();
        }
    }

    /** Carries out one command; false to stop. */
    private boolean command(String[] words, String line) throws Exception {
        Activity activity = stack.peek().get();
        switch (words[0]) {
            case "views":
                print(root(), "");
                // The options menu's items, the overflow's too
                Menu options = shadowOf(activity).getOptionsMenu();
                // getOptionsMenu is null before the menu has been created, hence the null check.
                for (int i = 0; options != null && i < options.size(); i++) {
                    if (options.getItem(i).isVisible())
                        System.out.println("menu #" + app.getResources().getResourceEntryName(options.getItem(i).getItemId()) + " \"" + options.getItem(i).getTitle() + "\"");
                }
                break;
            case "type":
                // A split into at most three parts keeps the spaces of the typed text, so "type
                // etName John Smith" sets "John Smith"; with no text the field is cleared.
                String[] typed = line.split("\\s+", 3);
                ((EditText) find(words[1], 0)).setText(typed.length > 2 ? typed[2] : "");
                break;
            case "click":
                View clicked = find(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0);
                // A FloatingActionMenu is opened or closed with animation rather than given a
                // click.
                if (clicked instanceof FloatingActionMenu)
                    ((FloatingActionMenu) clicked).toggle(true);
                else if (!clicked.isClickable())
                    TestSupport.touch(clicked, false); // the finger's tap goes to what holds the view
                else
                    clicked.performClick();
                break;
            case "item":
                View list = find(words[1], 0);
                int row = Integer.parseInt(words[2]);
                View rowView;
                if (list instanceof TabLayout) {
                    // For a TabLayout, N is the tab index, and touching its view selects the tab.
                    rowView = ((TabLayout) list).getTabAt(row).view;
                } else if (list instanceof RecyclerView) {
                    ((RecyclerView) list).scrollToPosition(row);
                    // The list is scrolled and a frame laid out first, because
                    // findViewHolderForAdapterPosition returns null for a row with no bound view.
                    TestSupport.frame();
                    rowView = ((RecyclerView) list).findViewHolderForAdapterPosition(row).itemView;
                } else {
                    ((AdapterView<?>) list).setSelection(row);
                    TestSupport.frame();
                    // AdapterView children are indexed from the first visible row, so row 12 with
                    // first visible row 10 is child 2.
                    rowView = ((AdapterView<?>) list).getChildAt(row - ((AdapterView<?>) list).getFirstVisiblePosition());
                }
                TestSupport.touch(rowView, words.length > 3 && words[3].equals("long"));
                break;
            case "select":
                ((Spinner) find(words[1], 0)).setSelection(Integer.parseInt(words[2]));
                break;
            // DatePickerDialog months start at 0, so the command's month 3 becomes index 2.
            case "date":
                ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(Integer.parseInt(words[1]),
                        Integer.parseInt(words[2]) - 1, Integer.parseInt(words[3]));
                break;
            case "menu":
                // "up" and "home" both mean the toolbar's up arrow; any other word is resolved as
                // an id name through id.
                shadowOf(activity).clickMenuItem(words[1].equals("up") || words[1].equals("home") ? android.R.id.home : id(words[1]));
                break;
            case "tap":
                TestSupport.tap((MapView) find("mapView", 0), new LatLng(Double.parseDouble(words[1]), Double.parseDouble(words[2])));
                break;
            case "drag":
                MapView map = (MapView) find("mapView", 0);
                // The gesture presses at the screen point of the given coordinates and lifts at
                // the map's centre, which drags that spot to the middle of the view.
                PointF from = TestSupport.map(map).getProjection().toScreenLocation(new LatLng(Double.parseDouble(words[1]), Double.parseDouble(words[2])));
                long now = SystemClock.uptimeMillis();
                map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
                map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, map.getWidth() / 2f, map.getHeight() / 2f, 0));
                map.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));
                break;
            case "window":
                // The open info window is the text view over the map.
                MapView over = (MapView) find("mapView", 0);
                // Children are searched from the last one, so the top-most text view is clicked;
                // if none is shown, nothing happens.
                for (int i = over.getChildCount() - 1; i >= 0; i--) {
                    if (over.getChildAt(i) instanceof TextView) {
                        over.getChildAt(i).performClick();
                        break;
                    }
                }
                break;
            case "gps":
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(words[1]));
                fix.setLongitude(Double.parseDouble(words[2]));
                // Provider, accuracy and both timestamps are set so the fix counts as a complete
                // Location.
                fix.setAccuracy(5);
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                locations.simulateLocation(fix);
                this.fix = fix;
                // Listeners registered now received this fix from simulateLocation, and settle
                // will not send it to them again.
                fixed.addAll(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER));
                break;
            case "photo":
                photo();
                break;
            case "push":
                Bundle message = new Bundle();
                message.putString("from", "push");
                // "push type=order, id=7" gives the trimmed keys type and id with the values order
                // and 7; a pair without "=" gets an empty value.
                for (String pair : line.split("\\s+", 2)[1].split(",")) {
                    String[] keyValue = pair.split("=", 2);
                    message.putString(keyValue[0].trim(), keyValue.length > 1 ? keyValue[1] : "");
                }
                // setupService creates the service through its onCreate before the message is
                // handed to it.
                Robolectric.setupService(PushNotificationService.class).onMessageReceived(new RemoteMessage(message));
                break;
            case "notification":
                List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
                // Sending the newest notification's content intent records a started activity,
                // which the next settle opens.
                posted.get(posted.size() - 1).contentIntent.send();
                break;
            case "shot":
                View view = root();
                // Both sides are at least 1, because createBitmap rejects a zero size such as that
                // of a view not yet laid out.
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                // The file goes under target relative to the working directory, and a shot with
                // the same name is overwritten.
                File file = new File("target", (words.length > 1 ? words[1] : "shot") + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("saved " + file);
                break;
            case "back":
                // A showing dialog is dismissed before back reaches the activity, as the device's
                // back key would do.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                else
                    activity.onBackPressed();
                break;
            case "quit":
                return false;
            default:
                System.out.println("unknown command");
        }
        return true;
    }

    /** Answers the last camera or gallery request with a small picture, as the device would. */
    private void photo() throws Exception {
        // There is nothing to answer if no request is pending or the activity that asked is
        // finishing.
        if (asked == null || asker.get().isFinishing()) {
            System.out.println("(no screen waits for a picture)");
            return;
        }
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The camera writes into the output it is handed; the gallery answers with a new MediaStore
        // entry holding the picture.
        Intent answer = null;
        // For the camera, the picture goes to the EXTRA_OUTPUT URI and the result intent stays
        // null; any other action is answered like a gallery pick.
        Uri target = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.intent.getAction())) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "gallery_" + SystemClock.uptimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            target = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            answer = new Intent().setData(target);
        }
        try (OutputStream out = app.getContentResolver().openOutputStream(target)) {
            out.write(jpeg.toByteArray());
        }
        // receiveResult delivers onActivityResult to the asking activity for the recorded request.
        shadowOf(asker.get()).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        // The request is cleared, so a second photo command does not answer the same request
        // again.
        asked = null;
    }

    /**
     * Runs the app until it rests (time passing, so animations and delayed posts run), opening the
     * activities it started and closing finished ones.
     */
    private void settle() throws Exception {
        // Each round may open, finish, resume or feed activities, and rounds repeat until one of
        // them changes nothing.
        boolean changed = true;
        while (changed) {
            TestSupport.idle();
            TestSupport.frame();
            // Idling the main looper over one second of virtual time runs posts delayed by up to
            // that long.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // A drawn frame moves what scrolls as it draws (a pager going to the tab picked).
            if (!stack.isEmpty())
                root().draw(new Canvas(Bitmap.createBitmap(Math.max(1, root().getWidth()), Math.max(1, root().getHeight()), Bitmap.Config.ARGB_8888)));
            TestSupport.idle();
            changed = false;
            ShadowActivity.IntentForResult request;
            // Only a request with a non-negative code for an outside action, other than the
            // permission prompt already granted in run, is kept as waiting for a picture.
            if (!stack.isEmpty() && (request = shadowOf(stack.peek().get()).getNextStartedActivityForResult()) != null
                    && request.requestCode >= 0 && request.intent.getComponent() == null && !request.intent.getAction().endsWith("REQUEST_PERMISSIONS")) {
                asked = request;
                asker = stack.peek();
                System.out.println("(asks the device: " + request.intent.getAction() + "; answer with photo)");
            }
            // Robolectric hands the started activities newest first.
            List<Intent> started = new ArrayList<>();
            Intent next;
            // Inserting each intent at index 0 restores the start order, so the oldest is opened
            // first and the newest ends on top.
            while ((next = shadowOf(app).getNextStartedActivity()) != null)
                started.add(0, next);
            // Intents that name a component are app activities and get opened; an outside intent
            // that matches the noted picture request is not reported again.
            for (Intent intent : started) {
                if (intent.getComponent() != null) {
                    open(intent);
                    changed = true;
                } else if (!intent.getAction().endsWith("REQUEST_PERMISSIONS")) {
                    if (asked == null || !intent.filterEquals(asked.intent))
                        System.out.println("(opens outside the app: " + intent.getAction() + " " + intent.getData() + ")");
                    // The outside activity covers the app's, which ends if it keeps no history.
                    if (!stack.isEmpty() && noHistory(stack.peek().get())) {
                        // Finishing the covered activity here is how noHistory takes effect when
                        // the app hands off to an outside activity.
                        stack.peek().get().finish();
                        changed = true;
                    }
                }
            }
            // The device keeps sending its fix: a listener registered since gets it.
            if (fix != null) {
                for (LocationListener listener : locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER)) {
                    // add returns false for a listener that already had the fix, so each listener
                    // gets it once, with fresh timestamps.
                    if (fixed.add(listener)) {
                        Location again = new Location(fix);
                        again.setTime(System.currentTimeMillis());
                        again.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                        listener.onLocationChanged(again);
                        changed = true;
                    }
                }
            }
            // Finished activities leave the stack; the one then on top comes back.
            ActivityController<? extends Activity> top = stack.peek();
            for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
                if (controller.get().isFinishing()) {
                    // Only the top controller was resumed, so it is paused and stopped before
                    // destroy; the others were already stopped by open when they were covered.
                    stack.remove(controller);
                    (controller == top ? controller.pause().stop() : controller).destroy();
                    changed = true;
                }
            }
            // The newly exposed activity is restarted and resumed only when the previous top was
            // the one that finished.
            if (top != null && top.get().isFinishing() && !stack.isEmpty())
                stack.peek().restart().resume();
        }
        // Only the latest toast text is printed, even if several were shown since the last check.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("(toast: " + ShadowToast.getTextOfLatestToast() + ")");
        }
        if (stack.isEmpty())
            System.out.println("(the app has closed)");
        else
            System.out.println("[" + stack.peek().get().getClass().getSimpleName() + "] " + stack.peek().get().getTitle());
    }

    /** Opens an activity over the stack, clearing the task or the activities over its class when the flags ask. */
    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        int flags = intent.getFlags();
        // Both NEW_TASK and CLEAR_TASK must be set; CLEAR_TASK alone leaves the stack as it is.
        boolean clearTask = (flags & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK))
                == (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        boolean clearTop = false;
        // clearTop holds only when the intent has CLEAR_TOP and an activity of the target class is
        // already on the stack.
        for (ActivityController<? extends Activity> controller : stack)
            clearTop |= (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && controller.get().getClass() == type;
        // Iteration runs from the top and finishes each activity until it reaches the first one of
        // the target class, which is finished too, so a fresh instance is pushed instead of
        // reusing it.
        for (ActivityController<? extends Activity> controller : stack) {
            if (clearTask || clearTop)
                controller.get().finish();
            if (controller.get().getClass() == type)
                clearTop = false;
        }
        if (!stack.isEmpty()) {
            Activity covered = stack.peek().get();
            // The covered top is paused and stopped even if it was just finished; settle later
            // removes finished controllers and destroys them.
            stack.peek().pause().stop();
            // An activity without history ends when another one covers it.
            if (noHistory(covered))
                covered.finish();
        }
        // setup runs create, start, postCreate, resume and visible, so the new activity is on
        // screen straight away.
        stack.push(Robolectric.buildActivity(type, intent).setup());
    }

    /** Whether the activity ends once another one covers it. */
    private boolean noHistory(Activity activity) throws Exception {
        ActivityInfo info = app.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
        // Either the intent's NO_HISTORY flag or the manifest's noHistory attribute is enough.
        return (activity.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0 || (info.flags & ActivityInfo.FLAG_NO_HISTORY) != 0;
    }

    /** The showing dialog's window, else the current activity's. */
    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            return dialog.getWindow().getDecorView();
        return stack.peek().get().getWindow().getDecorView();
    }

    private int id(String name) {
        Resources res = app.getResources();
        int id = res.getIdentifier(name, "id", app.getPackageName());
        // Names the app does not define fall back to the platform's ids.
        return id != 0 ? id : res.getIdentifier(name, "id", "android");
    }

    /** The Nth visible view with that id name; a number names an id that the code sets. */
    private View find(String name, int n) {
        // ID:N names the Nth view with that id wherever a command takes an id.
        if (name.matches(".+:\\d+")) {
            // A suffix such as "rvItems:2" picks the third match and overrides the N passed in.
            n = Integer.parseInt(name.substring(name.lastIndexOf(':') + 1));
            name = name.substring(0, name.lastIndexOf(':'));
        }
        List<View> found = new ArrayList<>();
        collect(root(), name, found);
        // Matches are counted depth-first with each parent before its children, which is the same
        // order that views prints.
        if (found.size() <= n)
            throw new IllegalArgumentException("no view " + name + (n > 0 ? " " + n : ""));
        return found.get(n);
    }

    private void collect(View view, String name, List<View> found) {
        // A hidden view, or a pager page that is off screen, is skipped together with all its
        // children.
        if (!shown(view))
            return;
        // A view without an id goes by its class, as views shows it.
        if (name(view).equals(name) || name(view).isEmpty() && view.getClass().getSimpleName().equals(name))
            found.add(view);
        // The search keeps going into a matched view's children, so nested views with the same
        // name are counted as well.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), name, found);
        }
    }

    /** The view's id name (the app's or Android's), its number when the code sets it, else "". */
    private String name(View view) {
        // Resource ids carry a package byte at the top, while ids from View.generateViewId have a
        // zero top byte, so those are shown as their number.
        if (view.getId() != View.NO_ID && view.getId() >>> 24 == 0)
            return String.valueOf(view.getId());
        try {
            return view.getId() == View.NO_ID ? "" : app.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            // An id with no resource entry gives an empty name, so the view is matched and printed
            // by its class.
            return "";
        }
    }

    /** Visible, and not a pager's page beside the shown one. */
    private static boolean shown(View view) {
        // A pager's page counts as shown only when its left edge equals the pager's scroll offset.
        return view.getVisibility() == View.VISIBLE && !(view.getParent() instanceof ViewPager
                && view.getLeft() != ((ViewPager) view.getParent()).getScrollX());
    }

    /** Lists the visible views that have an id or a text. */
    private void print(View view, String indent) {
        if (!shown(view))
            return;
        String name = name(view);
        String text = "";
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty EditText shows its hint in parentheses, while other text views print their
            // text even when it is empty.
            text = tv.getText().length() > 0 || !(view instanceof EditText) ? tv.getText().toString() : "(" + tv.getHint() + ")";
            if (view instanceof Checkable)
                text += ((Checkable) view).isChecked() ? " [x]" : " [ ]";
        } else if (view instanceof Spinner && ((Spinner) view).getSelectedItem() != null) {
            text = "{" + ((Spinner) view).getSelectedItem() + "}";
        }
        // A view with neither a name nor text is not printed, and its children keep the parent's
        // indent instead of going one level deeper.
        boolean shown = !name.isEmpty() || !text.isEmpty();
        if (shown)
            System.out.println(indent + view.getClass().getSimpleName() + (name.isEmpty() ? "" : " #" + name) + (text.isEmpty() ? "" : " \"" + text + "\""));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                print(group.getChildAt(i), shown ? indent + "  " : indent);
        }
    }
}
