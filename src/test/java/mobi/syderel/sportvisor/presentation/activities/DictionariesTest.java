/*
 * Checks the two dictionary downloads and LoadActivity's storage of them without the app's start.
 * Each request's loadDataFromNetwork is called directly, and the results are compared with
 * SporttypeHelper. Both are then saved twice through a LoadActivity made with new, and database
 * counts and a few stored fields show what the saves wrote.
 */
package mobi.syderel.sportvisor.presentation.activities;

import org.junit.Test;

import java.util.List;

import mobi.syderel.sportvisor.AppTest;
import mobi.syderel.sportvisor.data.helpers.DatabaseHelper;
import mobi.syderel.sportvisor.data.helpers.DbHelperFactory;
import mobi.syderel.sportvisor.data.helpers.SporttypeHelper;
import mobi.syderel.sportvisor.data.json_mapping.dicts.JsonRatingTypesList;
import mobi.syderel.sportvisor.data.json_mapping.dicts.JsonSporttype;
import mobi.syderel.sportvisor.data.json_mapping.dicts.JsonSporttypesList;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbRatingType;
import mobi.syderel.sportvisor.data.requests.dicts.RatingTypeRequest;
import mobi.syderel.sportvisor.data.requests.dicts.SporttypeRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The two dictionaries the start loads: read from the stand-in and stored as LoadActivity stores them. */
public class DictionariesTest extends AppTest {

    @Test
    public void bothDictionariesAreReadAndStored() throws Exception {
        DatabaseHelper db = DbHelperFactory.getHelper();
        // Every table exists from the first use on, empty.
        assertEquals(0, db.getSporttypeDAO().countOf());
        assertEquals(0, db.getRatingTypeDAO().countOf());
        assertEquals(0, db.getSavedValueDAO().countOf());
        assertEquals(0, db.getLoginInfoDAO().countOf());
        assertEquals(0, db.getDbTrainingReportDAO().countOf());
        assertEquals(0, db.getDbTrainingMemberDAO().countOf());
        assertEquals(0, db.getDbTrainingMemberPhotoDao().countOf());
        assertEquals(0, db.getDbTrainingReportPhotoDao().countOf());

        JsonSporttypesList sports = new SporttypeRequest().loadDataFromNetwork();
        // Equal counts, with every downloaded id present in typeMap, mean the downloaded sports
        // match the app's map.
        assertEquals(SporttypeHelper.typeMap.size(), sports.size());
        for (JsonSporttype s : sports) assertTrue(SporttypeHelper.typeMap.containsKey(s.toDbSporttype().getId()));

        JsonRatingTypesList ratings = new RatingTypeRequest().loadDataFromNetwork();
        assertTrue(ratings.containsKey(SporttypeHelper.SWIMMING));

        // Made with new, outside Robolectric's lifecycle, because only its save methods are used.
        LoadActivity load = new LoadActivity();
        load.saveSportTypes(sports);
        load.saveRatingTypes(ratings);
        // Stored twice: sport types are kept, rating types replaced, so nothing is doubled.
        load.saveSportTypes(sports);
        load.saveRatingTypes(ratings);

        // After two saves, the count still equals the size of one download.
        assertEquals(sports.size(), db.getSporttypeDAO().countOf());
        assertEquals("Плавание", db.getSporttypeDAO().queryForId(SporttypeHelper.SWIMMING).getTitle());
        // Rating types are found by their id_sporttype column; their number must match the
        // downloaded list for that sport.
        List<DbRatingType> swimming = db.getRatingTypeDAO().queryForEq("id_sporttype", SporttypeHelper.SWIMMING);
        assertEquals(ratings.get(SporttypeHelper.SWIMMING).size(), swimming.size());
        assertFalse(swimming.get(0).getTitle().isEmpty());
        // Only the scheme prefix of the image URL is checked.
        assertTrue(swimming.get(0).getImageUrl().startsWith("http://"));
    }
}
