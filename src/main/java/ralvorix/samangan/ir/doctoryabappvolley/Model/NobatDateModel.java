/*
 * Pairs a DayName string with a Date string, both set in the constructor and exposed through plain
 * accessors.
 */
package ralvorix.samangan.ir.doctoryabappvolley.Model;

@SuppressWarnings("JavaDoc")
public class NobatDateModel {
    String DayName;
    String Date;

    public NobatDateModel(String dayName, String date) {
        DayName = dayName;
        Date = date;
    }

    public String getDayName() {
        return DayName;
    }

    public void setDayName(String dayName) {
        DayName = dayName;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }
}
