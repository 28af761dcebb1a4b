/*
 * Holds a Subject and SubID as Strings together with an AllowNextMonth flag and an Integer
 * limitNextMonth, all set by the constructor at the end of the class.
 */
package ralvorix.samangan.ir.doctoryabappvolley.Model;

@SuppressWarnings("unused")
public class NobatSubjectsModel {
    String Subject;
    String SubID;

    /**
     * AllowNextMonth is a primitive boolean. limitNextMonth is an Integer that can hold null, and
     * reading it into an int then throws NullPointerException.
     */
    boolean AllowNextMonth;
    Integer limitNextMonth;

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }

    public String getSubID() {
        return SubID;
    }

    public void setSubID(String subID) {
        SubID = subID;
    }

    public boolean isAllowNextMonth() {
        return AllowNextMonth;
    }

    public void setAllowNextMonth(boolean allowNextMonth) {
        AllowNextMonth = allowNextMonth;
    }

    public Integer getLimitNextMonth() {
        return limitNextMonth;
    }

    public void setLimitNextMonth(Integer limitNextMonth) {
        this.limitNextMonth = limitNextMonth;
    }

    /**
     * The constructor parameter AllowNextMonth shadows the field, hence the this. qualifier.
     */
    public NobatSubjectsModel(String subject, String subID, boolean AllowNextMonth, Integer limitNextMonth) {
        Subject = subject;
        SubID = subID;
        this.AllowNextMonth = AllowNextMonth;
        this.limitNextMonth = limitNextMonth;
    }
}
