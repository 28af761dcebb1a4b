/*
 * Checks how the appointment time adapter labels and colours a time slot by its capacity, and what
 * it passes on when the slot is tapped. Three slots sit on the edges of the rules: 51 just above
 * the bookable range, 50 at its top and 0 for a full slot. An anonymous subclass overrides
 * GoToGetReception to keep the time and count text it receives. Each slot is bound by position in
 * a fresh view holder, and its label text and colour are compared before the root layout is
 * tapped.
 */
package ralvorix.samangan.ir.doctoryabappvolley.Adapters;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ralvorix.samangan.ir.doctoryabappvolley.Model.NobatTimeModel;
import ralvorix.samangan.ir.doctoryabappvolley.R;

@RunWith(RobolectricTestRunner.class)
public class NobatTimeAdapterTest {

    // over 50 is not bookable, 1..50 shows the places left, 0 is full; a tap hands on the shown text
    @Test
    public void threeCapacityTextsHandedOnWhenTapped() {
        ArrayList<NobatTimeModel> times = new ArrayList<>(Arrays.asList(new NobatTimeModel("16:00", 51, 11, "مهر", "16:00"),
                new NobatTimeModel("16:30", 50, 11, "مهر", "16:30"), new NobatTimeModel("17:00", 0, 11, "مهر", "17:00")));
        String[] texts = {"غیر قابل پذیرش", "ظرفیت : 50 نفر", "ظرفیت تکمــیل شـد"};
        // Red marks both the unbookable and the full slot; the grey "#888888" marks a slot that
        // still has places.
        int[] colors = {Color.RED, Color.parseColor("#888888"), Color.RED};
        final String[] tapped = new String[2];
        Context context = RuntimeEnvironment.getApplication();
        NobatTimeAdapter adapter = new NobatTimeAdapter(context, times) {
            @Override
            public void GoToGetReception(String time, String count) {
                tapped[0] = time;
                tapped[1] = count;
            }
        };
        RecyclerView parent = new RecyclerView(context);
        parent.setLayoutManager(new LinearLayoutManager(context));
        for (int i = 0; i < 3; i++) {
            NobatTimeAdapter.MyViewHolder holder = adapter.createViewHolder(parent, 0);
            adapter.bindViewHolder(holder, i);
            View row = holder.itemView;
            TextView count = row.findViewById(R.id.txtReceptionLimit);
            assertEquals(texts[i], count.getText().toString());
            assertEquals(colors[i], count.getCurrentTextColor());
            row.findViewById(R.id.rootNobatTimesLayout).performClick();
            assertEquals(times.get(i).getTime(), tapped[0]);
            // The handed-on count is the label text shown on the row, not the raw capacity number.
            assertEquals(texts[i], tapped[1]);
        }
    }
}
