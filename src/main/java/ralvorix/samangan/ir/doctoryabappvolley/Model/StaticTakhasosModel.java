/*
 * Holds three Strings, IMG, ID and Name, set in the constructor and changeable through setters.
 */
package ralvorix.samangan.ir.doctoryabappvolley.Model;

@SuppressWarnings("JavaDoc")
public class StaticTakhasosModel {

    /**
     * Unlike the other models these fields are private, so only the accessors reach them.
     */
    private String IMG;
    private String ID;
    private String Name;

    public StaticTakhasosModel(String IMG, String ID, String name) {
        this.IMG = IMG;
        this.ID = ID;
        Name = name;
    }

    public String getIMG() {
        return IMG;
    }

    public void setIMG(String IMG) {
        this.IMG = IMG;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
