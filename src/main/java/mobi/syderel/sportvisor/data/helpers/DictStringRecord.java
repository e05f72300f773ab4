/*
 * Value holder pairing an int id with display text and an optional helper key. The fields are set
 * only by the constructors and have no setters, and toString returns the display text so list
 * adapters can show a record directly.
 */
package mobi.syderel.sportvisor.data.helpers;

/**
 * One entry of a spinner or suggestion list: the id sent to the server, the text shown, and an
 * optional helper string (a request key such as "score" or "male"). Records are compared by
 * identity.
 */
public class DictStringRecord {

    private int id;
    private String value;
    /**
     * Stays null when the two-argument constructor is used.
     */
    private String helper;

    /**
     * Leaves helper null; use the three-argument form when a request key has to travel with the
     * entry.
     */
    public DictStringRecord(int id, String value) {
        this.id = id;
        this.value = value;
    }

    public DictStringRecord(int id, String value, String helper) {
        this.id = id;
        this.value = value;
        this.helper = helper;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public String getHelper() {
        return helper;
    }

    /**
     * ArrayAdapter shows an item through toString where its adapter does not set the text itself
     * (DictStringArrayAdapter's drop-down rows).
     */
    @Override
    public String toString() {
        return value;
    }
}
