package ralvorix.samangan.ir.doctoryabappvolley.Model;

/**
 * One doctor row of the search results, as Activity_Searched_Dr reads it from the server.
 */
public class SearchDrModel {
    private String id;
    private String name;
    private String sub_dr;
    private String street;
    private String city;
    /**
     * The server's rating text is kept raw. ShowSingleDrInfo swaps "/" for "." before parsing its
     * own copy.
     */
    private String rating;
    private String username;
    /**
     * Whether the doctor takes appointments. ShowSingleDrInfo shows its booking button only when
     * this flag is true.
     */
    private boolean hasNobat;
    /**
     * Whether a photo exists. Without one, no image request is made for the row.
     */
    private boolean hasPic;

    /**
     * The argument order is the server row's: id, name, sub_dr, street, city, phone, rating,
     * username, hasNobat, hasPic. The phone is taken but not kept, since no row shows it.
     */
    public SearchDrModel(String id, String name, String sub_dr, String street, String city, String phone,
                         String rating, String username, boolean hasNobat, boolean hasPic) {
        // The phone argument is dropped here.
        this.id = id;
        this.name = name;
        this.sub_dr = sub_dr;
        this.street = street;
        this.city = city;
        this.rating = rating;
        this.username = username;
        this.hasNobat = hasNobat;
        this.hasPic = hasPic;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSub_dr() {
        return sub_dr;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getRating() {
        return rating;
    }

    // A username longer than 3 characters marks a verified doctor in the list.
    public String getUsername() {
        return username;
    }

    public boolean isHasNobat() {
        return hasNobat;
    }

    public boolean isHasPic() {
        return hasPic;
    }
}
