package ralvorix.samangan.ir.doctoryabappvolley.Model;

/**
 * A city row of the city spinner: its shown name and its id text ("-1" for the placeholder row).
 */
public class CityModel {
    private String Name;
    private String Id;

    /**
     * The argument order is name, id.
     */
    public CityModel(String name, String id) {
        // Kept exactly as given. Nothing here checks for null or trims the text.
        Name = name;
        Id = id;
    }

    public String getName() {
        return Name;
    }

    // Returns the stored string itself, so a reference compare with the "-1" literal still works.
    public String getId() {
        return Id;
    }
}
