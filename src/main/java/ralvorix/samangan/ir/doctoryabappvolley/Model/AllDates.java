/*
 * Holds one record of Month, Name, start and end date strings and an Integer SubID. Values are set
 * through the constructor or setters and are never parsed or checked.
 */
package ralvorix.samangan.ir.doctoryabappvolley.Model;

@SuppressWarnings({"JavaDoc", "PointlessBooleanExpression", "ConstantConditions", "unused", "WeakerAccess"})
public class AllDates {

    // The fields are package-private, so other classes in the Model package can bypass the
    // accessors.
    String Month;
    String Name;
    String sDate;
    String eDate;
    // This is an Integer, so it may be null; unboxing a null into an int throws
    // NullPointerException.
    Integer SubID;

    public AllDates(String month, String name, String sDate, String eDate, Integer subID) {
        Month = month;
        Name = name;
        this.sDate = sDate;
        this.eDate = eDate;
        SubID = subID;
    }


    public String getMonth() {
        return Month;
    }

    public void setMonth(String month) {
        Month = month;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getsDate() {
        return sDate;
    }

    public void setsDate(String sDate) {
        this.sDate = sDate;
    }

    public String geteDate() {
        return eDate;
    }

    public void seteDate(String eDate) {
        this.eDate = eDate;
    }

    public Integer getSubID() {
        return SubID;
    }

    public void setSubID(Integer subID) {
        SubID = subID;
    }
}
