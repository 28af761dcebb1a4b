/*
 * Stores six String values for one entry: UserMob, User_Name, Rating, Text, Date and AnsDr. They
 * are set by the constructor and exposed through plain accessors.
 */
package ralvorix.samangan.ir.doctoryabappvolley.Model;

@SuppressWarnings("JavaDoc")
public class DrCommentsModel {

    /**
     * All six parameters are Strings, so the compiler cannot catch a reordering; the argument
     * order must match this list.
     */
    public DrCommentsModel(String userMob, String user_Name, String rating, String text, String date, String ansDr) {
        UserMob = userMob;
        User_Name = user_Name;
        Rating = rating;
        Text = text;
        Date = date;
        AnsDr = ansDr;
    }

    public String getUserMob() {
        return UserMob;
    }

    public void setUserMob(String userMob) {
        UserMob = userMob;
    }

    public String getUser_Name() {
        return User_Name;
    }

    public void setUser_Name(String user_Name) {
        User_Name = user_Name;
    }

    public String getRating() {
        return Rating;
    }

    public void setRating(String rating) {
        Rating = rating;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getAnsDr() {
        return AnsDr;
    }

    public void setAnsDr(String ansDr) {
        AnsDr = ansDr;
    }

    String UserMob;
    String User_Name;
    /**
     * Rating is kept as text, so any numeric use requires parsing it first.
     */
    String Rating;
    String Text;
    String Date;
    String AnsDr;
}
