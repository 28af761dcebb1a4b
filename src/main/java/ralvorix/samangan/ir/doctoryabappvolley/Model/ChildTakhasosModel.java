package ralvorix.samangan.ir.doctoryabappvolley.Model;

/**
 * A related-specialty chip on the search results: the specialty id, the city id it keeps, and the
 * label shown.
 */
public class ChildTakhasosModel {
    private String IdT;
    private String IdC;
    private String Name;

    /**
     * The argument order is specialty id, city id, name.
     */
    public ChildTakhasosModel(String idT, String idC, String name) {
        // No setters, so a chip's ids and label are fixed once built.
        IdT = idT;
        IdC = idC;
        Name = name;
    }

    public String getIdT() {
        return IdT;
    }

    public String getIdC() {
        return IdC;
    }

    public String getName() {
        return Name;
    }
}
