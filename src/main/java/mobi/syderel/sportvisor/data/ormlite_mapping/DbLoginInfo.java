/*
 * Keeps the signed-in user's token, id, names, avatar and role as a row in the login_info table
 * through ORMLite. save deletes every existing row and then creates this one, so a successful save
 * leaves exactly one row. getInfo reads the first row back, and clear removes all rows. Each call
 * fetches the DAO afresh from DbHelperFactory, so no state is held between calls.
 */
package mobi.syderel.sportvisor.data.ormlite_mapping;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

import mobi.syderel.sportvisor.data.helpers.DbHelperFactory;

@DatabaseTable(tableName = "login_info")
public class DbLoginInfo {
    /**
     * ORMLite builds objects read from the table through this no-argument constructor and then
     * fills the annotated fields.
     */
    public DbLoginInfo() {
    }

    public DbLoginInfo(String token, int user_id, String avatar, String lastname, String firstname, String role) {
        this.token = token;
        this.user_id = user_id;
        this.avatar = avatar;
        this.lastname = lastname;
        this.firstname = firstname;
        this.role = role;
    }

    @DatabaseField(columnName = "token")
    String token;
    /**
     * user_id is the primary key of the row, not a generated value. Because save empties the table
     * before creating, a new login never collides with an older row.
     */
    @DatabaseField(columnName = "user_id", id = true)
    int user_id;
    @DatabaseField(columnName = "avatar")
    String avatar;
    @DatabaseField(columnName = "lastname")
    String lastname;
    @DatabaseField(columnName = "firstname")
    String firstname;
    @DatabaseField(columnName = "role")
    String role;

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    /**
     * Returns the first row from queryForAll, or null when the table is empty. Callers such as
     * EditPerson.toParams call getToken on the result directly, so a login must have been saved
     * before they run.
     */
    public static DbLoginInfo getInfo() {
        List<DbLoginInfo> res = DbHelperFactory.getHelper().getLoginInfoRuntimeDAO().queryForAll();
        if (res == null || res.isEmpty()) return null;
        return res.get(0);
    }

    /**
     * Deletes all stored rows before creating this one, so a new login replaces the old one even
     * when the user id differs. The delete and the create are separate DAO calls and are not
     * joined into one step here.
     */
    public void save() {
        List<DbLoginInfo> res = DbHelperFactory.getHelper().getLoginInfoRuntimeDAO().queryForAll();
        if (res != null && !res.isEmpty()) DbHelperFactory.getHelper().getLoginInfoRuntimeDAO().delete(res);
        DbHelperFactory.getHelper().getLoginInfoRuntimeDAO().create(this);
    }

    /**
     * Removes every stored login row. When the table is already empty it does nothing.
     */
    public static void clear() {
        List<DbLoginInfo> res = DbHelperFactory.getHelper().getLoginInfoRuntimeDAO().queryForAll();
        if (res != null && !res.isEmpty()) DbHelperFactory.getHelper().getLoginInfoRuntimeDAO().delete(res);
    }
}
