package net.obrilin.inspect;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import net.obrilin.inspect.Services.InspectService;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host (not a test: surefire leaves it alone). It runs the app in Robolectric
 * from the manifest's launcher activity, against the stand-in server, follows the activities the
 * app starts and takes a person's line commands from -Dapp.script="cmd; cmd" or from stdin:
 * views, type ID TEXT, click ID (a dialog's buttons too), menu ID, shot [NAME], back, quit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Application app;

    public static void main(String[] args) {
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
        shadowOf(app).grantPermissions(info.requestedPermissions);
        TestSupport.bindService(InspectService.class);
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();

        String script = System.getProperty("app.script", "");
        BufferedReader in = new BufferedReader(script.isEmpty() ? new InputStreamReader(System.in)
                : new StringReader(script.replace(';', '\n')));
        System.out.println("Commands: views, type ID TEXT, click ID, menu ID, shot [NAME], back, quit");
        String line;
        while (!stack.isEmpty() && (line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+", 3);
            if (words[0].isEmpty())
                continue;
            System.out.println("> " + line.trim());
            try {
                if (!command(words))
                    break;
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            settle();
        }
    }

    /** Carries out one command; false to stop. */
    private boolean command(String[] words) throws Exception {
        Activity activity = stack.peek().get();
        switch (words[0]) {
            case "views":
                print(root(), "");
                break;
            case "type":
                ((EditText) find(words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "click":
                find(words[1]).performClick();
                break;
            case "menu":
                shadowOf(activity).clickMenuItem(id(words[1]));
                break;
            case "shot":
                View view = root();
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                File file = new File("target", (words.length > 1 ? words[1] : "shot") + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("saved " + file);
                break;
            case "back":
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

    /** Runs the app until it rests, opening the activities it started and closing finished ones. */
    private void settle() throws Exception {
        TestSupport.idle();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                System.out.println("(opens outside the app: " + next.getAction() + " " + next.getData() + ")");
                continue;
            }
            if (!stack.isEmpty() && !stack.peek().get().isFinishing())
                stack.peek().pause().stop();
            open(next);
            TestSupport.idle();
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            stack.pop().pause().stop().destroy();
            if (!stack.isEmpty())
                stack.peek().restart().resume();
            TestSupport.idle();
        }
        if (stack.isEmpty())
            System.out.println("(the app has closed)");
        else
            System.out.println("[" + stack.peek().get().getClass().getSimpleName() + "] " + stack.peek().get().getTitle());
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.push(Robolectric.buildActivity(type, intent).setup());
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
        return id != 0 ? id : res.getIdentifier(name, "id", "android");
    }

    private View find(String name) {
        View view = root().findViewById(id(name));
        if (view == null)
            throw new IllegalArgumentException("no view " + name);
        return view;
    }

    /** Lists the visible views that have an id or a text. */
    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        String name = "";
        if (view.getId() != View.NO_ID) {
            try {
                name = app.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                name = "";
            }
        }
        String text = "";
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            text = tv.getText().length() > 0 || !(view instanceof EditText) ? tv.getText().toString() : "(" + tv.getHint() + ")";
            if (view instanceof CompoundButton)
                text += ((CompoundButton) view).isChecked() ? " [x]" : " [ ]";
        } else if (view instanceof Spinner && ((Spinner) view).getSelectedItem() != null) {
            text = "{" + ((Spinner) view).getSelectedItem() + "}";
        }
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
