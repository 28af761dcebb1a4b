/*
 * Checks that the appointment date adapter splits each "year-month-day" string into day, month
 * name and year, and hands the tapped row's date back. Twelve dates, one per month of 1404, use
 * the day m % 9 + 1, so month 9 gets "01" and month 12 gets "04". An anonymous subclass replaces
 * LoadTimes to capture its two arguments in loaded. Each row is created under a RecyclerView with
 * a layout manager and bound by position before its labels are compared and its item view is
 * tapped.
 */
package ralvorix.samangan.ir.doctoryabappvolley.Adapters;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ralvorix.samangan.ir.doctoryabappvolley.Model.NobatDateModel;
import ralvorix.samangan.ir.doctoryabappvolley.R;

@RunWith(RobolectricTestRunner.class)
public class NobatDateListAdapterTest {

    // each date row shows day, Persian month name and year, and a tap loads that date's times
    @Test
    public void rowsNameTheMonthAndLoadTheirDate() {
        // Month labels spelled exactly as the adapter shows them, extra stretch characters
        // included, since the comparison is character for character.
        String[] names = {"فروردین", "اردیبهشت", "خـرداد", "تــیر", "مــرداد", "شهریور", "مهــر", "آبـان", "آذر", "دی", "بهمن", "اسفند"};
        ArrayList<NobatDateModel> dates = new ArrayList<>();
        for (int m = 1; m <= 12; m++) dates.add(new NobatDateModel("شنبه", String.format("1404-%02d-0%d", m, m % 9 + 1)));
        final String[] loaded = new String[2];
        Context context = RuntimeEnvironment.getApplication();
        NobatDateListAdapter adapter = new NobatDateListAdapter(dates, context) {
            @Override
            public void LoadTimes(String date, String dayName) {
                loaded[0] = date;
                loaded[1] = dayName;
            }
        };
        RecyclerView parent = new RecyclerView(context);
        parent.setLayoutManager(new LinearLayoutManager(context));
        for (int m = 1; m <= 12; m++) {
            NobatDateListAdapter.MyViewHolder holder = adapter.createViewHolder(parent, 0);
            adapter.bindViewHolder(holder, m - 1);
            assertEquals(names[m - 1], holder.txtDateMonth.getText().toString());
            // The leading zero is written into the date string, so the day label must keep it.
            assertEquals("0" + (m % 9 + 1), holder.txtDateDay.getText().toString());
            assertEquals("1404", holder.txtDateYaer.getText().toString());
            holder.ListItems.performClick();
            assertEquals(dates.get(m - 1).getDate(), loaded[0]);
            assertEquals("شنبه", loaded[1]);
        }
    }
}
