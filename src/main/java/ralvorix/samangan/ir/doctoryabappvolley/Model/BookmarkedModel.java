/*
 * Holds a bookmark's drid, drName, takhasos and city as four Strings, given in the constructor and
 * replaceable through setters.
 */
package ralvorix.samangan.ir.doctoryabappvolley.Model;

@SuppressWarnings("JavaDoc")
public class BookmarkedModel {
    /**
     * drid is a String here, while DataBaseHelper stores dr_id as INTEGER and takes an Integer, so
     * values moving between the two need converting.
     */
    String drid;
    String drName;
    String takhasos;
    String city;

    public BookmarkedModel(String ID, String name, String tak, String ct) {
        drid = ID;
        drName = name;
        takhasos = tak;
        city = ct;
    }

    public String getDrid() {
        return drid;
    }

    public void setDrid(String drid) {
        this.drid = drid;
    }

    public String getDrName() {
        return drName;
    }

    public void setDrName(String drName) {
        this.drName = drName;
    }

    public String getTakhasos() {
        return takhasos;
    }

    public void setTakhasos(String takhasos) {
        this.takhasos = takhasos;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
    
}
