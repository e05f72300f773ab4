/*
 * Stores name/value string pairs in the saved_values table, with one row per name. getValueFromDb
 * looks up a value by its name. saveToDb updates the value of an existing row with that name, or
 * else inserts this object as a new row.
 */
package mobi.syderel.sportvisor.data.ormlite_mapping;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

import mobi.syderel.sportvisor.data.helpers.DbHelperFactory;

@DatabaseTable(tableName = "saved_values")
public class DbSavedValue {
    public DbSavedValue() { }
    public DbSavedValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * The database assigns this id, and it is used only as the row key. Lookups go by name.
     */
    @DatabaseField(columnName = "id_saved", generatedId = true)
    int id;
    /**
     * The unique constraint matches saveToDb, which updates a row that already has the name
     * instead of inserting a second one.
     */
    @DatabaseField(columnName = "name", unique = true)
    String name;
    @DatabaseField(columnName = "value")
    String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Returns the value of the first row matching the name, or null when no row matches. A stored
     * null value also comes back as null, so the two cases look the same to callers.
     */
    public static String getValueFromDb(String name) {
        List<DbSavedValue> s = DbHelperFactory.getHelper().getSavedValueRuntimeDAO().queryForEq("name", name);
        if(s.isEmpty())
            return null;
        return s.get(0).getValue();
    }

    /**
     * On a match, the stored row's value is overwritten and updated, so this object's own id stays
     * unset. With no match, create inserts this object and ORMLite fills in its generated id.
     */
    public void saveToDb() {
        List<DbSavedValue> s = DbHelperFactory.getHelper().getSavedValueRuntimeDAO().queryForEq("name", this.name);
        if(!s.isEmpty()) {
            s.get(0).setValue(this.value);
            DbHelperFactory.getHelper().getSavedValueRuntimeDAO().update(s.get(0));
        } else
            DbHelperFactory.getHelper().getSavedValueRuntimeDAO().create(this);
    }
}
