/*
 * Checks MainActivity's history screen. The first test serves four transactions on three dates
 * from a MockWebServer and expects one row per date. Each row has a Spanish heading, its details
 * and amounts, with the later entry of a date shown first. The second test goes back before the
 * history answer is handled and expects the home fragment to stay.
 */
package com.melmenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmenix.activities.MainActivity;
import com.melmenix.fragments.HomeFragment_Melmenix;
import com.melmenix.utilities.AppSharedPreference;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Builds one transaction JSON object from the given fields, with "type" fixed to "t".
     */
    private static String tx(String date, String detail, String mount) {
        return "{\"date\":\"" + date + "\",\"detail\":\"" + detail + "\",\"mount\":\"" + mount + "\",\"type\":\"t\"}";
    }

    @Before
    public void setUp() throws Exception {
        // Reuses HomeTest's @Before, which calls Host.server() to reset the click debouncer and
        // snackbar queue and point the app at the local test server.
        new HomeTest().clicks();
    }

    @Test
    public void historyGroupsTransactionsOfADateUnderASpanishHeading() throws Exception {
        MockWebServer web = new MockWebServer();
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // Every path other than the transaction list gets "Status":false, so only the
                // history request succeeds.
                return new MockResponse().setBody(!r.getPath().contains("get_all_transaction") ? "{\"Status\":false}"
                        : "{\"Status\":true,\"Message\":\"\",\"Data\":[" + tx("05/12/2026", "Corte", "50.00") + ","
                        + tx("05/12/2026", "Spa", "20.00") + "," + tx("04/11/2026", "Tinte", "30.00") + ","
                        + tx("04/01/2025", "Uñas", "10.00") + "]}");
            }
        });
        web.start();
        try {
            // Overrides the base URL that Host.server() set, so the app calls this mock instead.
            System.setProperty("melmenix.base_url", web.url("/").toString());
            AppSharedPreference.putString(Host.context(), AppSharedPreference.PREF_KEY.CI, "123");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Host.run(300);
            main.findViewById(R.id.iv_call).performClick();
            // Waits for three rows, because the four transactions collapse into three distinct
            // dates.
            Host.until(HomeTest.rows(main, R.id.rv_history, 3));
            RecyclerView rv = (RecyclerView) main.findViewById(R.id.rv_history);
            // The double space before "del" is part of the expected heading text.
            String[] headings = {"05 de Diciembre  del 2026", "04 de Noviembre  del 2026", "04 de Enero  del 2025"};
            // Within one date the later transaction in the answer comes first: Spa, which is
            // served after Corte, is listed above it.
            String[] details = {"Spa\nCorte\n", "Tinte\n", "Uñas\n"};
            for (int i = 0; i < 3; i++) {
                View row = rv.getChildAt(i);
                assertEquals(headings[i], HomeTest.text(row, R.id.tv_feccha));
                ViewGroup accordion = (ViewGroup) row.findViewById(R.id.test_accordion);
                assertEquals(headings[i], ((TextView) accordion.getChildAt(0)).getText().toString());
                assertEquals(details[i], HomeTest.text(row, R.id.detalle));
            }
            // Amounts follow the same reversed order, Spa's 20.00 then Corte's 50.00, each
            // followed by a blank line.
            assertEquals("Bs. 20.00\n\nBs. 50.00\n\n", HomeTest.text(rv.getChildAt(0), R.id.tv_monte));
        } finally {
            web.shutdown();
            // Points the base URL back at the shared local server for the tests that follow.
            Host.server();
        }
    }

    @Test
    public void historyAnsweredAfterGoingBackLeavesHomeShown() throws Exception {
        Host.loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.run(300);
        main.findViewById(R.id.iv_call).performClick();
        // Commits the history fragment's transaction now, so that onBackPressed pops it rather
        // than the home screen.
        main.getSupportFragmentManager().executePendingTransactions();
        main.onBackPressed();
        Host.run(500);
        // The answer that arrives after going back must not replace the home fragment.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof HomeFragment_Melmenix);
    }
}
