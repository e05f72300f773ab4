/*
 * Writes ORMLite's table configuration file for the persisted entity classes when it is run as a
 * standalone program.
 */
package mobi.syderel.sportvisor.data.helpers;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbRatingType;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbSavedValue;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbSporttype;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbTrainingMember;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbTrainingMemberPhoto;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbTrainingReport;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbTrainingReportPhoto;

/**
 * Utility class to create Database ORMlite configFile.
 */
public class DatabaseConfigUtil extends OrmLiteConfigUtil {

    /**
     * Only the classes listed here get a table configuration in the generated file. After an
     * entity's mapping changes, the program has to be run again.
     */
    public static final Class<?>[] classes = new Class[]{
            DbSporttype.class,
            DbSavedValue.class,
            DbRatingType.class,

            DbLoginInfo.class,
            DbTrainingReport.class,
            DbTrainingMember.class,
            DbTrainingMemberPhoto.class,
            DbTrainingReportPhoto.class};

    /**
     * Given a bare file name, writeConfigFile looks for the project's res/raw directory from the
     * working directory and writes the file there.
     */
    public static void main(String[] args) throws Exception {
        writeConfigFile("ormlite_config.txt", classes);
    }
}
