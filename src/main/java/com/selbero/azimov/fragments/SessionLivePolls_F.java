package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.config.CONFIG;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.PollAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.interfaces.BackPressObserver;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.userData.SessionLivePolls;
import com.selbero.azimov.services.SessionLiveApi;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.SwipeRefreshListView;

import java.util.List;

import org.json.JSONArray;

/**
 * Fragment managing multiple session live polls
 *
 */
public class SessionLivePolls_F extends Azimov_F implements BackPressObserver, LoaderManager.LoaderCallbacks<Cursor> {
  /**
   * The list view
   */
  private SwipeRefreshListView pollListView;
  /**
   * The polls adapter
   */
  private PollAdapter pollAdapter;
  /**
   * The selected poll ID
   */
  private Integer selectedPollId;
  /**
   * The session id
   */
  private String sessionId;

  /**
   * True if answers can be submitted in the current view
   */
  private boolean isSubmitAllowed() {
    // With separate details, answers can only be submitted once a single poll is open. Otherwise
    // the list itself accepts answers.
    return !CONFIG.pollSeparateDetails() || selectedPollId != null;
  }

  /**
   * Get the session id being used
   */
  private String getSessionId() {
    return sessionId;
  }

  /**
   * Load the poll data
   */
  private void loadPolls() {
    SessionLiveApi.getInstance().syncPolls(
        getActivity(),
        getSessionId(),
        new OnFinishListener() {
          @Override
          public void onFinish(final Boolean success) {
            // handle in UI thread
            Util.runOnMainThread(new Runnable() {
              @Override
              public void run() {
                // The sync callback may run off the UI thread. The spinner is stopped whatever the
                // outcome.
                pollListView.setRefreshing(false);
              }
            });
          }
        });
  }

  /**
   * Get the poll adapter
   */
  protected RowAdapter createPollAdapter() {
    // Captured once when the adapter is built. Later changes to selectedPollId do not change
    // whether this adapter allows submitting.
    final boolean isSubmitAllowed = isSubmitAllowed();

    // return the adapter
    pollAdapter = new PollAdapter(getActivity(), isSubmitAllowed, new PollAdapter.OnPollSubmitted() {
      // Answers are saved locally first, then a poll sync is started.
      @Override
      public void submit(int pollId, List<Integer> selectedAnswers) {
        // store as being answered
        SessionLivePolls.saveAnswers(getContext(), getSessionId(), pollId, new JSONArray(selectedAnswers), false);
        // reload the polls
        loadPolls();

        trackEvent(new GenericAnalyticEvent(getNav(), "Submit", "SessionLivePolls"));
      }
    });
    if (!isSubmitAllowed) {
      // In list-only mode, tapping a row opens that poll. The row tag must be the poll id as an
      // Integer.
      pollAdapter.setClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // get the poll id
          selectedPollId = (Integer) v.getTag();

          // update content to show results
          pollAdapter.setShowResults(true);

          // restart loader
          restartLoader();
        }
      });
    }
    return pollAdapter;
  }

  /**
   * Get the empty view to use for polls
   */
  protected View createEmptyView() {
    String emptyTitle = getString(R.string.list_polls_empty);
    String emptySubtitle = getString(R.string.list_polls_empty_sub);

    View emptyView = View.inflate(getContext(), R.layout.empty_message, null);
    ((ImageView) emptyView.findViewById(R.id.empty_picture)).setImageResource(R.drawable.placeholder_polls);
    ((TextView) emptyView.findViewById(R.id.empty_title)).setText(emptyTitle);
    TextView subTitle = (TextView) emptyView.findViewById(R.id.empty_subtitle);
    if (!TextUtils.isEmpty(emptySubtitle)) {
      subTitle.setText(emptySubtitle);
    } else {
      // An empty subtitle is hidden rather than shown blank.
      subTitle.setVisibility(View.GONE);
    }
    return emptyView;
  }

  /**
   * Restart the loader
   */
  protected void restartLoader() {
    // load polls
    getLoaderManager().restartLoader(0, null, this);
  }

  @Override
  public boolean onBackPressed() {
    // check if showing a poll
    if (selectedPollId == null) {
      // Returning false lets the host handle back as usual. Returning true below means back only
      // closed the open poll.
      return false;
    }

    // go back to polls
    selectedPollId = null;

    // update content to show results
    pollAdapter.setShowResults(false);

    // restart loader
    restartLoader();
    return true;
  }

  protected int getLayoutResId() {
    return R.layout.session_live_polls;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    if (savedInstanceState != null) {
      // check if was showing details
      if (savedInstanceState.containsKey("ARG_POLL_ID")) {
        // The key is written even when no poll was open, so the value may be null, which means the
        // list.
        selectedPollId = (Integer) savedInstanceState.getSerializable("ARG_POLL_ID");
        // onViewCreated has already loaded the list, so a poll that was open is opened again as
        // a tap on its row opens it.
        if (selectedPollId != null) {
          pollAdapter.setShowResults(true);
          restartLoader();
        }
      }
    }

    // track
    if (getNav() != null) {
      trackEvent(new GenericAnalyticEvent(getNav(), "Open", "SessionLivePolls"));
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // get session id
    sessionId = getArguments().getString("details_session_id");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(getLayoutResId(), null);
  }

  /**
   * On update notification
   */
  @Subscribe
  public void onPollsUpdated(SessionLiveApi.OnPollsUpdated event) {
    // sessionId comes from the required "details_session_id" argument. Updates for other sessions
    // are ignored.
    if (getSessionId().equals(event.sessionId)) {
      // restart loader
      restartLoader();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // tag as showing details
    outState.putSerializable("ARG_POLL_ID", selectedPollId);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // get views
    pollListView = (SwipeRefreshListView) view.findViewById(R.id.pull_to_refresh_list);

    // init the list
    pollListView.setEmptyView(createEmptyView());

    // pull to refresh
    pollListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        loadPolls();
      }
    });

    // init adapter
    pollListView.setAdapter(null);
    pollListView.setAdapter(createPollAdapter());

    // load data
    restartLoader();
    // restartLoader shows what is stored locally now, while loadPolls starts a sync.
    loadPolls();
  }

  /**
   * Create the polls loader
   */
  @Override
  public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
    // Loader id 0 is reused for both views. restartLoader runs this again, so the cursor follows
    // selectedPollId.
    if (selectedPollId == null) {
      return SessionLivePolls.getSessionPollsLoader(getContext(), getSessionId());
    } else {
      return SessionLivePolls.getPollLoader(getContext(), selectedPollId);
    }
  }

  /**
   * Load the data
   */
  @Override
  public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
    pollAdapter.changeCursor(cursor);
  }

  @Override
  public void onLoaderReset(Loader<Cursor> cursorLoader) {
    // The adapter is only created in onViewCreated, so it may not exist yet.
    if (pollAdapter != null) {
      pollAdapter.changeCursor(null);
    }
  }

  @Override
  public boolean shouldRegisterOnResume() {
    return true;
  }

  @Override
  protected boolean hasThemedBackground() {
    return true;
  }
}
