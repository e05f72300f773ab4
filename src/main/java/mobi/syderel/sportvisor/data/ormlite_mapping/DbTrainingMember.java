/*
 * Maps one member row of the running training report through ORMLite. Each member is linked to its
 * DbTrainingReport by the id_report foreign key and owns DbTrainingMemberPhoto rows through their
 * id_member key. The constructor sets the key and the report. Score and comment change later
 * through setters, and they persist only when the row is updated through the DAO.
 */
package mobi.syderel.sportvisor.data.ormlite_mapping;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A student of the running training report, keyed by the student's user id. The table name is the
 * one TrainingReportFragment clears with "delete from photos" through this class's DAO.
 */
@DatabaseTable(tableName = "photos")
public class DbTrainingMember {
    /**
     * No-arg constructor required by ORMLite.
     */
    public DbTrainingMember() {
    }

    public DbTrainingMember(int id, DbTrainingReport report) {
        this.id = id;
        this.report = report;
    }

    /**
     * The caller supplies the primary key (the user id). It is not generated.
     */
    @DatabaseField(columnName = "id_member", id = true)
    int id;
    /**
     * Mark 0-5; 0 means not set.
     */
    @DatabaseField(columnName = "score")
    int score;
    @DatabaseField(columnName = "comment")
    String comment;
    /**
     * Back reference that DbTrainingReport.students is built from.
     */
    @DatabaseField(columnName = "id_report", foreign = true)
    DbTrainingReport report;

    /**
     * Eager, so ORMLite loads this member's photos together with the member when it is read from
     * the database. The collection holds the DbTrainingMemberPhoto rows whose id_member matches
     * this id.
     */
    @ForeignCollectionField(eager = true)
    ForeignCollection<DbTrainingMemberPhoto> photos;

    public int getId() {
        return id;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public ForeignCollection<DbTrainingMemberPhoto> getPhotos() {
        return photos;
    }
}
