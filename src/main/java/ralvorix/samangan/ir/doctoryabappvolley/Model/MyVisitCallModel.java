package ralvorix.samangan.ir.doctoryabappvolley.Model;

/**
 * One tele-visit of the user. st is the status: 0 unpaid, 1 awaiting the call, 2 done,
 * 4 cancelled.
 */
public class MyVisitCallModel {
    private int id;
    private String dr_username;
    private String date;
    private String time;
    private int st;
    /**
     * The payment is kept as the server's text, not as a number.
     */
    private String pay;
    /**
     * Only a done visit (st 2) is expected to carry a usable token.
     */
    private String token;

    /**
     * The argument order is MyVisitCallActivity's. The three unnamed texts (the 3rd, 4th and 7th
     * arguments) are always passed empty there and are not kept.
     */
    public MyVisitCallModel(int id, String dr_username, String unused1, String unused2, String date, String time,
                            String unused3, int st, String pay, String token) {
        this.id = id;
        this.dr_username = dr_username;
        this.date = date;
        this.time = time;
        this.st = st;
        this.pay = pay;
        this.token = token;
    }

    public int getId() {
        return id;
    }

    public String getDr_username() {
        return dr_username;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public int getSt() {
        return st;
    }

    public String getPay() {
        return pay;
    }

    // Token of the prescription page of a done visit.
    public String getToken() {
        return token;
    }
}
