/*
 * Holds ten values for one record: an Integer id and nine Strings covering Name, Code, MelliCode,
 * Date, Time, DrName, Subject, Requested and Mob. The constructor fills every field, and each
 * field has a getter and setter that store and return references unchanged.
 */
package ralvorix.samangan.ir.doctoryabappvolley.Model;

@SuppressWarnings({"JavaDoc", "unused", "WeakerAccess"})
public class MyNobatsModel {


    // After id come nine String parameters in a row, with Mob last. A misordered call compiles
    // without error and silently puts values in the wrong fields.
    public MyNobatsModel(Integer id, String name, String code, String melliCode, String date, String time, String drName, String subject, String requested, String Mob) {
        this.id = id;
        Name = name;
        Code = code;
        MelliCode = melliCode;
        Date = date;
        Time = time;
        DrName = drName;
        Subject = subject;
        Requested = requested;
        this.Mob = Mob;
    }

    public String getMob() {
        return Mob;
    }

    public void setMob(String mob) {
        Mob = mob;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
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

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }

    public String getRequested() {
        return Requested;
    }

    public void setRequested(String requested) {
        Requested = requested;
    }

    // id is the only non-String field; being an Integer, it may be null.
    Integer id;
    String Name;
    String Code;
    String MelliCode;
    String Date;
    String Time;
    String DrName;
    String Subject;
    String Requested;
    // The constructor assigns this field with this.Mob because its parameter has exactly the same
    // name.
    String Mob;
}
