package ralvorix.samangan.ir.doctoryabappvolley;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectSearchTest {

    @Test
    public void specialtyFilterNarrowsAndRestores() {
        SelectSearch activity = Robolectric.buildActivity(SelectSearch.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.ListTakhasosStatic);
        assertEquals(46, list.getAdapter().getItemCount());
        EditText filter = activity.findViewById(R.id.txtSearchInListTakhasos);
        filter.setText("جراح");
        assertEquals(11, list.getAdapter().getItemCount());
        filter.setText("");
        assertEquals(46, list.getAdapter().getItemCount());
    }
}
