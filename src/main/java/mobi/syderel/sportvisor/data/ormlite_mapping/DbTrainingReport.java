/*
 * Maps a training report row in the report table, holding a comment, an end flag and two child
 * collections, one of photos and one of members. ORMLite fills the collections from the child
 * tables whose rows refer back to this report.
 */
package mobi.syderel.sportvisor.data.ormlite_mapping;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "report")
public class DbTrainingReport {
    public DbTrainingReport() {}

    public DbTrainingReport(int id) {
        this.id = id;
    }

    /**
     * The id is given by the caller through the constructor or setId; the database does not
     * generate it.
     */
    @DatabaseField(columnName = "id_report", id = true)
    int id;
    @DatabaseField(columnName = "comment")
    String comment;
    /**
     * Stored as a column and read and written through isIs_end and setIs_end.
     */
    @DatabaseField(columnName = "is_end")
    boolean is_end;

    /**
     * An eager collection is loaded together with the report whenever the report is read. There is
     * no setter, so callers get it through getPhotos after ORMLite has filled it.
     */
    @ForeignCollectionField(eager = true)
    ForeignCollection<DbTrainingReportPhoto> photos;

    /**
     * Also eager, so every read of a report also loads all of its member rows.
     */
    @ForeignCollectionField(eager = true)
    ForeignCollection<DbTrainingMember> students;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public ForeignCollection<DbTrainingReportPhoto> getPhotos() {
        return photos;
    }

    public ForeignCollection<DbTrainingMember> getStudents() {
        return students;
    }

    public boolean isIs_end() {
        return is_end;
    }

    public void setIs_end(boolean is_end) {
        this.is_end = is_end;
    }
}
