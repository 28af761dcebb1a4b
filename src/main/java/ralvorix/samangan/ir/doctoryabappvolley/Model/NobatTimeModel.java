/*
 * Keeps one entry's time, count, subid, monthname and clock, all supplied to the constructor and
 * readable or replaceable through accessors.
 */
package ralvorix.samangan.ir.doctoryabappvolley.Model;

@SuppressWarnings("JavaDoc")
public class NobatTimeModel {
    String time;
    /**
     * count and subid are Integers and may be null; unboxing either into an int would throw
     * NullPointerException.
     */
    Integer count;
    Integer subid;
    String monthname;
    String clock;

    /**
     * Every parameter shares its field's name, so each assignment needs the this. qualifier.
     */
    public NobatTimeModel(String time, Integer count, Integer subid, String monthname, String clock) {
        this.time = time;
        this.count = count;
        this.subid = subid;
        this.monthname = monthname;
        this.clock = clock;
    }


    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getSubid() {
        return subid;
    }

    public void setSubid(Integer subid) {
        this.subid = subid;
    }

    public String getMonthname() {
        return monthname;
    }

    public void setMonthname(String monthname) {
        this.monthname = monthname;
    }

    public String getClock() {
        return clock;
    }

    public void setClock(String clock) {
        this.clock = clock;
    }
}
