/*
 * Maps the rating_type table through ORMLite: each row ties a sport id to a rating type's title,
 * server value and icon url. Rows are built with the four-argument constructor and inserted, and
 * the database fills in the id column. Readers get the three text values back through getters. id
 * and sporttypeId have no getters here.
 */
package mobi.syderel.sportvisor.data.ormlite_mapping;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Rating type offered for one sport. Rows are deleted and created again on every start, so the id
 * is generated; callers select by the "id_sporttype" column.
 */
@DatabaseTable(tableName = "rating_type")
public class DbRatingType {
    /**
     * No-arg constructor required by ORMLite.
     */
    public DbRatingType() {
    }

    /**
     * value is the rating type's name as the server knows it (ratingtype_name), title the text
     * shown, imageUrl the icon's url.
     */
    public DbRatingType(int sporttypeId, String title, String value, String imageUrl) {
        this.sporttypeId = sporttypeId;
        this.title = title;
        this.value = value;
        this.imageUrl = imageUrl;
    }

    @DatabaseField(columnName = "id_ratingtype", generatedId = true)
    int id;
    @DatabaseField(columnName = "id_sporttype")
    int sporttypeId;
    @DatabaseField(columnName = "title")
    String title;
    @DatabaseField(columnName = "value")
    String value;
    @DatabaseField(columnName = "image_url")
    String imageUrl;

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
