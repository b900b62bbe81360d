/*
 * Drives the app like a phone from the command line. run starts the servers, restores saved
 * storage, launches the launcher activity, and then, for each step, acts, lets the app work and
 * prints the screen. Afterwards it stops the servers and saves storage back. The screens list is a
 * simple back stack shared by start, settle, foreground and show: every activity started is
 * appended, and the foreground is the newest one not finishing. settle must follow every action,
 * because services and activities the app asks for are only started there.
 */
package evnemex.taiwanrainfall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The phone's part, for the README's start command: starts the stand-in servers, launches the
 * activity that the manifest marks MAIN/LAUNCHER and prints what the screen shows. Each step of
 * -Dtaps (separated by ";") is what a user does next: a text or button label (or @id) taps that
 * view (a spinner's or list's item selects it), "hold:label" long-presses it, "hint=text" types
 * into the box with that hint or text, "push:id|title|message" has the push service deliver a
 * message and "restart" starts the app anew. Activities and services the app starts are started
 * as the phone would, and the app's storage is kept between runs in -Dphone.data.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneHost {
    /**
     * Holds each activity in start order; finished ones stay in the list and foreground skips
     * them.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Activity> screens = new ArrayList<>();
    /**
     * Storage kept between runs, defaulting to target/phone-data.
     */
    private final Path phoneData = Paths.get(System.getProperty("phone.data", "target/phone-data"));

    @Test
    public void run() throws Exception {
        // Port 80, with the feed and store sample files taken from system properties when given.
        StandInServer standIns = new StandInServer(80,
                Paths.get(System.getProperty("feed.data", "stubs/rain-sample.csv")),
                Paths.get(System.getProperty("store.data", "stubs/store-sample.csv")));
        standIns.start();
        // Restored before launch so databases and preferences from earlier runs are there when the
        // app starts.
        copy(phoneData, app.getDataDir().toPath());
        try {
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            screens.add(start(launcher));
            settle();
            show();
            // An empty -Dtaps splits into one empty step, which is skipped, as are empty steps
            // left by a doubled or trailing ";".
            for (String step : System.getProperty("taps", "").split(";")) {
                if (step.equals("restart")) {
                    // The old activities are not destroyed; clearing the list only makes the new
                    // launcher instance the foreground.
                    screens.clear();
                    screens.add(start(launcher));
                    System.out.println("\n>>> restart");
                    settle();
                    show();
                } else if (!step.isEmpty()) {
                    System.out.println("\n>>> " + step);
                    act(step);
                    show();
                }
            }
            // Lets work started by the last step finish before storage is saved.
            settle();
        } finally {
            // In finally, so the servers stop and storage is saved even when a step fails.
            standIns.stop();
            copy(app.getDataDir().toPath(), phoneData);
        }
    }

    /** The app's storage is kept between runs, as on a phone. */
    private static void copy(Path from, Path to) throws IOException {
        // On a first run there is no saved directory, so nothing is copied.
        if (!Files.isDirectory(from)) {
            return;
        }
        // Files.walk lists a directory before its contents, so each target directory exists before
        // files are copied into it; for example, from/databases/HotlineDB goes to
        // to/databases/HotlineDB.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name its component; the class is loaded from that name.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the app's work for a while, starting what it asks the phone to start. */
    private void settle() throws Exception {
        // Runs for the whole period, 3000 ms unless -Dsettle is given, even when idle, polling
        // every 50 ms so results of background threads are picked up.
        long end = System.currentTimeMillis() + Long.getLong("settle", 3000);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                // Services that the manifest does not declare are dropped, as a phone would.
                if (app.getPackageManager().resolveService(service, 0) == null) {
                    continue;
                }
                Class<?> type = Class.forName(service.getComponent().getClassName());
                // IntentServices run synchronously through handleIntent; other services get
                // onCreate and then onStartCommand with flags 0 and start id 1.
                if (IntentService.class.isAssignableFrom(type)) {
                    Robolectric.buildIntentService((Class<? extends IntentService>) type, service).create().handleIntent();
                } else {
                    Robolectric.buildService((Class<? extends Service>) type, service).create().startCommand(0, 1);
                }
            }
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                // Only activities of this package are started and stacked; anything else is
                // printed, with a chooser unwrapped to show the send it carries.
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    screens.add(start(next));
                } else {
                    Intent shown = Intent.ACTION_CHOOSER.equals(next.getAction())
                            ? (Intent) next.getParcelableExtra(Intent.EXTRA_INTENT) : next;
                    System.out.println("(opened outside the app: " + shown.getAction() + " " + shown.getData()
                            + " subject=" + shown.getStringExtra(Intent.EXTRA_SUBJECT)
                            + " text=" + shown.getStringExtra(Intent.EXTRA_TEXT) + ")");
                }
            }
            Thread.sleep(50);
        }
    }

    private Activity foreground() {
        // Stops above index 0, so the launcher screen is returned even when finishing: with [Main,
        // Editor finishing], Main is the answer.
        for (int i = screens.size() - 1; i > 0; i--) {
            if (!screens.get(i).isFinishing()) {
                return screens.get(i);
            }
        }
        return screens.get(0);
    }

    private AlertDialog dialog() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // Only a showing AlertDialog counts; any other latest dialog gives null.
        return latest instanceof AlertDialog && latest.isShowing() ? (AlertDialog) latest : null;
    }

    private void act(String step) throws Exception {
        if (step.startsWith("push:")) {
            // The split is limited to 3 parts, so a message may itself hold "|": "push:1|a|b|c"
            // gives the message "b|c".
            String[] parts = step.substring(5).split("\\|", 3);
            // Sent to the receivers the manifest declares for this action, with title and message
            // encoded as the app receives them.
            Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                    .putExtra("msgid", parts[0]).putExtra("title", encode(parts[1])).putExtra("message", encode(parts[2]));
            broadcast(app, message);
        } else {
            boolean hold = step.startsWith("hold:");
            String label = hold ? step.substring(5) : step;
            // Only an "=" after the first character makes a typing step, and then the text before
            // it is what gets looked up.
            int eq = label.indexOf('=');
            View view = find(foreground().getWindow().getDecorView(), eq > 0 ? label.substring(0, eq) : label);
            if (view == null && dialog() != null) {
                view = find(dialog().getWindow().getDecorView(), label);
            }
            if (view == null) {
                System.out.println("(nothing on the screen reads " + label + ")");
            } else if (view instanceof Spinner) {
                Spinner spinner = (Spinner) view;
                for (int i = 0; i < spinner.getCount(); i++) {
                    if (label.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                        spinner.setSelection(i);
                    }
                }
            } else if (eq > 0) {
                ((EditText) view).setText(label.substring(eq + 1));
            } else if (row(view) != null) {
                View row = row(view);
                ListView list = (ListView) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            } else {
                // Climbs to the nearest clickable ancestor; if there is none, the topmost view
                // gets the tap.
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                if (hold) {
                    view.performLongClick();
                } else {
                    view.performClick();
                }
            }
        }
        // Every step ends by letting the app work, so what it starts shows in the next print.
        settle();
    }

    /** The row of a ListView that holds the view, or null. */
    private static View row(View view) {
        // Stops at the child directly under the ListView; reaching the top without one gives null.
        while (view.getParent() instanceof View && !(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view.getParent() instanceof ListView ? view : null;
    }

    /** Delivers a broadcast to the receivers the app's manifest declares, as the phone does. */
    static void broadcast(Context context, Intent intent) throws ReflectiveOperationException {
        // Each receiver is a new instance made with its no-argument constructor, and onReceive
        // runs synchronously on the caller's thread.
        for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(context, intent);
        }
    }

    private static String encode(String text) {
        // Base64 of the platform-default bytes with no line breaks, and "+" written as "PLUS", the
        // same form as the literals in PushNoticeTest.
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP).replace("+", "PLUS");
    }

    /** The view showing the label: its text, hint or description, or a spinner's item. */
    private View find(View view, String label) {
        // Invisible or gone views and everything under them never match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            for (int i = 0; i < spinner.getCount(); i++) {
                if (label.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                    return spinner;
                }
            }
        }
        // A view matches by "@" and its id name, its text, its hint or its content description; a
        // parent's own match wins over its children, and the first child in order wins among them.
        if (label.equals("@" + idName(view)) || view instanceof TextView && (label.equals(((TextView) view).getText().toString())
                || label.equals(String.valueOf(((TextView) view).getHint())))
                || label.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String idName(View view) {
        // Ids missing from resources make getResourceEntryName throw; that case gives null
        // instead.
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException noName) {
            return null;
        }
    }

    private void show() {
        Activity screen = foreground();
        // Laid out on a 1080×1920 screen before printing, since a ListView makes its row views
        // during layout.
        screen.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.getWindow().getDecorView().layout(0, 0, 1080, 1920);
        System.out.println("=== " + screen.getClass().getSimpleName() + " ===");
        print(screen.getWindow().getDecorView(), "");
        AlertDialog dialog = dialog();
        if (dialog != null) {
            System.out.println("--- dialog ---");
            print(dialog.getWindow().getDecorView(), "");
        }
        // Every posted notification and the latest toast are printed on each show, so they repeat
        // until replaced.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            System.out.println("(notification: " + shadowOf(notification).getContentTitle() + " / "
                    + shadowOf(notification).getContentText() + ")");
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("(toast: " + toast + ")");
        }
    }

    private void print(View view, String indent) {
        // Hidden subtrees are left out of the print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String kind = view.getClass().getSimpleName();
        // Compound buttons add [on] or [off]; clickable images print their description; a spinner
        // prints only its selected item, and its children are not walked.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + kind + ": " + ((TextView) view).getText()
                    + (view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [on]" : " [off]") : ""));
        } else if (view instanceof ImageView && view.isClickable()) {
            System.out.println(indent + kind + ": [" + view.getContentDescription() + "]");
        } else if (view instanceof Spinner) {
            System.out.println(indent + kind + ": " + ((Spinner) view).getSelectedItem());
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children of adapter views get "  | " added to their indent, so list rows stand
                // out.
                print(((ViewGroup) view).getChildAt(i), indent + (view instanceof AdapterView ? "  | " : ""));
            }
        }
    }
}
