/*
 * Drives NobatActivity, the booking screen, against server data. open starts it for a doctor id
 * and username and waits until the subjects are loaded and the spinner is hidden. pickSubject,
 * pickDate and a click on a time row then step through the flow to the summary and the save
 * button. The helpers also call the server directly: capacity reads a slot's remaining places,
 * bookOnServer books slots for doctor 111 and subject 14, and dates14 picks one of that subject's
 * dates counted from the end. Tests cover a full booking, paid and month-based subjects, the
 * national-code checks, full slots, full days, and a save answered after the screen closes.
 */
package ralvorix.samangan.ir.doctoryabappvolley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ralvorix.samangan.ir.doctoryabappvolley.Model.NobatDateModel;

@RunWith(RobolectricTestRunner.class)
public class NobatActivityTest {
    /**
     * Base path for the booking endpoints, and also the expected start of the paid subject's web
     * page.
     */
    private static final String SITE = "https://doctor-yab.ir/Nobat/";

    /**
     * The dr_name and dr_takhasos extras are fixed values; id and username choose the doctor whose
     * data loads.
     */
    private static NobatActivity open(String id, String username) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NobatActivity.class).putExtra("id", id)
                .putExtra("username", username).putExtra("dr_name", "دکتر آزمون").putExtra("dr_takhasos", "قلب و عروق");
        NobatActivity a = Robolectric.buildActivity(NobatActivity.class, intent).setup().get();
        // Both conditions together mark the first load as done: the subject adapter exists and the
        // spinner is hidden.
        Steps.until(() -> a.arrayAdapterSubjects != null && !a.progressDialog.isShowing());
        return a;
    }

    // the answer to a booking saved just before the screen closes is dropped, with its spinner
    @Test
    public void answerAfterCloseIsDropped() {
        // An unknown token is stored, so the save sends a request whose success this test does not
        // rely on. Only the spinner is checked.
        Steps.logIn(Steps.MOBILE, "no-such-token");
        // A stored national code gets the save past the missing-code refusal that
        // nationalCodeCheckNotLoggedInAndDigits shows.
        Steps.prefs().edit().putString("User_MelliCode", Steps.nationalCode()).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NobatActivity.class).putExtra("id", "101")
                .putExtra("username", "dr-rezaei").putExtra("dr_name", "دکتر آزمون").putExtra("dr_takhasos", "قلب و عروق");
        ActivityController<NobatActivity> screen = Robolectric.buildActivity(NobatActivity.class, intent).setup();
        NobatActivity a = screen.get();
        Steps.until(() -> a.arrayAdapterSubjects != null && !a.progressDialog.isShowing());
        pickSubject(a, "ویزیت حضوری");
        pickDate(a, 0);
        // The first time row of the chosen date is picked, which shows the summary before saving.
        Steps.row(a.findViewById(R.id.ListViewTimes), 0).findViewById(R.id.rootNobatTimesLayout).performClick();
        a.findViewById(R.id.btnSaveNobat).performClick();
        // The screen is destroyed right after the save click, so any answer arrives after it is
        // gone.
        screen.destroy();
        Steps.settle(2000);
        // The spinner is read after a 2000 settle and must be hidden.
        assertFalse(a.progressDialog.isShowing());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Scans every subject row for an exact label match and clicks the first one. If none matches,
     * the test fails.
     */
    private static void pickSubject(NobatActivity a, String label) {
        RecyclerView rv = a.findViewById(R.id.ListViewSubjects);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            if (text(Steps.row(rv, i), R.id.txtNobatSubject).equals(label)) {
                Steps.row(rv, i).findViewById(R.id.rootNobatSubjects).performClick();
                // A subject click can start a load, so the helper returns only once the spinner is
                // hidden.
                Steps.until(() -> !a.progressDialog.isShowing());
                return;
            }
        throw new AssertionError("no subject " + label);
    }

    /**
     * i is an adapter position in RecyclerDate. The helper waits for the spinner that the date's
     * load shows.
     */
    private static void pickDate(NobatActivity a, int i) {
        Steps.row(a.findViewById(R.id.RecyclerDate), i).findViewById(R.id.DateListItem).performClick();
        Steps.until(() -> !a.progressDialog.isShowing());
    }

    /**
     * Returns the server's count for one time on a date, for doctor 101 and subject 11. It fails
     * if that time is missing.
     */
    private static int capacity(String date, String time) throws Exception {
        // Each entry of "times" holds "time" and "count". This call passes a null body where other
        // calls pass "".
        JSONArray times = new JSONObject(Steps.call(SITE + "AjaxGetTimefromApp/?id=101&date=" + date + "&SubID=11", null)).getJSONArray("times");
        for (int i = 0; i < times.length(); i++)
            if (times.getJSONObject(i).getString("time").equals(time)) return times.getJSONObject(i).getInt("count");
        throw new AssertionError("no time " + time);
    }

    private static void bookOnServer(String date, String time) {
        // Books with the fixed test national code, mobile and token for doctor 111's username and
        // subject 14. The time is sent unencoded.
        String answer = Steps.call(SITE + "AjaxSaveReceptionApp", "melli=" + Steps.nationalCode() + "&tel=" + Steps.MOBILE + "&date=" + date
                + "&time=" + time + "&username=dr-jafari&SubID2=14&token=" + Steps.TOKEN);
        // Success is judged by the raw answer containing "true", and that answer is the failure
        // message.
        assertTrue(answer, answer.contains("true"));
    }

    /**
     * fromEnd 1 picks the last date and 2 the one before it. The helper returns the date, its day
     * name, and its index as a string. For example, with 5 dates and fromEnd 2 the index is "3".
     */
    private static String[] dates14(int fromEnd) throws Exception {
        JSONArray dates = new JSONObject(Steps.call(SITE + "AjaxGetDatefromApp/?id=111&sub_id=14", "")).getJSONArray("Dates");
        JSONObject d = dates.getJSONObject(dates.length() - fromEnd);
        return new String[]{d.getString("date"), d.getString("dayname"), String.valueOf(dates.length() - fromEnd)};
    }

    // subject, last date, last time, summary, saved; the server's code shown and the slot's capacity fallen
    @Test
    public void booksASlotAndShowsTheServersCode() throws Exception {
        Steps.logIn(Steps.MOBILE, Steps.TOKEN);
        String melli = Steps.nationalCode();
        // The stored national code is expected to appear unchanged in the summary below.
        Steps.prefs().edit().putString("User_MelliCode", melli).commit();
        NobatActivity a = open("101", "dr-rezaei");
        pickSubject(a, "ویزیت حضوری");
        RecyclerView dates = a.findViewById(R.id.RecyclerDate);
        assertEquals(View.VISIBLE, dates.getVisibility());
        // The first-free-date line must start with its label text.
        assertTrue(((TextView) a.findViewById(R.id.txtFirstDateTime)).getText().toString().startsWith("اولین تاریخ آزاد"));
        // The last date in the list is picked.
        pickDate(a, dates.getAdapter().getItemCount() - 1);
        RecyclerView times = a.findViewById(R.id.ListViewTimes);
        View last = Steps.row(times, times.getAdapter().getItemCount() - 1);
        String time = text(last, R.id.txtTimeInList);
        // The last slot on that date is expected at 17:30.
        assertEquals("17:30", time);
        // Capacity is read before booking so the drop can be checked later. a.DATE holds the date
        // the screen picked.
        int before = capacity(a.DATE, time);
        // The row shows the same count the server gives, inside its capacity text.
        assertEquals("ظرفیت : " + before + " نفر", text(last, R.id.txtReceptionLimit));

        // Tapping a free slot shows the summary panel with the chosen time and the stored national
        // code.
        last.findViewById(R.id.rootNobatTimesLayout).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.LinearIsOkNobatInfo).getVisibility());
        assertEquals(time, text(a.getWindow().getDecorView(), R.id.txtNobatNotVerTime));
        assertEquals(melli, text(a.getWindow().getDecorView(), R.id.txtNobatNotVerNationalCode));
        a.findViewById(R.id.btnSaveNobat).performClick();
        // The wait ends when the success panel becomes visible.
        Steps.until(() -> a.findViewById(R.id.LinearOkNobat).getVisibility() == View.VISIBLE);

        String code = text(a.getWindow().getDecorView(), R.id.txtNobatVerifyCode);
        // The code shown must be exactly six digits.
        assertTrue(code, code.matches("\\d{6}"));
        // The booking takes one place, so a slot that had 3 places now has 2.
        assertEquals(before - 1, capacity(a.DATE, time));
        // The user's appointment list is fetched straight from the server to confirm that it
        // records the shown code.
        String mine = Steps.call("https://medlist.example/Users/AjaxUserMyNobats", "mob=" + Steps.MOBILE + "&type=nobats&token=" + Steps.TOKEN);
        assertTrue(mine.contains(code));
    }

    // a paid subject opens the website; an AllowNextMonth subject lists months, then that month's dates
    @Test
    public void paidSubjectOpensSiteAndNextMonthSubjectListsMonths() throws Exception {
        NobatActivity paid = open("101", "dr-rezaei");
        // Picking a paid subject starts an ACTION_VIEW intent for the site and does not continue
        // the in-app flow.
        pickSubject(paid, "\uD83D\uDCB3 ویزیت آنلاین");
        Intent site = shadowOf(paid).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // The page is SITE, then the doctor id, then this subject's sub parameter.
        assertEquals(SITE + "101/?sub=12", site.getDataString());

        NobatActivity a = open("102", "dr-karimi");
        // This subject shows RecyclerMonthes and keeps the date list hidden until a month is
        // chosen.
        pickSubject(a, "ویزیت عادی");
        RecyclerView months = a.findViewById(R.id.RecyclerMonthes);
        assertEquals(View.VISIBLE, months.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.RecyclerDate).getVisibility());
        // Three months are expected, and the second one is opened.
        assertEquals(3, months.getAdapter().getItemCount());
        View second = Steps.row(months, 1);
        // The start date shown on the month row is used below to check the dates that load.
        String start = text(second, R.id.txt_sDate);
        second.findViewById(R.id.DatesListItem).performClick();
        Steps.until(() -> !a.progressDialog.isShowing());
        RecyclerView dates = a.findViewById(R.id.RecyclerDate);
        assertEquals(View.VISIBLE, dates.getVisibility());
        assertTrue(a.nobatDateModels.size() > 10);
        // Every date loaded for the month must begin with the first eight characters of that
        // month's start date, and more than ten dates are expected.
        for (NobatDateModel d : a.nobatDateModels) assertTrue(d.getDate(), d.getDate().startsWith(start.substring(0, 8)));
    }

    // the national-code check (empty, length, repeated digit, check digit), the not-logged-in refusal, NumFaToEn
    @Test
    public void nationalCodeCheckNotLoggedInAndDigits() {
        NobatActivity a = open("101", "dr-rezaei");
        EditText input = a.findViewById(R.id.txtNationalCode);
        View save = a.findViewById(R.id.btnSaveNobat);
        // With an empty field and no stored code, the first save shows the missing-code message
        // and reveals the input.
        save.performClick();
        assertEquals("کد ملی الزامی است", Steps.sheet(a));
        assertEquals(View.VISIBLE, input.getVisibility());
        String wrong = "لطفا کد ملــی خود را به درستی وارد نمایید، کد ملی وارد شده کاملا اشتباه است";
        // The cases are blank input, nine digits, two all-repeated codes, and a code that differs
        // from the accepted 0012345679 only in its last digit. Each expected message is read from
        // the bottom sheet.
        String[][] cases = {{"   ", "کد ملی وارد نشده است"}, {"001234567", "کد ملی 10 رقمی است ...."},
                {"1111111111", wrong}, {"0000000000", wrong}, {"0012345678", wrong}};
        for (String[] c : cases) {
            input.setText(c[0]);
            save.performClick();
            // The failing input is the assertion message, so the case that broke is named.
            assertEquals(c[0], c[1], Steps.sheet(a));
        }
        // The code accepted here is 0012345679 written in Persian digits. It passes every check
        // and reaches the refusal for an unknown user, because this test calls no Steps.logIn.
        input.setText("۰۰۱۲۳۴۵۶۷۹");
        save.performClick();
        assertEquals("به علت مشخص نبودن کاربری شما ، امکان ثبت نوبت وجود ندارد، لطفا از قسمت کاربری وارد قسمت خروج شوید", Steps.sheet(a));
        // The preference keeps the code as typed, Persian digits included.
        assertEquals("۰۰۱۲۳۴۵۶۷۹", Steps.prefs().getString("User_MelliCode", ""));
        // NumFaToEn maps both Persian and Arabic-Indic digits to ASCII digits and leaves "-", the
        // space and "x" unchanged.
        assertEquals("0123456789-0123456789 x", a.NumFaToEn("۰۱۲۳۴۵۶۷۸۹-٠١٢٣٤٥٦٧٨٩ x"));
    }

    // a full slot shows its text and is refused when tapped
    @Test
    public void fullSlotIsRefused() throws Exception {
        // The date before the last one of subject 14 is used. Booking 10:00 there must leave that
        // slot full.
        String[] day = dates14(2);
        bookOnServer(day[0], "10:00");
        // Login happens after the server-side booking and before the screen opens.
        Steps.logIn(Steps.MOBILE, Steps.TOKEN);
        NobatActivity a = open("111", "dr-jafari");
        pickSubject(a, "معاینه عمومی");
        // The index from dates14 must match the screen's own date list, and the next line checks
        // this against a.DATE.
        pickDate(a, Integer.parseInt(day[2]));
        assertEquals(day[0], a.DATE);
        // The full 10:00 slot is expected as the first time row.
        View full = Steps.row(a.findViewById(R.id.ListViewTimes), 0);
        assertEquals("ظرفیت تکمــیل شـد", text(full, R.id.txtReceptionLimit));
        full.findViewById(R.id.rootNobatTimesLayout).performClick();
        // Tapping a full slot shows a refusal naming its time and keeps the summary hidden.
        assertEquals("ساعت 10:00 قابل پذیرش نیست", Steps.sheet(a));
        assertEquals(View.GONE, a.findViewById(R.id.LinearIsOkNobatInfo).getVisibility());
    }

    // a day at its limit shows the full-day message with the first free date, and no times
    @Test
    public void fullDayIsRefused() throws Exception {
        // The last date of subject 14 is used. Booking 10:00 and 10:20 brings that day to its
        // limit.
        String[] day = dates14(1);
        bookOnServer(day[0], "10:00");
        bookOnServer(day[0], "10:20");
        NobatActivity a = open("111", "dr-jafari");
        pickSubject(a, "معاینه عمومی");
        pickDate(a, Integer.parseInt(day[2]));
        String message = Steps.sheet(a);
        // The message names the day and date and then the first free date. Only its prefix is
        // compared, because the free date depends on server data.
        assertTrue(message, message.startsWith("متاسفانه سقف نوبت دهی برای روز " + day[1] + " " + day[0] + " پرشده است. اولین تاریخ آزاد "));
        assertEquals(View.GONE, a.findViewById(R.id.ListViewTimes).getVisibility());
    }
}
