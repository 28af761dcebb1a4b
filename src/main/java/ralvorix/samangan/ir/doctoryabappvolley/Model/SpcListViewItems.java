/*
 * Holds one list entry's Name, SubDr, City, Phone, Id and Street as Strings. SpcListAdepter reads
 * name, sub, city, id and street from it when binding a row.
 */
package ralvorix.samangan.ir.doctoryabappvolley.Model;

@SuppressWarnings({"JavaDoc", "unused", "WeakerAccess"})
public class SpcListViewItems {


    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getSubDr() {
        return SubDr;
    }

    public void setSubDr(String subDr) {
        SubDr = subDr;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getStreet() {
        return Street;
    }

    public void setStreet(String street) {
        Street = street;
    }

    String Name;
    String SubDr;
    String City;
    String Phone;
    String Id;
    String Street;


    // Parameter order is name, subDr, city, phone, id, street, which differs from the getter order
    // above. All six are Strings, so a swapped argument compiles silently.
    public SpcListViewItems(String name, String subDr, String city, String phone, String id, String street) {
        Name = name;
        SubDr = subDr;
        City = city;
        Phone = phone;
        Id = id;
        Street = street;
    }

}
