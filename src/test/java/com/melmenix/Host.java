package com.melmenix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.melmenix.network.ApiInterface;
import com.melmenix.network.RestApi;
import com.melmenix.server.MelmenixServer;
import com.melmenix.utilities.AppSharedPreference;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The tests' host: the server stand-in on a free loopback port, the looper and network, and the customers. */
public final class Host {

    /**
     * Shared by every test in the JVM and started by the first server() call only.
     */
    private static MelmenixServer server;
    /**
     * Counter that keeps each registered customer's id card distinct within a run.
     */
    private static int customers;

    private Host() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the server stand-in once and points the app at it. It also clears what a former test left in the
     * libraries' static state: ButterKnife's click debouncer and the snackbar queue wait for looper messages that
     * Robolectric drops between tests.
     */
    public static void server() throws Exception {
        Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        enabled.setAccessible(true);
        // The receiver is null because the field is static.
        enabled.setBoolean(null, true);
        Class<?> snackbars = Class.forName("android.support.design.widget.SnackbarManager");
        Method instance = snackbars.getDeclaredMethod("getInstance");
        instance.setAccessible(true);
        Object manager = instance.invoke(null);
        // Both the current and the next slot are cleared, so a new snackbar shows at once.
        for (String queued : new String[] {"mCurrentSnackbar", "mNextSnackbar"}) {
            Field field = snackbars.getDeclaredField(queued);
            field.setAccessible(true);
            field.set(manager, null);
        }
        if (server == null) {
            // Port 0 lets the system pick a free port, which port() reads back.
            server = MelmenixServer.start(0);
        }
        // Set on every call, since tests repoint the base URL at a mock server or a short-lived
        // one.
        System.setProperty("melmenix.base_url", "http://127.0.0.1:" + server.port() + "/");
    }

    /** Lets the network answer and the main looper run its callbacks for about ms milliseconds. */
    public static void run(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // A do-while runs one round even when ms is zero or less. run(100) makes about five rounds
        // of 20 ms.
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (System.currentTimeMillis() < end);
    }

    /** Lets the looper's clock run a second, and reads the snackbar on the activity's screen (null when none). */
    public static String snackbar(Activity a) {
        // Ten idles of 100 ms advance the looper clock by one second without waiting in real time.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        TextView t = a.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    /** Starts a second server stand-in whose tokens live a second, and points the app at it; server() goes back. */
    public static MelmenixServer shortLived() throws Exception {
        // Set only around start(), so later starts do not get one-second tokens.
        System.setProperty("melmenix.server.token_seconds", "1");
        MelmenixServer shortLived = MelmenixServer.start(0);
        System.clearProperty("melmenix.server.token_seconds");
        System.setProperty("melmenix.base_url", "http://127.0.0.1:" + shortLived.port() + "/");
        return shortLived;
    }

    /** Redeems the amount as a gift card (the seed's option 2) for the logged-in customer; returns the server's answer. */
    public static JSONObject redeem(String amount) throws Exception {
        HashMap<String, String> p = new HashMap<>();
        p.put("access_token", AppSharedPreference.getString(context(), AppSharedPreference.PREF_KEY.USER_SPECIFIC_ACCESS_TOKEN));
        p.put("type", "android");
        p.put("Fields[0][id]", "21");
        p.put("Fields[0][content]", "amiga@melmenix.test");
        p.put("Fields[1][id]", "22");
        p.put("Fields[1][content]", amount);
        return new JSONObject(RestApi.createService(ApiInterface.class).setRedemptionField_Beauty(p).execute().body().string());
    }

    /** Runs the looper and network until the condition holds (at most 10 s). */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        boolean reached;
        // The condition is checked before any wait, so one that already holds returns at once. At
        // the deadline the last result is asserted.
        while (!(reached = condition.call()) && System.currentTimeMillis() < end) {
            run(20);
        }
        assertTrue("condition not reached", reached);
    }

    /** Waits for the activity to start another one, and returns its intent. */
    public static Intent started(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reading the next started activity consumes it, so it is kept in next[0] for the
                // return.
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Starts the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Registers a new customer (id card returned) with the server, validated with its PIN when asked. */
    public static String customer(String password, boolean validated) throws Exception {
        // Example: the first customer gets 4000007 plus 0 to 6. Each step of 7 keeps ids from
        // different counter values apart within a run.
        String ci = String.valueOf(4000000 + (++customers) * 7 + (System.nanoTime() % 7));
        ApiInterface api = RestApi.createService(ApiInterface.class);
        // The app token is fetched and stored first because registration carries it.
        String appToken = api.getAccessToken("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET").execute().body().getAccessToken();
        AppSharedPreference.putString(context(), AppSharedPreference.PREF_KEY.ACCESS_TOKEN, appToken);
        HashMap<String, String> p = new HashMap<>();
        p.put("access_token", appToken);
        p.put("type", "android");
        p.put("name", "Ana");
        p.put("last_name_father", "Rojas");
        p.put("email", "c" + ci + "@melmenix.test");
        p.put("password", password);
        p.put("id_card", ci);
        p.put("expedition", "La Paz");
        p.put("country", "1");
        p.put("city", "11");
        p.put("date", "01/02/1990");
        p.put("cell_phone", "+59170000000");
        // The registration answer carries the PIN used for validation below.
        String pin = new JSONObject(api.registerUser(p).execute().body().string()).getString("Pin");
        if (validated) {
            HashMap<String, String> v = new HashMap<>();
            v.put("grant_type", "password");
            v.put("client_id", "MelmenixAppUser");
            v.put("username", ci);
            v.put("password", password);
            v.put("pin", pin);
            assertTrue(api.validateOnSignup(v).execute().isSuccessful());
        }
        return ci;
    }

    /** A validated customer logged in on this phone, as LoginActivity leaves it. */
    public static String loggedIn() throws Exception {
        String ci = customer("secreto1", true);
        HashMap<String, String> p = new HashMap<>();
        p.put("grant_type", "password");
        p.put("client_id", "MelmenixAppUser");
        p.put("username", ci);
        p.put("password", "secreto1");
        JSONObject tokens = new JSONObject(RestApi.createService(ApiInterface.class).login(p).execute().body().string());
        // Stores tokens and credentials under the keys that a login fills. IS_LOGIN is not set
        // here.
        AppSharedPreference.putString(context(), AppSharedPreference.PREF_KEY.USER_SPECIFIC_ACCESS_TOKEN, tokens.getString("access_token"));
        AppSharedPreference.putString(context(), AppSharedPreference.PREF_KEY.REFRESH_TOKEN, tokens.getString("refresh_token"));
        AppSharedPreference.putString(context(), AppSharedPreference.PREF_KEY.CI, ci);
        AppSharedPreference.putString(context(), AppSharedPreference.PREF_KEY.PASS, "secreto1");
        return ci;
    }
}
