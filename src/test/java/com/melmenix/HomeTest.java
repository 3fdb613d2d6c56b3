/*
 * Exercises MainActivity's home screen against the local test server or a MockWebServer. It covers
 * the offer count and the two tabs, swiping the arrow to start a redemption or to get a
 * low-balance warning, and refreshing the cards list. It also checks that an offer tap opens its
 * URL and that history shows the customer's total. Static helpers locate nested fragments, poll
 * list sizes, read texts and perform the swipe; HistoryTest uses them as well.
 */
package com.melmenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melmenix.activities.MainActivity;
import com.melmenix.activities.RedemptionActivity;
import com.melmenix.activities.WebviewActivity;
import com.melmenix.fragments.AccountDetailsFragment;
import com.melmenix.fragments.HistoryFragment_Melmenix;
import com.melmenix.fragments.MyCardsFragment;
import com.melmenix.fragments.OffersFragment;
import com.melmenix.utilities.AppSharedPreference;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Host.server() clears library state left by an earlier test and sets the base URL;
     * HistoryTest also calls this method directly.
     */
    @Before
    public void clicks() throws Exception {
        Host.server();
    }

    /**
     * Returns the child fragment inside the container of the fragment now in
     * main_fragment_container; it throws if that container is empty.
     */
    static Fragment shown(MainActivity main, int container) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container)
                .getChildFragmentManager().findFragmentById(container);
    }

    /**
     * Meant for Host.until: it is true once the list exists, has an adapter and the adapter holds
     * exactly n items, whether or not they are attached.
     */
    static Callable<Boolean> rows(final Activity a, final int list, final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView rv = (RecyclerView) a.findViewById(list);
                return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() == n;
            }
        };
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Drags the arrow from x 0 to the end of its track, which is the track width minus the arrow
     * width. The looper runs 100 ms before the arrow is lifted, so the move is handled first.
     */
    private static void swipe(MainActivity main) throws Exception {
        View arrow = main.findViewById(R.id.ib_swipe_arrow);
        float end = main.findViewById(R.id.rl_swipe).getWidth() - arrow.getWidth();
        long t = SystemClock.uptimeMillis();
        arrow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 10, 0));
        arrow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, end, 10, 0));
        Host.run(100);
        arrow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, end, 10, 0));
    }

    @Test
    public void homeCountsOffersSwitchesTabsAndSwipesToRedeem() throws Exception {
        Host.server();
        Host.loggedIn();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = c.get();
        // The offer count reads "3" only once the offers answer has arrived and been bound.
        Host.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(main.getWindow().getDecorView(), R.id.tv_offers_no).equals("3");
            }
        });
        assertTrue(shown(main, R.id.fl_fragment_container) instanceof MyCardsFragment);
        main.findViewById(R.id.rl_offers).performClick();
        Host.run(50);
        assertTrue(shown(main, R.id.fl_fragment_container) instanceof OffersFragment);
        main.findViewById(R.id.rl_my_cards).performClick();
        Host.run(300);
        assertTrue(shown(main, R.id.fl_fragment_container) instanceof MyCardsFragment);

        swipe(main);
        assertEquals(RedemptionActivity.class.getName(), Host.started(main).getComponent().getClassName());

        // Spends 150 directly through the API. Pause and resume then make the activity run its
        // resume path again, and the next swipe meets the lower balance.
        Host.redeem("150");
        c.pause().resume();
        Host.run(300);
        swipe(main);
        Host.run(50);
        // This time the swipe opens a dialog with the low-balance warning instead of starting a
        // redemption.
        assertEquals(main.getString(R.string.txt_redeem_balance_war),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_convert_text));

        main.findViewById(R.id.tv_account).performClick();
        Host.run(50);
        // The account tab replaces the top-level fragment itself, not the child container.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof AccountDetailsFragment);
    }

    @Test
    public void myCardsListBalancesRefreshAndHandTheTotalToHome() throws Exception {
        MockWebServer web = new MockWebServer();
        // The count lives in an array so the anonymous dispatcher can change it. The first clubs
        // request returns one club and later ones return two, which makes the refresh visible.
        final int[] calls = new int[1];
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                String body = "{\"Status\":false}";
                if (r.getPath().contains("get_clubs_accumulate_beauty")) {
                    body = "{\"Status\":true,\"Data\":[{\"name_company\":\"Uno\",\"balance\":\"40.00\"}"
                            + (++calls[0] > 1 ? ",{\"name_company\":\"Dos\",\"balance\":\"2.50\"}]}" : "]}");
                }
                return new MockResponse().setBody(body);
            }
        });
        web.start();
        try {
            System.setProperty("melmenix.base_url", web.url("/").toString());
            AppSharedPreference.putString(Host.context(), AppSharedPreference.PREF_KEY.CI, "123");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Host.until(rows(main, R.id.rv_my_cards, 1));
            RecyclerView rv = (RecyclerView) main.findViewById(R.id.rv_my_cards);
            assertEquals("Uno", text(rv.getChildAt(0), R.id.tv_company_name));
            assertEquals("Bs. 40.00", text(rv.getChildAt(0), R.id.tv_balance));

            // the pull gesture ends in a view animation that Robolectric does not run: call its listener
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            // mListener is a private field of SwipeRefreshLayout, so it has to be made accessible
            // before it can be read.
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipe_mycards))).onRefresh();
            // The refresh sends a second clubs request, whose answer has two clubs, so the list
            // grows to two rows.
            Host.until(rows(main, R.id.rv_my_cards, 2));
            assertEquals("Bs. 2.50", text(rv.getChildAt(1), R.id.tv_balance));

            // The swipe starts a redemption using the total served by the mock, which shows the
            // cards list passes it to the home screen.
            swipe(main);
            assertEquals(RedemptionActivity.class.getName(), Host.started(main).getComponent().getClassName());
        } finally {
            web.shutdown();
            Host.server();
        }
    }

    @Test
    public void offerTapOpensItsUrlAndHistoryGroupsTodayWithTheBalance() throws Exception {
        Host.server();
        Host.loggedIn();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_offers).performClick();
        // The offers tab fills the same rv_my_cards list, here with three offers.
        Host.until(rows(main, R.id.rv_my_cards, 3));
        ((RecyclerView) main.findViewById(R.id.rv_my_cards)).getChildAt(1).performClick();
        Intent web = Host.started(main);
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        // The tapped offer's URL is passed to WebviewActivity in the "url" extra.
        assertEquals("https://www.melmenix.com.bo/ofertas/masaje.pdf", web.getStringExtra("url"));

        Host.run(300);
        main.findViewById(R.id.iv_call).performClick();
        Host.until(rows(main, R.id.rv_history, 1));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof HistoryFragment_Melmenix);
        // The history total is formatted "Bs 150", without the dot used in card balances.
        assertEquals("Bs 150", text(main.getWindow().getDecorView(), R.id.tv_total));
        View row = ((RecyclerView) main.findViewById(R.id.rv_history)).getChildAt(0);
        // Today's row groups the two accumulation entries, one under the other.
        assertTrue(text(row, R.id.detalle).contains("Acumulación Melmenix Belleza\nAcumulación Melmenix Spa"));
    }
}
