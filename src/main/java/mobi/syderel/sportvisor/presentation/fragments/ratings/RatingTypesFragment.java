/*
 * Lists the rating types stored locally for one sport and, when a row is tapped, opens the rating
 * fragment for that sport through the hosting RatingActivity. onViewCreated reads the sport number
 * from the arguments and wires the click listener. onStart starts the SpiceManager and then fills
 * the list, and onStop stops the manager. The same sport number drives both the database query and
 * the choice of fragment.
 */
package mobi.syderel.sportvisor.presentation.fragments.ratings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.DbHelperFactory;
import mobi.syderel.sportvisor.data.helpers.SporttypeHelper;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbRatingType;
import mobi.syderel.sportvisor.presentation.activities.RatingActivity;
import mobi.syderel.sportvisor.presentation.adapters.RatingTypeAdapter;

public class RatingTypesFragment extends Fragment {

    public static final String ARG_GAME_NUMBER = "game_number";
    public static final String ARG_TOP_NAME = "top_number";
    public static final String ARG_SPORT_NUMBER = "sport_number";
    private ListView mRatingList;
    private int sport_number;
    /**
     * Started in onStart and stopped in onStop; it is also handed to every RatingTypeAdapter this
     * fragment builds.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    /**
     * The tapped row's tag is taken as the rating type name, so a row whose tag is not a String
     * throws ClassCastException at the cast.
     */
    AdapterView.OnItemClickListener mOnTypeClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent,	final View view,
                                int position, long id) {

            showType((String) view.getTag());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps sport_number and the SpiceManager when the activity is
        // recreated, while onViewCreated still binds the new list view.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rating_type, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The arguments must be set before the view exists; a missing key yields 0.
        sport_number = getArguments().getInt(ARG_SPORT_NUMBER);
        mRatingList = (ListView) view.findViewById(R.id.rating_list);
        mRatingList.setOnItemClickListener(mOnTypeClick);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The manager is started before createList because the new adapter receives it.
        spiceManager.start(getActivity());
        createList(sport_number);
    }

    @Override
    public void onStop() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    private void createList(int sport_number) {
        // Only rows whose id_sporttype equals the sport number are kept; for sport number 3, only
        // rows with id_sporttype 3 are listed.
        ArrayList<DbRatingType> ratingTypes = new ArrayList<DbRatingType>(DbHelperFactory.getHelper().getRatingTypeRuntimeDAO().queryForEq("id_sporttype", sport_number));
        // On an empty result no adapter is set, so the list keeps whatever it showed before, or
        // stays blank.
        if (!ratingTypes.isEmpty()) {
            mRatingList.setAdapter(new RatingTypeAdapter(getActivity(), ratingTypes, spiceManager));
        }
    }

    // Opens the rating screen that matches the current sport type
    private void showType(String type) {
        // A sport number that matches none of these eight constants hits no case, and the tap
        // opens nothing.
        switch (sport_number) {
            case SporttypeHelper.ATHLETICS:
                showRating(type, new RatingAthleticsFragment());
                break;
            case SporttypeHelper.SWIMMING:
                showRating(type, new RatingSwimmingFragment());
                break;
            case SporttypeHelper.GYMNASICS:
                showRating(type, new RatingGymnasticsFragment());
                break;
            case SporttypeHelper.SKATING:
                showRating(type, new RatingSkatingFragment());
                break;
            case SporttypeHelper.BASKETBALL:
                showRating(type, new RatingBasketballFragment());
                break;
            case SporttypeHelper.SOCCER:
                showRating(type, new RatingSoccerFragment());
                break;
            case SporttypeHelper.HOKKEY:
                showRating(type, new RatingHokkeyFragment());
                break;
            case SporttypeHelper.SKIING:
                showRating(type, new RatingSkiingFragment());
                break;
        }
    }

    private void showRating(String type, Fragment frag) {
        // The sport number and the tapped type go to the new fragment under this class's keys; the
        // cast below throws if the host is not a RatingActivity.
        Bundle bndl = new Bundle();
        bndl.putInt(ARG_SPORT_NUMBER, sport_number);
        bndl.putString(ARG_TOP_NAME, type);
        ((RatingActivity) getActivity()).showFragment(frag, bndl);
    }
}
