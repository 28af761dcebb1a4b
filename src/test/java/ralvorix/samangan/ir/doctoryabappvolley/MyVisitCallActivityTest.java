/*
 * Checks MyVisitCallActivity's list of tele-visits for a logged-in user. The list must have four
 * rows, each with its code, status text and cost, and only the done visit may show a prescription
 * button. The test then binds a single view holder first to the done row and then to the unpaid
 * row, to show that binding resets the cost and the button. It clicks the done row's button to
 * check the WebViewActivity url. A second test destroys a screen that was only created and checks
 * that its spinner is hidden once a late answer could have arrived.
 */
package ralvorix.samangan.ir.doctoryabappvolley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ralvorix.samangan.ir.doctoryabappvolley.Adapters.MyVisitCallAdeptor;

@RunWith(RobolectricTestRunner.class)
public class MyVisitCallActivityTest {

    // the tele-visits with MyVisitCallAdeptor's status texts; only a done one opens its prescription
    @Test
    public void statusesAndPrescriptionOfDoneVisit() {
        Steps.logIn(Steps.MOBILE, Steps.TOKEN);
        MyVisitCallActivity a = Robolectric.buildActivity(MyVisitCallActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyVisitCallActivity.class)).setup().get();
        RecyclerView list = a.findViewById(R.id.ListMyVisitCall);
        Steps.until(() -> list.getAdapter() != null);
        // Exactly four visits are expected from the server for this user.
        assertEquals(4, list.getAdapter().getItemCount());
        // An 8000-pixel height leaves room for all four rows, so findViewHolderForAdapterPosition
        // finds a holder for each position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        // Each entry holds the code, the status text and the cost. The unpaid visit's cost is an
        // empty string.
        String[][] rows = {{"VC-15", "⛔️ پرداخت نشده", ""}, {"VC-16", "\uD83E\uDDED در انتظار برقراری تماس", "150000 تومان"},
                {"VC-17", "✅ انجام شده", "200000 تومان"}, {"VC-18", "\uD83D\uDEB1 لغو شده", "80000 تومان"}};
        for (int i = 0; i < rows.length; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(rows[i][0], text(row, R.id.txtMyVisitCallCode));
            assertEquals(rows[i][1], text(row, R.id.txtMyVisitCallSt));
            assertEquals(rows[i][2], text(row, R.id.txtMyVisitCallCost));
            // The row's code is the assertion message, so a failure names the visit with the wrong
            // button state. Only index 2, the done visit, shows the button.
            assertEquals(rows[i][0], i == 2 ? View.VISIBLE : View.GONE, row.findViewById(R.id.btnShowPrereception).getVisibility());
        }
        MyVisitCallAdeptor adapter = (MyVisitCallAdeptor) list.getAdapter();
        // A holder built outside the list and bound to position 2, then position 0, imitates
        // recycling. The second bind must clear the cost and hide the button left by the first.
        MyVisitCallAdeptor.ViewHolder recycled = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(recycled, 2);
        adapter.bindViewHolder(recycled, 0);
        assertEquals("", text(recycled.itemView, R.id.txtMyVisitCallCost));
        assertEquals(View.GONE, recycled.itemView.findViewById(R.id.btnShowPrereception).getVisibility());
        // Clicking the done visit's button must start WebViewActivity with that visit's
        // prescription url in the "url" extra.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btnShowPrereception).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://clinic-app.example/Users/prescription/?tkn=vc17c9", next.getStringExtra("url"));
    }

    // an answer that comes after the screen is closed is dropped, with its spinner
    @Test
    public void answerAfterCloseIsDropped() {
        // Only create() runs before destroy, so nothing the screen requested can be answered while
        // it is alive.
        ActivityController<MyVisitCallActivity> screen = Robolectric.buildActivity(MyVisitCallActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyVisitCallActivity.class)).create();
        // After destroy and a settle of 2000, progressDialog is read from the destroyed activity
        // and must be hidden.
        screen.destroy();
        Steps.settle(2000);
        assertFalse(screen.get().progressDialog.isShowing());
    }

    /**
     * Returns the text of the TextView with the given id inside the given row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
