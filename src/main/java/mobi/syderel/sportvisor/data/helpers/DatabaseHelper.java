package mobi.syderel.sportvisor.data.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import mobi.syderel.sportvisor.Configuration;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbRatingType;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbSavedValue;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbSporttype;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbTrainingMember;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbTrainingMemberPhoto;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbTrainingReport;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbTrainingReportPhoto;

/**
 * Database helper class used to manage the creation and upgrading of your
 * database. This class also usually provides the DAOs used by the other
 * classes.
 * 
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	// name of the database file for your application
	private static final String DATABASE_NAME = "sportvisor.db";

	private final static String TAG = DatabaseHelper.class.getSimpleName();

	// the DAO objects
	private Dao<DbSporttype, Integer> sporttypeDao = null;
	private RuntimeExceptionDao<DbSporttype, Integer> sporttypeRuntimeDao = null;

	private Dao<DbSavedValue, Integer> savedValueDao = null;
	private RuntimeExceptionDao<DbSavedValue, Integer> savedValueRuntimeDao = null;

	private Dao<DbRatingType, Integer> ratingTypeDao = null;
	private RuntimeExceptionDao<DbRatingType, Integer> ratingTypeRuntimeDao = null;

	private Dao<DbLoginInfo, Integer> loginInfoDao = null;
	private RuntimeExceptionDao<DbLoginInfo, Integer> loginInfoRuntimeDao = null;

	private Dao<DbTrainingReport, Integer> reportDao = null;
	private RuntimeExceptionDao<DbTrainingReport, Integer> reportRuntimeDao = null;

	private Dao<DbTrainingMember, Integer> memberDao = null;
	private RuntimeExceptionDao<DbTrainingMember, Integer> memberRuntimeDao = null;

	private Dao<DbTrainingMemberPhoto, Integer> mphotoDao = null;
	private RuntimeExceptionDao<DbTrainingMemberPhoto, Integer> mphotoRuntimeDao = null;

	private Dao<DbTrainingReportPhoto, Integer> rphotoDao = null;
	private RuntimeExceptionDao<DbTrainingReportPhoto, Integer> rphotoRuntimeDao = null;

	public DatabaseHelper(Context context) {
		// Version 18 is the schema version. Raising it makes existing installs run onUpgrade,
		// which drops every table and recreates it, so all stored rows are lost.
		super(context, DATABASE_NAME, null, Configuration.DATABASE_VERSION);
	}

	/**
	 * This is called when the database is first created. Usually you should
	 * call createTable statements here to create the tables that will store
	 * your data.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// If one createTable fails, the tables before it stay and the rest are never created. The
		// error is rethrown, so opening the database fails instead of going on with a partial
		// schema.
		try {
			// A new entity class must be added here and also to the drop list in onUpgrade.
			// Otherwise a fresh install or an upgrade leaves its table missing or stale.
			TableUtils.createTable(connectionSource, DbSporttype.class);
			TableUtils.createTable(connectionSource, DbSavedValue.class);
			TableUtils.createTable(connectionSource, DbRatingType.class);
			TableUtils.createTable(connectionSource, DbLoginInfo.class);
			TableUtils.createTable(connectionSource, DbTrainingReport.class);
			TableUtils.createTable(connectionSource, DbTrainingMember.class);
			TableUtils.createTable(connectionSource, DbTrainingReportPhoto.class);
			TableUtils.createTable(connectionSource, DbTrainingMemberPhoto.class);
		} catch (SQLException e) {
			Log.e(TAG, "error creating DB " + DATABASE_NAME);
			throw new RuntimeException(e);
		}
	}

	/**
	 * This is called when your application is upgraded and it has a higher
	 * version number. All tables are dropped and created again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVer, int newVer) {
		// Each drop has its own try so that one failure does not stop the others. The true flag
		// tells TableUtils to ignore drop errors, and the catch only logs.
		try {
			TableUtils.dropTable(connectionSource, DbSporttype.class, true);
		} catch (SQLException e) {
			Log.e(TAG, "error upgrading db " + DATABASE_NAME + "from ver " + oldVer);
		}
		try {
			TableUtils.dropTable(connectionSource, DbSavedValue.class, true);
		} catch (SQLException e) {
			Log.e(TAG, "error upgrading db " + DATABASE_NAME + "from ver " + oldVer);
		}
		try {
			TableUtils.dropTable(connectionSource, DbRatingType.class, true);
		} catch (SQLException e) {
			Log.e(TAG, "error upgrading db " + DATABASE_NAME + "from ver " + oldVer);
		}
		try {
			TableUtils.dropTable(connectionSource, DbLoginInfo.class, true);
		} catch (SQLException e) {
			Log.e(TAG, "error upgrading db " + DATABASE_NAME + "from ver " + oldVer);
		}
		try {
			TableUtils.dropTable(connectionSource, DbTrainingReport.class, true);
		} catch (SQLException e) {
			Log.e(TAG, "error upgrading db " + DATABASE_NAME + "from ver " + oldVer);
		}
		try {
			TableUtils.dropTable(connectionSource, DbTrainingMember.class, true);
		} catch (SQLException e) {
			Log.e(TAG, "error upgrading db " + DATABASE_NAME + "from ver " + oldVer);
		}
		try {
			TableUtils.dropTable(connectionSource, DbTrainingReportPhoto.class, true);
		} catch (SQLException e) {
			Log.e(TAG, "error upgrading db " + DATABASE_NAME + "from ver " + oldVer);
		}
		try {
			TableUtils.dropTable(connectionSource, DbTrainingMemberPhoto.class, true);
		} catch (SQLException e) {
			Log.e(TAG, "error upgrading db " + DATABASE_NAME + "from ver " + oldVer);
		}
		// Every table is recreated empty. No data from oldVer is carried over, and oldVer and
		// newVer are used only for logging.
		onCreate(db, connectionSource);
	}

	/**
	 * Returns the Database Access Object (DAO) for our sporttype class. It will
	 * create it or just give the cached value.
	 */
	public Dao<DbSporttype, Integer> getSporttypeDAO() throws SQLException {
		// The DAO is fetched once and cached in the field until close() clears it.
		if (sporttypeDao == null) {
			sporttypeDao = getDao(DbSporttype.class);
		}
		return sporttypeDao;
	}

	/**
	 * Returns the RuntimeExceptionDao (Database Access Object) version of a Dao
	 * for our sporttype class. It will create it or just give the cached value.
	 * RuntimeExceptionDao only throws RuntimeExceptions.
	 */
	public RuntimeExceptionDao<DbSporttype, Integer> getSporttypeRuntimeDAO() {
		// The runtime DAO is cached separately from the checked Dao above, so the two getters each
		// fetch their own instance.
		if (sporttypeRuntimeDao == null) {
			sporttypeRuntimeDao = getRuntimeExceptionDao(DbSporttype.class);
		}
		return sporttypeRuntimeDao;
	}

	/**
	 * Returns the Database Access Object (DAO) for our SavedValue class. It
	 * will create it or just give the cached value.
	 */
	public Dao<DbSavedValue, Integer> getSavedValueDAO() throws SQLException {
		if (savedValueDao == null) {
			savedValueDao = getDao(DbSavedValue.class);
		}
		return savedValueDao;
	}

	/**
	 * Returns the RuntimeExceptionDao (Database Access Object) version of a Dao
	 * for our SavedValue class. It will create it or just give the cached
	 * value. RuntimeExceptionDao only throws RuntimeExceptions.
	 */
	public RuntimeExceptionDao<DbSavedValue, Integer> getSavedValueRuntimeDAO() {
		if (savedValueRuntimeDao == null) {
			savedValueRuntimeDao = getRuntimeExceptionDao(DbSavedValue.class);
		}
		return savedValueRuntimeDao;
	}

	/**
	 * Returns the Database Access Object (DAO) for our RatingType class. It
	 * will create it or just give the cached value.
	 */
	public Dao<DbRatingType, Integer> getRatingTypeDAO() throws SQLException {
		if (ratingTypeDao == null) {
			ratingTypeDao = getDao(DbRatingType.class);
		}
		return ratingTypeDao;
	}

	/**
	 * Returns the RuntimeExceptionDao (Database Access Object) version of a Dao
	 * for our RatingType class. It will create it or just give the cached
	 * value. RuntimeExceptionDao only throws RuntimeExceptions.
	 */
	public RuntimeExceptionDao<DbRatingType, Integer> getRatingTypeRuntimeDAO() {
		if (ratingTypeRuntimeDao == null) {
			ratingTypeRuntimeDao = getRuntimeExceptionDao(DbRatingType.class);
		}
		return ratingTypeRuntimeDao;
	}

	/**
	 * Returns the Database Access Object (DAO) for our LoginInfo class. It will
	 * create it or just give the cached value.
	 */
	public Dao<DbLoginInfo, Integer> getLoginInfoDAO() throws SQLException {
		if (loginInfoDao == null) {
			loginInfoDao = getDao(DbLoginInfo.class);
		}
		return loginInfoDao;
	}

	/**
	 * Returns the RuntimeExceptionDao (Database Access Object) version of a Dao
	 * for our LoginInfo class. It will create it or just give the cached value.
	 * RuntimeExceptionDao only throws RuntimeExceptions.
	 */
	public RuntimeExceptionDao<DbLoginInfo, Integer> getLoginInfoRuntimeDAO() {
		if (loginInfoRuntimeDao == null) {
			loginInfoRuntimeDao = getRuntimeExceptionDao(DbLoginInfo.class);
		}
		return loginInfoRuntimeDao;
	}

	/**
	 * Returns the Database Access Object (DAO) for our dbTrainingReport class.
	 * It will create it or just give the cached value.
	 */
	public Dao<DbTrainingReport, Integer> getDbTrainingReportDAO() throws SQLException {
		if (reportDao == null) {
			reportDao = getDao(DbTrainingReport.class);
		}
		return reportDao;
	}

	/**
	 * Returns the RuntimeExceptionDao (Database Access Object) version of a Dao
	 * for our dbTrainingReport class. It will create it or just give the cached
	 * value. RuntimeExceptionDao only throws RuntimeExceptions.
	 */
	public RuntimeExceptionDao<DbTrainingReport, Integer> getDbTrainingReportRuntimeDAO() {
		if (reportRuntimeDao == null) {
			reportRuntimeDao = getRuntimeExceptionDao(DbTrainingReport.class);
		}
		return reportRuntimeDao;
	}

	/**
	 * Returns the Database Access Object (DAO) for our DbTrainingMember class.
	 * It will create it or just give the cached value.
	 */
	public Dao<DbTrainingMember, Integer> getDbTrainingMemberDAO() throws SQLException {
		if (memberDao == null) {
			memberDao = getDao(DbTrainingMember.class);
		}
		return memberDao;
	}

	/**
	 * Returns the RuntimeExceptionDao (Database Access Object) version of a Dao
	 * for our DbTrainingMember class. It will create it or just give the cached
	 * value. RuntimeExceptionDao only throws RuntimeExceptions.
	 */
	public RuntimeExceptionDao<DbTrainingMember, Integer> getDbTrainingMemberRuntimeDAO() {
		if (memberRuntimeDao == null) {
			memberRuntimeDao = getRuntimeExceptionDao(DbTrainingMember.class);
		}
		return memberRuntimeDao;
	}

	/**
	 * Returns the Database Access Object (DAO) for our DbTrainingMemberPhoto class.
	 * It will create it or just give the cached value.
	 */
	public Dao<DbTrainingMemberPhoto, Integer> getDbTrainingMemberPhotoDao() throws SQLException {
		if (mphotoDao == null) {
			mphotoDao = getDao(DbTrainingMemberPhoto.class);
		}
		return mphotoDao;
	}

	/**
	 * Returns the RuntimeExceptionDao (Database Access Object) version of a Dao
	 * for our DbTrainingMemberPhoto class. It will create it or just give the cached
	 * value. RuntimeExceptionDao only throws RuntimeExceptions.
	 */
	public RuntimeExceptionDao<DbTrainingMemberPhoto, Integer> getDbTrainingMemberPhotoRuntimeDAO() {
		if (mphotoRuntimeDao == null) {
			mphotoRuntimeDao = getRuntimeExceptionDao(DbTrainingMemberPhoto.class);
		}
		return mphotoRuntimeDao;
	}

	
	/**
	 * Returns the Database Access Object (DAO) for our DbTrainingReportPhoto class.
	 * It will create it or just give the cached value.
	 */
	public Dao<DbTrainingReportPhoto, Integer> getDbTrainingReportPhotoDao() throws SQLException {
		if (rphotoDao == null) {
			rphotoDao = getDao(DbTrainingReportPhoto.class);
		}
		return rphotoDao;
	}

	/**
	 * Returns the RuntimeExceptionDao (Database Access Object) version of a Dao
	 * for our DbTrainingReportPhoto class. It will create it or just give the cached
	 * value. RuntimeExceptionDao only throws RuntimeExceptions.
	 */
	public RuntimeExceptionDao<DbTrainingReportPhoto, Integer> getDbTrainingReportPhotoRuntimeDAO() {
		if (rphotoRuntimeDao == null) {
			rphotoRuntimeDao = getRuntimeExceptionDao(DbTrainingReportPhoto.class);
		}
		return rphotoRuntimeDao;
	}

	
	/**
	 * Close the database connections and clear any cached DAOs.
	 */
	@Override
	public void close() {
		// The cached DAOs are cleared after the connection closes, so the next getter fetches a
		// fresh DAO. Every DAO field declared above must be reset here.
		super.close();
		sporttypeDao = null;
		savedValueDao = null;
		savedValueRuntimeDao = null;
		sporttypeRuntimeDao = null;
		ratingTypeDao = null;
		ratingTypeRuntimeDao = null;
		loginInfoDao = null;
		loginInfoRuntimeDao = null;
		reportDao = null;
		reportRuntimeDao = null;
		memberDao = null;
		memberRuntimeDao = null;
		mphotoDao = null;
		mphotoRuntimeDao = null;
		rphotoDao = null;
		rphotoRuntimeDao = null;
	}

}
