/*
 * Starts MainActivity and waits on Steps.until until the doctor ListView has an adapter. It then
 * lays the list out at a fixed size so its rows exist as child views. Finally it checks the second
 * row's prefixed name and that clicking the row starts ShowSingleDrInfo with that doctor's id as a
 * string extra.
 */
package ralvorix.samangan.ir.doctoryabappvolley;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // the server's doctors with the "دکتر " prefix; a row opens ShowSingleDrInfo with its id
    @Test
    public void listsDoctorsAndOpensOne() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.MeListView);
        Steps.until(() -> list.getAdapter() != null);
        // ListView creates child views only during layout, so without measure and layout
        // getChildAt would find no row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(1);
        assertEquals("دکتر مریم کریمی", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
        // Position 1 is the same second row whose name was checked, and it is expected to carry id
        // "102".
        list.performItemClick(row, 1, list.getItemIdAtPosition(1));
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowSingleDrInfo.class.getName(), profile.getComponent().getClassName());
        assertEquals("102", profile.getStringExtra("id"));
    }
}
