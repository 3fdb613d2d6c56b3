// Stand-in for the phone: its screen and finger, and the Android system's host of activities and services.
// It runs the app in Robolectric: starts the REST server stand-in on a loopback port, points the app's base URL
// setting (System property melmenix.base_url) at it, launches the app's launcher activity and then reads commands
// from standard input, one a line, printing the screen after each. Commands:
//   tap ID | tap ID N (item N of a list, spinner, radio group or pager) | type ID TEXT | swipe ID | back
//   wait MS | push TITLE MESSAGE | shot FILE | quit        (lines starting with # are skipped)
// ID is a view's id name; ID:K is the K-th shown view with that id (the screen prints them so). A quoted
// "TITLE" may hold spaces. It plays the host's part that Robolectric leaves undone, and no more: it starts the
// activities and services that the app starts, delivers activity results, calls FirebaseIDService.onTokenRefresh
// once at the first start and hands push messages to MyFirebaseMessagingService as the push service would.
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

    // A command that the device cannot carry out (not an app failure).
    private static class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
        }
    }

    private final List<Screen> stack = new ArrayList<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private Application app;
    private int startId;
    private int toastCount;
    private Notification notification;
    private String snackbar = "";
    private String outside;

    @Test
    public void run() throws Exception {
        // a phone's VM says it is Dalvik: then Retrofit hands its callbacks to the main looper, as on a phone
        System.setProperty("java.vm.name", "Dalvik");
        MelmenixServer server = MelmenixServer.start(0);
        System.setProperty("melmenix.base_url", "http://127.0.0.1:" + server.port() + "/");
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(FirebaseIDService.class).create().get().onTokenRefresh();
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        settle();
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.equals("quit")) {
                break;
            }
            try {
                command(args(line));
            } catch (Refusal e) {
                System.out.println("refused: " + e.getMessage());
            }
            settle();
            print();
        }
        server.stop();
    }

    // Splits a line into the command, its id or title (may be "quoted"), and the rest.
    private static String[] args(String line) {
        String[] head = line.split("\\s+", 2);
        if (head.length == 1) {
            return head;
        }
        String rest = head[1];
        int end = rest.startsWith("\"") ? rest.indexOf('"', 1) + 1 : 0;
        if (end <= 0) {
            String[] parts = rest.split("\\s+", 2);
            return parts.length == 1 ? new String[]{head[0], parts[0]} : new String[]{head[0], parts[0], parts[1]};
        }
        String second = rest.substring(1, end - 1);
        String third = rest.substring(end).trim();
        return third.isEmpty() ? new String[]{head[0], second} : new String[]{head[0], second, third};
    }

    private void command(String[] a) throws Exception {
        if (a.length < 2 && !a[0].equals("back")) {
            throw new Refusal("what to " + a[0] + "?");
        }
        switch (a[0]) {
            case "tap":
                View view = find(a[1]);
                if (a.length > 2) {
                    tapItem(view, Integer.parseInt(a[2]));
                } else {
                    tap(view);
                }
                break;
            case "type":
                View field = find(a[1]);
                if (!(field instanceof EditText)) {
                    throw new Refusal(a[1] + " is no text field");
                }
                field.requestFocus();
                ((EditText) field).setText(a.length > 2 ? a[2] : "");
                break;
            case "swipe":
                swipe(find(a[1]));
                break;
            case "back":
                Dialog dialog = dialogs().isEmpty() ? null : dialogs().get(dialogs().size() - 1);
                if (dialog != null) {
                    dialog.onBackPressed();
                } else if (top() != null) {
                    top().onBackPressed();
                }
                break;
            case "wait":
                for (long t = 0; t < Long.parseLong(a[1]); t += 50) {
                    Thread.sleep(50);
                    looper().idleFor(Duration.ofMillis(50));
                    host();
                }
                break;
            case "push":
                Map<String, String> data = new HashMap<>();
                data.put("title", a[1]);
                data.put("notification_message", a.length > 2 ? a[2] : "");
                Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                        .onMessageReceived(new RemoteMessage(data));
                break;
            case "shot":
                shot(a[1]);
                break;
            default:
                throw new Refusal("unknown command " + a[0]);
        }
    }

    // ---- the finger ----

    private void tap(View view) {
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
            RecyclerView list = (RecyclerView) view;
            list.scrollToPosition(n);
            looper().idleFor(Duration.ofMillis(50));
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(n);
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
            RadioGroup group = (RadioGroup) view;
            group.check(group.getChildAt(n).getId());
        } else if (view instanceof ViewPager) {
            ((ViewPager) view).setCurrentItem(n, false);
        } else {
            throw new Refusal("no list: " + name(view));
        }
    }

    // Drags the view to the end of its track (its parent), in small moves, as a finger does.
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

    private void touch(View view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    // The shown view with that id name (app's ids first, then android's), newest dialog first.
    private View find(String name) {
        String[] parts = name.split(":");
        int index = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : dialogs()) {
            roots.add(0, dialog.getWindow().getDecorView());
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        for (String pkg : new String[]{app.getPackageName(), "android"}) {
            int id = app.getResources().getIdentifier(parts[0], "id", pkg);
            for (View root : roots) {
                List<View> found = new ArrayList<>();
                collect(root, id, found);
                if (id != 0 && found.size() > index) {
                    return found.get(index);
                }
            }
        }
        throw new Refusal("no " + name + " on the screen");
    }

    private void collect(View view, int id, List<View> found) {
        if (!shown(view)) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    // Visible and not beside the screen (as the other pages of a pager are).
    private static boolean shown(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        int width = view.getRootView().getWidth();
        return width == 0 || (at[0] < width && at[0] + view.getWidth() > 0);
    }

    // ---- the host ----

    private ShadowLooper looper() {
        return shadowOf(Looper.getMainLooper());
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    // Runs the main looper and the host's part until the app rests and no request is in flight.
    private void settle() throws Exception {
        int quiet = 0;
        for (int i = 0; i < 300 && quiet < 3; i++) {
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

    // Starts what the app asked to start, and closes the activities that finished.
    private boolean host() throws Exception {
        boolean changed = false;
        ShadowApplication shadow = shadowOf(app);
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = shadow.getNextStartedActivityForResult()) != null) {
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
        Intent service;
        while ((service = shadow.getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
            ServiceController<? extends Service> controller = services.get(type);
            if (controller == null) {
                controller = Robolectric.buildService(type, service).create();
                services.put(type, controller);
            }
            // an IntentService hands the intent to its own worker thread
            controller.withIntent(service).startCommand(0, ++startId);
            changed = true;
        }
        return changed;
    }

    private void launch(Intent intent, int requestCode) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            outside = intent.toUri(0);
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                ActivityController<? extends Activity> old = stack.remove(stack.size() - 1).controller;
                if (stack.isEmpty()) {
                    old.destroy();
                } else {
                    old.pause().stop().destroy();
                }
            }
        } else if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.pause().stop();
        }
        Screen screen = new Screen();
        screen.intent = intent;
        screen.requestCode = requestCode;
        screen.caller = top();
        stack.add(screen);
        screen.controller = Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), intent);
        screen.controller.setup();
    }

    // Destroys a finished activity; the one below gets its result and, if it was on top, comes back.
    private void close(int i) {
        Screen screen = stack.remove(i);
        boolean wasTop = i == stack.size();
        if (wasTop) {
            screen.controller.pause();
        }
        Activity caller = screen.caller;
        if (screen.requestCode >= 0 && caller != null && !caller.isDestroyed()) {
            ShadowActivity finished = shadowOf(screen.controller.get());
            shadowOf(caller).receiveResult(screen.intent, finished.getResultCode(), finished.getResultIntent());
        }
        if (wasTop && !stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.restart().resume();
        }
        if (wasTop) {
            screen.controller.stop();
        }
        screen.controller.destroy();
    }

    // The showing dialogs of the top activity (or of no activity), oldest first.
    private List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper
                    && ((ContextWrapper) context).getBaseContext() != null) {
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
        Activity activity = top();
        System.out.println("activity: " + (activity == null ? "none (the app is closed)" : activity.getClass().getSimpleName()));
        Map<String, Integer> seen = new HashMap<>();
        if (activity != null) {
            walk(activity.getWindow().getDecorView(), "  ", seen);
        }
        for (Dialog dialog : dialogs()) {
            System.out.println("dialog: " + dialog.getClass().getSimpleName());
            walk(dialog.getWindow().getDecorView(), "  ", seen);
        }
        boolean newToast = ShadowToast.shownToastCount() > toastCount;
        toastCount = ShadowToast.shownToastCount();
        System.out.println("toast: " + (ShadowToast.getTextOfLatestToast() == null ? "-"
                : ShadowToast.getTextOfLatestToast() + (newToast ? "" : " (earlier)")));
        System.out.println("snackbar: " + (snackbar.isEmpty() ? "-" : snackbar));
        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        String line = "-";
        if (!notifications.isEmpty()) {
            Notification n = notifications.get(notifications.size() - 1);
            Intent opens = n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
            line = n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + (opens == null ? "" : " -> opens " + opens.getComponent().getShortClassName().replaceFirst("^\\.activities\\.", ""))
                    + (n == notification ? " (earlier)" : "");
            notification = n;
        }
        System.out.println("notification: " + line);
        if (outside != null) {
            System.out.println("outside the app: " + outside);
            outside = null;
        }
        System.out.println();
    }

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
        if (id != null && !id.startsWith("android:")) {
            int k = seen.containsKey(id) ? seen.get(id) + 1 : 0;
            seen.put(id, k);
            if (id.equals("snackbar_text")) {
                snackbar = ((TextView) view).getText().toString();
            }
            id = k == 0 ? id : id + ":" + k;
        }
        boolean control = !(view instanceof ViewGroup) || view.isClickable() || view instanceof AdapterView
                || view instanceof RecyclerView || view instanceof ViewPager || view instanceof RadioGroup;
        if (text != null || (id != null && !id.startsWith("android:") && control)) {
            StringBuilder b = new StringBuilder(indent).append(id == null ? "-" : id.replaceFirst("^android:", ""))
                    .append(" ").append(view.getClass().getSimpleName());
            if (view instanceof CompoundButton) {
                b.append(((CompoundButton) view).isChecked() ? " [x]" : " [ ]");
            }
            if (text != null) {
                b.append(" ").append(text);
            }
            if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
                b.append(" (").append(((RecyclerView) view).getAdapter().getItemCount()).append(" items)");
            } else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
                b.append(" (").append(((AdapterView<?>) view).getAdapter().getCount()).append(" items)");
            }
            System.out.println(b);
            indent += "  ";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                walk(((ViewGroup) view).getChildAt(i), indent, seen);
            }
        }
    }

    // The view's id name; android's ids as android:NAME; null when it has none.
    private String name(View view) {
        if (view.getId() == View.NO_ID || (view.getId() >>> 24) == 0) {
            return null;
        }
        try {
            String pkg = app.getResources().getResourcePackageName(view.getId());
            String entry = app.getResources().getResourceEntryName(view.getId());
            return pkg.equals("android") ? "android:" + entry : entry;
        } catch (RuntimeException e) {
            return null;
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
