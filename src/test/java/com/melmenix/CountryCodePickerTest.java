/*
 * Drives the country code picker activity under Robolectric. setUp builds it through setup() and
 * keeps its list, and search() types a filter, runs the looper, then joins the labels of the rows
 * on screen. The tests click a row and check that the activity finishes with RESULT_OK and the
 * picked code in the "code" extra.
 */
package com.melmenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.melmenix.activities.ContactCodePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountryCodePickerTest {

    private ContactCodePickerActivity picker;
    private RecyclerView list;

    @Before
    public void setUp() {
        picker = Robolectric.buildActivity(ContactCodePickerActivity.class).setup().get();
        list = picker.findViewById(R.id.rv_country_code);
    }

    /** Types into the search box and returns the rows then shown. */
    private String search(String text) throws Exception {
        ((EditText) picker.findViewById(R.id.dialog_et_search)).setText(text);
        // The filtered rows reach the list only after looper callbacks run, so Host.run idles the
        // main looper for about 100 ms first.
        Host.run(100);
        StringBuilder rows = new StringBuilder();
        // Only attached children are read, so rows laid out off screen would be missing; the full
        // count is checked through the adapter instead.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_country_code_name)).getText()).append(';');
        }
        return rows.toString();
    }

    @Test
    public void listsTheCountriesAndReturnsThePickedCode() throws Exception {
        assertEquals(23, list.getAdapter().getItemCount());
        assertTrue(search("").startsWith("Argentina (+54);Bolivia (+591);"));
        // Child 1 is the second row, which is Bolivia by the order asserted just above, so the
        // code returned is "+591".
        list.getChildAt(1).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("+591", shadowOf(picker).getResultIntent().getStringExtra("code"));
    }

    @Test
    public void searchFiltersByNameOrCodeAndPicksFromTheFilteredRows() throws Exception {
        assertEquals("Perú (+51);", search("per"));
        assertEquals("Bolivia (+591);", search("BOL"));
        assertEquals("", search("xyz"));
        // "59" matches on the dialling code. Clicking child 1 then yields Ecuador, which shows
        // that positions count within the filtered rows, not the full list.
        assertEquals("Bolivia (+591);Ecuador (+593);Paraguay (+595);Uruguay (+598);", search("59"));
        list.getChildAt(1).performClick();
        assertEquals("+593", shadowOf(picker).getResultIntent().getStringExtra("code"));
    }
}
