// Stand-in for the phone: its screen and finger, and the Android system's host of activities and services.
// It runs the app in Robolectric: starts the REST server stand-in on a loopback port, points the app's base URL
// setting (System property melmenix.base_url) at it, launches the app's launcher activity and then reads commands
// from standard input, one a line, printing the screen after each:
//   tap ID | tap ID N (item N of a list, spinner, radio group or pager) | type ID TEXT | swipe ID | back
//   wait MS | push TITLE MESSAGE (a "quoted title" may hold spaces) | shot FILE (PNG) | quit    (# starts a comment)
//   launch (starts the app's launcher activity again, as the phone's icon does)
// ID is a view's id name; ID:K is the K-th shown view with that id in its window, as the screen prints it.
// It plays the host's part that Robolectric leaves undone, and no more: it starts the activities and services that
// the app starts (an IntentService works on its own thread), delivers activity results, calls FirebaseIDService's
// onTokenRefresh once at the first start and hands push messages to MyFirebaseMessagingService.
package com.melmenix.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.melmenix.server.MelmenixServer;
import com.melmenix.services.FirebaseIDService;
import com.melmenix.services.MyFirebaseMessagingService;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Device {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Device.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    // An activity on the back stack, with the intent that started it and whom its result goes to.
    private static class Screen {
        ActivityController<? extends Activity> controller;
        Intent intent;
        int requestCode;
        Activity caller;
    }

    // A command that the device cannot carry out (an app failure ends the run instead).
    private static class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
        }
    }

    private static final Pattern COMMAND = Pattern.compile("(\\S+)(?:\\s+(\"[^\"]*\"|\\S+))?(?:\\s+(.*))?");
    private final List<Screen> stack = new ArrayList<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private Application app;
    private int startId;
    private int toasts;
    private Notification notification;
    private String snackbar = "-";
    private boolean snackbarShown;
    private String outside;

    @Test
    public void run() throws Exception {
        MelmenixServer server = MelmenixServer.start(0);
        System.setProperty("melmenix.base_url", "http://127.0.0.1:" + server.port() + "/");
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(FirebaseIDService.class).create().get().onTokenRefresh();
        command("launch", null, null);
        settle();
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            Matcher m = COMMAND.matcher(line.trim());
            if (line.trim().isEmpty() || line.trim().startsWith("#") || !m.matches()) {
                continue;
            }
            System.out.println("> " + line.trim());
            String id = m.group(2) == null ? null : m.group(2).replaceAll("^\"|\"$", "");
            try {
                command(m.group(1), id, m.group(3));
            } catch (Refusal | NumberFormatException e) {
                System.out.println("refused: " + e.getMessage());
            }
            settle();
            print();
        }
        server.stop();
    }

    private void command(String command, String id, String rest) throws Exception {
        if (id == null && !command.equals("back") && !command.equals("launch")) {
            throw new Refusal(command + " what?");
        }
        switch (command) {
            case "tap":
                if (rest != null) {
                    tapItem(find(id), Integer.parseInt(rest));
                } else {
                    tap(find(id));
                }
                break;
            case "type":
                View field = find(id);
                if (!(field instanceof EditText)) {
                    throw new Refusal(id + " is no text field");
                }
                field.requestFocus();
                ((EditText) field).setText(rest == null ? "" : rest);
                break;
            case "swipe":
                swipe(find(id));
                break;
            case "back":
                List<Dialog> dialogs = dialogs();
                if (!dialogs.isEmpty()) {
                    dialogs.get(dialogs.size() - 1).onBackPressed();
                } else if (top() != null) {
                    top().onBackPressed();
                }
                break;
            case "launch":
                launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
                break;
            case "wait":
                for (long t = 0; t < Long.parseLong(id); t += 50) {
                    Thread.sleep(50);
                    looper().idleFor(Duration.ofMillis(50));
                    host();
                }
                break;
            case "push":
                Map<String, String> data = new HashMap<>();
                data.put("title", id);
                data.put("notification_message", rest == null ? "" : rest);
                Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
                break;
            case "shot":
                shot(id);
                break;
            default:
                throw new Refusal("unknown command " + command);
        }
    }

    // ---- the finger ----

    // A tap on a text with a link (a ClickableSpan) lands on the link.
    private void tap(View view) {
        // This always fires the first link in the text, wherever it sits. On a phone, the link
        // that fires is the one under the finger.
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) view).getText();
            ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
            if (links.length > 0) {
                links[0].onClick(view);
                return;
            }
        }
        view.performClick();
    }

    private void tapItem(View view, int n) {
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).scrollToPosition(n);
            looper().idleFor(Duration.ofMillis(50));
            RecyclerView.ViewHolder holder = ((RecyclerView) view).findViewHolderForAdapterPosition(n);
            if (holder == null) {
                throw new Refusal("no item " + n);
            }
            holder.itemView.performClick();
        } else if (view instanceof AbsSpinner) {
            ((AbsSpinner) view).setSelection(n);
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            View item = list.getChildAt(n - list.getFirstVisiblePosition());
            list.performItemClick(item != null ? item : list.getAdapter().getView(n, null, list), n, list.getItemIdAtPosition(n));
        } else if (view instanceof RadioGroup) {
            ((RadioGroup) view).check(((RadioGroup) view).getChildAt(n).getId());
        } else if (view instanceof ViewPager) {
            ((ViewPager) view).setCurrentItem(n, false);
        } else {
            throw new Refusal("no list there");
        }
    }

    // Drags the view to the end of its track (its parent) in small moves, as a finger does, and lets go.
    private void swipe(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        float length = ((View) view.getParent()).getWidth() - view.getWidth() - view.getX();
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 20; i++) {
            touch(view, down, MotionEvent.ACTION_MOVE, x + length * i / 20, y);
            looper().idleFor(Duration.ofMillis(20));
        }
        touch(view, down, MotionEvent.ACTION_UP, x + length, y);
    }

    private static void touch(View view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    // The shown view with that id name (the app's ids, then android's), in the newest dialog first.
    private View find(String name) {
        String[] parts = name.split(":");
        List<View> windows = new ArrayList<>();
        for (Dialog dialog : dialogs()) {
            windows.add(0, dialog.getWindow().getDecorView());
        }
        if (top() != null) {
            windows.add(top().getWindow().getDecorView());
        }
        for (View window : windows) {
            List<View> found = new ArrayList<>();
            collect(window, parts[0], found);
            if (found.size() > (parts.length > 1 ? Integer.parseInt(parts[1]) : 0)) {
                return found.get(parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
            }
        }
        throw new Refusal("no " + name + " on the screen");
    }

    private void collect(View view, String name, List<View> found) {
        if (shown(view)) {
            if (name.equals(name(view))) {
                found.add(view);
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), name, found);
            }
        }
    }

    // Visible and not beside the screen (as the other pages of a pager are).
    private static boolean shown(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        int width = view.getRootView().getWidth();
        return view.getVisibility() == View.VISIBLE && (width == 0 || (at[0] < width && at[0] + view.getWidth() > 0));
    }

    // The view's id name (android's ids too), or null.
    private String name(View view) {
        if (view.getId() == View.NO_ID || (view.getId() >>> 24) == 0) {
            return null;
        }
        try {
            return app.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- the host ----

    private static ShadowLooper looper() {
        return shadowOf(Looper.getMainLooper());
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    // Runs the main looper and the host's part until the app rests and no request is in flight.
    private void settle() throws Exception {
        for (int i = 0, quiet = 0; i < 300 && quiet < 3; i++) {
            boolean busy = host() | !looper().isIdle() | inFlight();
            looper().idleFor(Duration.ofMillis(16));
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(busy ? 20 : 5);
        }
    }

    // OkHttp names the thread that runs a call after the call's URL.
    private static boolean inFlight() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("OkHttp http")) {
                return true;
            }
        }
        return false;
    }

    // Starts the activities and services that the app asked for, and closes the activities that finished.
    private boolean host() throws Exception {
        boolean changed = false;
        ShadowApplication shadow = shadowOf(app);
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        for (ShadowActivity.IntentForResult next; (next = shadow.getNextStartedActivityForResult()) != null; ) {
            shadow.getNextStartedActivity();
            started.add(0, next);
        }
        for (ShadowActivity.IntentForResult start : started) {
            launch(start.intent, start.requestCode);
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i < stack.size() && stack.get(i).controller.get().isFinishing()) {
                close(i);
                changed = true;
            }
        }
        for (Intent intent; (intent = shadow.getNextStartedService()) != null; changed = true) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            if (!services.containsKey(type)) {
                services.put(type, Robolectric.buildService(type, intent).create());
            }
            services.get(type).withIntent(intent).startCommand(0, ++startId);
        }
        return changed;
    }

    private void launch(Intent intent, int requestCode) throws Exception {
        ComponentName component = intent.getComponent();
        // Only the app's own activities start here. An intent with no explicit component, or one
        // for another package, is only noted and printed as outside the app, whereas Android would
        // resolve it and open the matching app.
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            outside = intent.toUri(0);
            return;
        }
        if (!stack.isEmpty()) {
            // The caller is paused and stopped before the new activity is created. Android instead
            // calls the caller's onPause, then the new activity's create, start and resume, and
            // only then the caller's onStop.
            stack.get(stack.size() - 1).controller.pause().stop();
        }
        // Of the intent's flags, only FLAG_ACTIVITY_CLEAR_TASK is honoured. Others, such as
        // FLAG_ACTIVITY_CLEAR_TOP or FLAG_ACTIVITY_SINGLE_TOP, and the manifest's launch modes are
        // ignored, so every start adds a new instance on top.
        while ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && !stack.isEmpty()) {
            stack.remove(stack.size() - 1).controller.destroy();
        }
        Screen screen = new Screen();
        screen.intent = intent;
        screen.requestCode = requestCode;
        screen.caller = top();
        screen.controller = Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), intent);
        stack.add(screen);
        screen.controller.setup();
    }

    // Destroys a finished activity; the caller gets its result, and the one below comes back if it was on top.
    private void close(int i) {
        Screen screen = stack.remove(i);
        boolean wasTop = i == stack.size();
        if (wasTop) {
            screen.controller.pause();
        }
        if (screen.requestCode >= 0 && screen.caller != null && !screen.caller.isDestroyed()) {
            ShadowActivity finished = shadowOf(screen.controller.get());
            shadowOf(screen.caller).receiveResult(screen.intent, finished.getResultCode(), finished.getResultIntent());
        }
        if (wasTop && !stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.restart().resume();
        }
        (wasTop ? screen.controller.stop() : screen.controller).destroy();
    }

    // The showing dialogs of the top activity (or of no activity), oldest first.
    private List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper && ((ContextWrapper) context).getBaseContext() != null) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialog.isShowing() && (!(context instanceof Activity) || context == top())) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    // ---- the screen ----

    private void print() {
        snackbarShown = false;
        System.out.println("activity: " + (top() == null ? "none (the app is closed)" : top().getClass().getSimpleName()));
        if (top() != null) {
            walk(top().getWindow().getDecorView(), "  ", new HashMap<String, Integer>());
        }
        for (Dialog dialog : dialogs()) {
            System.out.println("dialog: " + dialog.getClass().getSimpleName());
            walk(dialog.getWindow().getDecorView(), "  ", new HashMap<String, Integer>());
        }
        String toast = ShadowToast.getTextOfLatestToast();
        System.out.println("toast: " + (toast == null ? "-" : toast + (ShadowToast.shownToastCount() > toasts ? "" : " (earlier)")));
        toasts = ShadowToast.shownToastCount();
        System.out.println("snackbar: " + snackbar + (snackbarShown || snackbar.equals("-") ? "" : " (earlier)"));
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        Notification n = all.isEmpty() ? null : all.get(all.size() - 1);
        Intent opens = n == null || n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
        System.out.println("notification: " + (n == null ? "-" : n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                + (opens == null ? "" : " -> opens " + opens.getComponent().getClassName().replaceFirst(".*\\.", ""))
                + (n == notification ? " (earlier)" : "")));
        notification = n;
        if (outside != null) {
            System.out.println("outside the app: " + outside);
            outside = null;
        }
        System.out.println();
    }

    // Prints each shown view that has a text, or an id and is something to act on; ID:K for the K-th of an id.
    private void walk(View view, String indent, Map<String, Integer> seen) {
        if (!shown(view)) {
            return;
        }
        String id = name(view);
        String text = null;
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            text = field.getText().length() > 0 ? "\"" + field.getText() + "\"" : "[" + (field.getHint() == null ? "" : field.getHint()) + "]";
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text = "\"" + ((TextView) view).getText().toString().replace("\n", "\\n") + "\"";
        }
        if (id != null) {
            seen.put(id, seen.containsKey(id) ? seen.get(id) + 1 : 0);
            if (id.equals("snackbar_text")) {
                snackbar = ((TextView) view).getText().toString();
                snackbarShown = true;
            }
            id = seen.get(id) == 0 ? id : id + ":" + seen.get(id);
        }
        boolean control = !(view instanceof ViewGroup) || view.isClickable() || view instanceof AdapterView
                || view instanceof RecyclerView || view instanceof ViewPager || view instanceof RadioGroup;
        if (text != null || (id != null && control && app.getResources().getResourcePackageName(view.getId()).equals(app.getPackageName()))) {
            StringBuilder line = new StringBuilder(indent).append(id == null ? "-" : id).append(" ").append(view.getClass().getSimpleName());
            if (view instanceof CompoundButton) {
                line.append(((CompoundButton) view).isChecked() ? " [x]" : " [ ]");
            }
            if (text != null) {
                line.append(" ").append(text);
            }
            if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
                line.append(" (").append(((RecyclerView) view).getAdapter().getItemCount()).append(" items)");
            } else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
                line.append(" (").append(((AdapterView<?>) view).getAdapter().getCount()).append(" items)");
            }
            System.out.println(line);
            indent += "  ";
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            walk(((ViewGroup) view).getChildAt(i), indent, seen);
        }
    }

    // A PNG of the screen: the activity's window with its dialogs on top.
    private void shot(String file) throws Exception {
        if (top() == null) {
            throw new Refusal("nothing on the screen");
        }
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog dialog : dialogs()) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            View window = dialog.getWindow().getDecorView();
            boolean atTop = (lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP;
            canvas.save();
            // Dialogs are centred horizontally and either centred vertically or placed at the top.
            // Their other gravities and x and y offsets, which Android's window manager would
            // apply, are ignored.
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, atTop ? 0 : (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("shot: " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
