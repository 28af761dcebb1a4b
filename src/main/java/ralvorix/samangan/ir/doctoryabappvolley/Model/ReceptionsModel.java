/*
 * Holds eight Strings for one record: Name, Code, MelliCode, Mob, Date, Time, DrName and
 * SubjectOfReception. They are filled by the constructor and read or replaced through plain
 * getters and setters, with no validation.
 */
package ralvorix.samangan.ir.doctoryabappvolley.Model;

@SuppressWarnings({"JavaDoc", "unused", "WeakerAccess"})
public class ReceptionsModel {
    // The fields are package-private, so other classes in the Model package can read or write them
    // directly.
    String Name;
    String Code;
    String MelliCode;
    String Mob;
    String Date;
    String Time;
    String DrName;
    String SubjectOfReception;


    // All eight parameters are Strings. Here mob comes fourth, whereas MyNobatsModel takes Mob
    // last, so call sites must follow each constructor's own order.
    public ReceptionsModel(String name, String code, String melliCode, String mob, String date, String time, String drName, String subjectOfReception) {
        Name = name;
        Code = code;
        MelliCode = melliCode;
        Mob = mob;
        Date = date;
        Time = time;
        DrName = drName;
        SubjectOfReception = subjectOfReception;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getMelliCode() {
        return MelliCode;
    }

    public void setMelliCode(String melliCode) {
        MelliCode = melliCode;
    }

    public String getMob() {
        return Mob;
    }

    public void setMob(String mob) {
        Mob = mob;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public String getDrName() {
        return DrName;
    }

    public void setDrName(String drName) {
        DrName = drName;
    }

    public String getSubjectOfReception() {
        return SubjectOfReception;
    }

    public void setSubjectOfReception(String subjectOfReception) {
        SubjectOfReception = subjectOfReception;
    }
}
