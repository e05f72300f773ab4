/*
 * Maps the sporttype table through ORMLite, one row per sport id with its title. Both values are
 * set once through the constructor and only read afterwards, since the class has getters but no
 * setters.
 */
package mobi.syderel.sportvisor.data.ormlite_mapping;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Sport type as the server lists it. The id is the server's sport id (see SporttypeHelper), not a
 * generated one, so createIfNotExists keeps one row per sport.
 */
@DatabaseTable(tableName = "sporttype")
public class DbSporttype {
    /**
     * No-arg constructor required by ORMLite.
     */
    public DbSporttype() {
    }

    public DbSporttype(int id, String title) {
        this.id = id;
        this.title = title;
    }

    @DatabaseField(columnName = "id_sporttype", id = true)
    int id;
    @DatabaseField(columnName = "title")
    String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
