/*
 * Holds an Id and Denumire string pair with plain getters and setters; the one-argument
 * constructor sets only Denumire, leaving Id null until setId is called.
 */
package pelrano.drpcivehun;

public class CodRegulamentClass {
    String Id;
    String Denumire;

    public CodRegulamentClass(String denumire) {
        Denumire = denumire;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getDenumire() {
        return Denumire;
    }

    public void setDenumire(String denumire) {
        Denumire = denumire;
    }

    public CodRegulamentClass(String id, String denumire) {
        Id = id;
        Denumire = denumire;
    }
}
