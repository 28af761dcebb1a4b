/*
 * Carries one entry's Content, date, ans_dr and RateStar as plain Strings, with matching getters
 * and setters.
 */
package ralvorix.samangan.ir.doctoryabappvolley.Model;

@SuppressWarnings({"JavaDoc", "unused", "WeakerAccess"})
public class DrComments {


    // All four parameters are Strings, so swapped arguments still compile; call sites must keep
    // this order.
    public DrComments(String content, String date, String ans_dr, String rateStar) {
        Content = content;
        this.date = date;
        this.ans_dr = ans_dr;
        RateStar = rateStar;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAns_dr() {
        return ans_dr;
    }

    public void setAns_dr(String ans_dr) {
        this.ans_dr = ans_dr;
    }

    public String getRateStar() {
        return RateStar;
    }

    public void setRateStar(String rateStar) {
        RateStar = rateStar;
    }

    // The fields sit after the methods and are package-private.
    String Content;
    String date;
    String ans_dr;
    String RateStar;
}
