/*
 * Maps one photo of the training report itself through ORMLite: the file path, the server's id for
 * it, and the owning DbTrainingReport, which gathers these rows through id_report. It has the same
 * fields as DbTrainingMemberPhoto but belongs to the report instead of a member, so the two kinds
 * of photo live in separate tables.
 */
package mobi.syderel.sportvisor.data.ormlite_mapping;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Local photo attached to the training report itself. server_id stays 0 until the photo is
 * uploaded.
 */
@DatabaseTable(tableName = "report_photos")
public class DbTrainingReportPhoto {
    /**
     * No-arg constructor required by ORMLite.
     */
    public DbTrainingReportPhoto() {
    }

    public DbTrainingReportPhoto(DbTrainingReport report, String photo) {
        this.report = report;
        this.photo = photo;
    }

    @DatabaseField(columnName = "id_photo", generatedId = true)
    int id;
    /**
     * Path of the image file on the device.
     */
    @DatabaseField(columnName = "photo")
    String photo;
    @DatabaseField(columnName = "server_id")
    int server_id;
    /**
     * Back reference that DbTrainingReport.photos is built from.
     */
    @DatabaseField(columnName = "id_report", foreign = true)
    DbTrainingReport report;

    public String getPhoto() {
        return photo;
    }

    public int getServer_id() {
        return server_id;
    }

    /**
     * Changes only the object. The row keeps its old value until it is updated through the DAO.
     */
    public void setServer_id(int server_id) {
        this.server_id = server_id;
    }
}
