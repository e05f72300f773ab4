/*
 * Lists the videos of one sport type in a grid, filtered by a section chosen in a spinner and
 * loaded page by page. Each start requests all sport types with their sections. The spinner gets a
 * placeholder entry with id -1 followed by the sections of the sport type named in the arguments,
 * and its selection picks the saved section or the first real one. Picking a section resets to
 * page 1 and requests the list. Scrolling to the end of the grid detaches the scroll listener,
 * advances mPage and requests the next page. The response listener attaches it again. Tapping an
 * item opens VideoFragment with the sport type and the video id.
 */
package mobi.syderel.sportvisor.presentation.fragments.video;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.DictStringRecord;
import mobi.syderel.sportvisor.data.json_mapping.video.JsonSection;
import mobi.syderel.sportvisor.data.json_mapping.video.JsonVideo;
import mobi.syderel.sportvisor.data.json_mapping.video.JsonVideoSporttype;
import mobi.syderel.sportvisor.data.json_mapping.video.JsonVideoSporttypes;
import mobi.syderel.sportvisor.data.json_mapping.video.JsonVideos;
import mobi.syderel.sportvisor.data.requests.video.ListVideoRequest;
import mobi.syderel.sportvisor.data.requests.video.VideoSectionsRequest;
import mobi.syderel.sportvisor.presentation.activities.VideoActivity;
import mobi.syderel.sportvisor.presentation.adapters.DictStringSpinnerAdapter;
import mobi.syderel.sportvisor.presentation.adapters.VideoAdapter;
import mobi.syderel.sportvisor.presentation.fragments.TrackingFragment;

public class VideoListFragment extends TrackingFragment
                               implements AdapterView.OnItemSelectedListener  {
    
    /**
     * Shared with VideoAdapter, which receives it in onViewCreated, and stopped in onStop only if
     * it has started.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    public static final String ARG_SPORT_NUMBER = "sport_number";
    /**
     * Key that VideoFragment passes to YouTube player initialization.
     */
    public static final String DEVELOPER_KEY = "YOUR_YOUTUBE_DEVELOPER_KEY";

    private Spinner mSectionSpinner;
    private GridView mGrid;
    private View mPager;
    /**
     * Page to request next: reset to 1 on each section pick, raised by the scroll listener, and
     * lowered again when a later page fails.
     */
    private int mPage     = 1;
    /**
     * -1 stands for the placeholder entry, which never triggers a list request.
     */
    private int mSectionId= -1;
    private ProgressBar mProgress;

    private VideoAdapter mGridAdapter; 
    private DictStringSpinnerAdapter mSectionAdapter;
    private int mSporttype;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps mSectionId and mPage when the activity is recreated.
        setRetainInstance(true);
    }

  @Override
  public void onStart() {
      super.onStart();
      spiceManager.start(getActivity());
      // Needs mSectionSpinner from onViewCreated; each start reloads the sections and, through the
      // selection, the first page.
      performSectionsRequest();
      sendScreenview("Видео: Список видео");
  }
  
  @Override
  public void onStop() {
      if (spiceManager.isStarted()) {
          spiceManager.shouldStop();
      }
      super.onStop();
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
          Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);
      return inflater.inflate(R.layout.fragment_video_list, container, false);
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);

      mSporttype = this.getArguments().getInt(ARG_SPORT_NUMBER);
      
      mProgress = (ProgressBar) getActivity().findViewById(R.id.in_progress);        
      mProgress.setVisibility(View.INVISIBLE);
      
      mSectionSpinner = (Spinner) getActivity().findViewById(R.id.section);
      if (savedInstanceState != null) {
          // Only the id is restored here; it is turned into a spinner position once the sections
          // arrive.
          mSectionId = savedInstanceState.getInt("mSectionId");
      }
      mSectionAdapter = new DictStringSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<DictStringRecord>());
      // The placeholder sits at position 0, so real sections start at position 1.
      mSectionAdapter.add(new DictStringRecord(-1, getString(R.string.sections)));      
      mSectionAdapter.setRequired(true);
      mSectionSpinner.setAdapter(mSectionAdapter);
      
      mGrid = (GridView) getActivity().findViewById(R.id.grid);
      mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              Bundle args = new Bundle();
              args.putInt(ARG_SPORT_NUMBER, mSporttype);
              // The grid position maps to the adapter item, whose id becomes VideoFragment's "id"
              // argument.
              args.putInt("id", mGridAdapter.getItem(position).getId());
              ((VideoActivity) getActivity()).showFragment(new VideoFragment(), args);
        }
    });
      
      
      // Each created view gets a new adapter, and onDestroyView releases the previous one's
      // loaders.
      mGridAdapter = new VideoAdapter(getActivity(), new ArrayList<JsonVideo>(), spiceManager);
      mGrid.setAdapter(mGridAdapter);

      mPager = view.findViewById(R.id.pager);
      // The pager indicator is shown only while a scroll-triggered page request is running.
      mPager.setVisibility(View.GONE);      
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
      outState.putInt("mSectionId", mSectionId);
      super.onSaveInstanceState(outState);
  }
  
  ///////////////////////////////////////////////////
  // CLASSES FOR EVENTS CATCHING
  ///////////////////////////////////////////////////
  
  private class SectionsRequestListener implements RequestListener<JsonVideoSporttypes> {

      @Override
      public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException spiceException) {
          // The spinner stays disabled, because only a successful reply enables it.
          Log.e("AthleticsFragment.Counries", spiceException.getMessage());
      }

      @Override
      public void onRequestSuccess(final JsonVideoSporttypes jvs) {
          mProgress.setVisibility(View.INVISIBLE);
          if (jvs != null) {
              Log.i("AthleticsFragment.Counries", "Ok");
              int i;
              List<JsonSection> sections = null;
              
              // Clearing and re-adding the placeholder keeps repeated starts from duplicating
              // entries.
              mSectionAdapter.clear();
              mSectionAdapter.add(new DictStringRecord(-1, getString(R.string.sections)));
              
              // If several sport types share the id, the sections of the last one win.
              for(i = 0; i < jvs.size(); i++) {
                  if (jvs.get(i).getId() == mSporttype) {
                      sections = jvs.get(i).getSections();
                  }
              }
              // When no sport type matches, the spinner keeps only the placeholder and stays
              // disabled.
              if (sections != null) {
                  for(i = 0; i < sections.size(); i++) {
                      mSectionAdapter.add(new DictStringRecord(sections.get(i).getId(), sections.get(i).getTitle()));
                  }

                  mSectionSpinner.setEnabled(true);
                  mSectionSpinner.setOnItemSelectedListener(VideoListFragment.this);
                  
                  int sectionPosition = mSectionAdapter.getPosition(mSectionAdapter.getItemById(mSectionId));
                  // Position 0 is the placeholder. When the saved id resolves there and sections
                  // exist, the first real section is picked instead. For example, mSectionId -1
                  // with sections of ids 7 and 9 gives position 1, and onItemSelected then sets
                  // mSectionId to 7 and loads page 1.
                  if (sectionPosition == 0 && sections.size() > 0) sectionPosition = 1;
                  
                  // The listener attached above receives this selection through onItemSelected,
                  // which starts the list request.
                  mSectionSpinner.setSelection(sectionPosition);
                  mSectionAdapter.notifyDataSetChanged();
              }
          }
      }
  }
  
  private class VideosRequestListener implements PendingRequestListener<JsonVideos> {
      /**
       * Captured when the listener is made, so a reply for a section the user has since left can
       * be recognized.
       */
      private final int mRequestSectionId = mSectionId;

      @Override
      public void onRequestFailure(SpiceException spiceException) {
          // Stale replies are dropped, so they neither hide the progress bar nor touch paging.
          if (mRequestSectionId != mSectionId) return;
          mProgress.setVisibility(View.INVISIBLE);
          mPager.setVisibility(View.GONE);
          // Rolling back the page lets the next scroll to the end retry it. If page 3 fails, mPage
          // returns to 2 and the next scroll asks for 3 again.
          if (mPage > 1) {
              mPage--;
              mGrid.setOnScrollListener(mScrollLis);
          }
          Log.e("AUTH", spiceException.getMessage());
      }

      @Override
      public void onRequestSuccess(final JsonVideos jvi) {
          if (mRequestSectionId != mSectionId) return;
          mProgress.setVisibility(View.INVISIBLE);
          mPager.setVisibility(View.GONE);
          // A null or empty page leaves the scroll listener detached, so no further pages are
          // requested.
          if (jvi != null && !jvi.isEmpty()) {
              for (JsonVideo i: jvi) {
                  // Items the adapter already holds are skipped, so overlapping pages add no
                  // duplicates.
                  if (mGridAdapter.search(i) == -1) mGridAdapter.add(i);
              }
              mGridAdapter.notifyDataSetChanged();
              // The scroll listener is attached again after a non-empty page or a failed later
              // page. An empty page leaves it detached, so paging stops there.
              mGrid.setOnScrollListener(mScrollLis);
              Log.i("AUTH", "Ok");
          }
      }

      @Override
      public void onRequestNotFound() {

      }
  }
    
  ///////////////////////////////////////////////////
  // METHODS FOR EVENTS CATCHING
  ///////////////////////////////////////////////////
  
  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }

  @Override
  public void onItemSelected(AdapterView<?> someSpinner, View view, int position,
          long id) {
      // Only the section spinner changes mSectionId; other callers reuse the current id.
      if (someSpinner.equals(mSectionSpinner)) {
          mSectionId = mSectionAdapter.getItem(position).getId();
      }
      
      if (mSectionId != -1) {
          // Page 1 makes performListRequest clear the grid before loading.
          mPage = 1;
          performListRequest();
      }
  }

  AbsListView.OnScrollListener mScrollLis = new AbsListView.OnScrollListener() {

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // An empty grid reports 0 + 0 == 0, which would look like the end, so no page is
            // requested before the first one arrives.
            if (mGridAdapter.isEmpty()) {
                return;
            }

            // The last item is on screen. With 20 items, firstVisibleItem 8 plus visibleItemCount
            // 12 equals 20.
            if(firstVisibleItem + visibleItemCount == totalItemCount) {
                mPage++;
                // Detaching the listener while a page loads stops further scroll events from
                // sending duplicate requests.
                mGrid.setOnScrollListener(null);
                mPager.setVisibility(View.VISIBLE);
                performListRequest();
            }
        }
    };
    
  //////////////////////////////////////////////////
  // PERFORM REQUESTS
  ///////////////////////////////////////////////////  

  public void performSectionsRequest() {
      // Disabled until a successful sections reply fills and enables the spinner.
      mSectionSpinner.setEnabled(false);
      VideoSectionsRequest request = new VideoSectionsRequest();
      spiceManager.execute(request, new SectionsRequestListener());
  }
  
  public void performListRequest() {
    // A fresh section starts from an empty grid, while later pages append.
    if (mPage == 1) {
        mGridAdapter.clear();
        mGridAdapter.notifyDataSetChanged();    
    }
    mProgress.setVisibility(View.VISIBLE);
    ListVideoRequest request = new ListVideoRequest(mSporttype, mSectionId, mPage);
    // Each request gets its own listener, which records the section id current at this moment.
    spiceManager.execute(request, new VideosRequestListener());
  }
  
  @Override
  public void onDestroyView() {
      super.onDestroyView();
      // The retained fragment outlives its view, so the old adapter's loaders are released here
      // before onViewCreated builds a new adapter.
      mGridAdapter.releaseLoaders();
  }
}
