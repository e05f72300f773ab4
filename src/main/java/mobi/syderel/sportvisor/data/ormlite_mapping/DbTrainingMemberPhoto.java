/*
 * Maps one photo of a report member through ORMLite: the file path, the id the server gave it, and
 * the owning DbTrainingMember. The row id is generated, so one member can hold any number of
 * photos, and the same path may appear more than once.
 */
package mobi.syderel.sportvisor.data.ormlite_mapping;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Local photo attached to one member of the training report. server_id stays 0 until the photo is
 * uploaded.
 */
@DatabaseTable(tableName = "members_photos")
public class DbTrainingMemberPhoto {
    /**
     * No-arg constructor required by ORMLite.
     */
    public DbTrainingMemberPhoto() {
    }

    public DbTrainingMemberPhoto(DbTrainingMember member, String photo) {
        this.member = member;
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
     * Back reference that DbTrainingMember.photos is built from.
     */
    @DatabaseField(columnName = "id_member", foreign = true)
    DbTrainingMember member;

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
