/*
 * Shows the live message stream for one session and lets the user read a thread of replies and
 * post to it. onCreateView picks one of three layouts: a no-permission placeholder, a not-yet-open
 * placeholder, or the stream itself. onViewCreated wires the list, adapter, bottom bar and submit
 * field, then syncs from SessionLiveApi and loads local messages through LoaderManager.
 * selectedMessage is the shared mode switch: when it is null the loader returns top-level
 * messages, and otherwise it returns replies to that message. Bus events and a scheduled executor,
 * started in onResume and stopped in onPause, keep the list current.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.config.SEMANTICS;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.ThreadMessageAdapter;
import com.selbero.azimov.interfaces.BackPressObserver;
import com.selbero.azimov.message.SessionLiveMessage;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.userData.SessionLiveStreamMessages;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.SessionLiveApi;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SessionLiveUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.QuickReturnListViewOnScrollListener;
import com.selbero.azimov.view.SwipeRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SessionLiveStream_F extends Azimov_F implements LoaderManager.LoaderCallbacks<Cursor>, BackPressObserver {

	public SwipeRefreshListView swipeRefreshList;

	private ThreadMessageAdapter messageAdapter;

	private View listContainer;
	private View progressContainer;

	/**
	 * Null whenever polling is not running; stopPolling nulls it, so isExecutorStopped reports
	 * true.
	 */
	private ScheduledThreadPoolExecutor refreshExecutor;
	/**
	 * Whether polling should run on resume; onPause keeps it across the stopPolling call that
	 * clears it.
	 */
	private boolean autoRefresh = true;
	/**
	 * The shown state last applied by setListShownAnimated, used to skip repeated calls with the
	 * same value.
	 */
	private boolean listShown;
	/**
	 * One-shot flag set by submitText and consumed by the next onLoadFinished to jump to the
	 * newest row.
	 */
	private boolean scrollToEnd = false;

	/**
	 * Cached lookup of the session's event; it is resolved once and never refreshed.
	 */
	private DataObject event;
	private String sessionId;

	private View emptyView;
	/**
	 * Null in stream mode; otherwise it is the message whose replies are shown and which new posts
	 * reply to.
	 */
	private SessionLiveMessage selectedMessage;
	private View submitView;

	private BottomBarView bottomBar;

	/**
	 * Implemented in onViewCreated; the adapter calls it with the row position whose reply action
	 * was used.
	 */
	public interface ReplyCallback {
		void onReplyRequested(int position);
	}

	private void disableRefresh() {
		swipeRefreshList.setDisabled(true);
	}

	/**
	 * Shows the closed state UI
	 */
	private void showClosedState() {
		disableRefresh();
		hideBottomBar();
		showClosedLayout();
	}

	/**
	 * Retrieve the event
	 */
	private DataObject getEvent() {

		// Resolved lazily from the session key on first use, so later calls return the same
		// object.
		if (event == null) {
			event = SessionLiveApi.fromSessionKey(getSessionId());
		}

		return event;
	}

	/**
	 * Retrieves the session ID from the arguments
	 */
	private String getSessionId() {

		// Requires the fragment to have been created with arguments holding "details_session_id";
		// later code compares against this value with equals, so it must be present.
		if (sessionId == null) {
			sessionId = getArguments().getString("details_session_id");
		}

		return sessionId;
	}

	/**
	 * Returns the stream open time in milliseconds (Since 1970)
	 */
	private long getStreamOpenTimeMillis() {
		final DataObject dataObject = getEvent();

		// Anything that is not an Event counts as opening at the epoch, so isStreamOpen is always
		// true for it.
		if (!(dataObject instanceof Event)) {
			return 0;
		} else {
			Date date = ((Event) dataObject).getStartTime();

			long startMillis = date != null ? date.getTime() : 0;

			// The open time is the event's start time minus the live-start offset. For example, a
			// start time of 10:00 with a 1,800,000 ms offset gives 09:30. With no start time the
			// result is the negated offset, so isStreamOpen passes straight away.
			startMillis -= SessionLiveUtil.getSessionLiveStartMillis();

			return startMillis;
		}

	}

	/**
	 * Opens a message (shows the additional UI and takes over with the replies)
	 */
	private void openMessage(int position) {
		View v = getView();

		if (v == null) {
			return;
		}

		// The adapter item is the cursor moved to this row, and SessionLiveMessage reads that row,
		// so this must happen before any reload swaps the cursor.
		Cursor cursor = (Cursor) messageAdapter.getItem(position);

		selectedMessage = new SessionLiveMessage(cursor);

		messageAdapter.setHeaderMessage(selectedMessage);

		final ListView list = swipeRefreshList.getListView();

		// Scrolls to the top of the thread and removes the quick-return listener so scrolling
		// cannot bring the bottom bar back while the reply field is shown.
		list.setSelectionAfterHeaderView();
		list.setOnScrollListener(null);

		bottomBar.setVisibility(View.GONE);
		submitView.setVisibility(View.VISIBLE);

		// Must come after selectedMessage is set, because onCreateLoader checks it to choose the
		// replies loader.
		reloadMessages();
	}

	/**
	 * Hides the bottom bar
	 */
	private void hideBottomBar() {
		bottomBar.setVisibility(View.GONE);
	}

	/**
	 * Setup the bottom bar
	 */
	private void setupBottomBar() {
		View root = getView();

		if (root == null) {
			return;
		}

		final Context context = getAppContext();

		// Items are cleared first so calling this again does not stack duplicate compose buttons.
		bottomBar = (BottomBarView) root.findViewById(R.id.bbv_bottom_bar);
		bottomBar.removeAllItems();

		final Theme.DrawableBuilder background = Theme.DrawableBuilder.of(context)
				.setDefaultRes(R.color.session_live_stream_compose_bgColor);

		Reflect.setBackground(bottomBar, background.build());

		final String buttonText = getString(R.string.session_live_stream_compose);

		final Drawable buttonIcon =
				Theme.DrawableBuilder.of(context)
						.
								setDefaultRes(
										R.drawable.session_live_stream_compose)
						.build();

		final BarItem.BarItemBuilder message = new BarItem.BarItemBuilder(buttonText, buttonIcon)
				.setColor(Theme.GetColor.of(context).setDefaultRes(R.color.session_live_stream_compose_textColor)
						.asInteger())
				.setOnClickListener(new Runnable() {
					@Override
					public void run() {
						// The compose button opens the compose screen for this session rather than
						// posting inline.
						final Nav nav = new Nav("/session_live_stream_compose");

						nav.setSessionId(getSessionId());
						ReplaceInfoUtil.dispatchNav(nav, true);
					}
				});

		message.setBar(bottomBar).build();

	}

	/**
	 * Checks whether the polling is not running
	 */
	private boolean isExecutorStopped() {
		// A terminating or shut-down executor is treated like a missing one, so startPolling
		// builds a fresh executor.
		return refreshExecutor == null || refreshExecutor.isTerminating() || refreshExecutor.isShutdown();
	}

	/**
	 * Checks if the live stream is available or not
	 */
	private boolean isStreamAvailable() {
		return SessionLiveApi.isStreamAllowed(getAppContext());
	}

	/**
	 * Checks if the session is already closed or not
	 */
	private boolean isSessionClosed() {
		final DataObject dataObject = getEvent();

		// Non-Event data never counts as closed.
		if (!(dataObject instanceof Event)) {
			return false;
		} else {
			Date date = ((Event) dataObject).getStopTime();

			final long now = System.currentTimeMillis();

			// Close time is the stop time plus the close offset, e.g. a stop at 11:00 plus 900,000
			// ms gives 11:15, so the session is closed from 11:15:00.001. A missing stop time
			// starts from the epoch, so the session is closed.
			long closeMillis = date != null ? date.getTime() : 0;

			closeMillis += SessionLiveUtil.getSessionLiveCloseMillis();

			if (now > closeMillis) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Reloads the messages
	 */
	private void reloadMessages() {
		// Restarting loader 0 makes onCreateLoader run again, which is how switching between
		// stream and thread mode takes effect.
		LoaderManager.getInstance(this).restartLoader(0, null, this);
	}

	@Override
	protected boolean hasThemedBackground() {
		return true;
	}

	/**
	 * Checks if the stream is open or not
	 */
	private boolean isStreamOpen(long millis) {
		// Inclusive: the stream counts as open at exactly the computed open time.
		return System.currentTimeMillis() >= millis;
	}

	/**
	 * Sends a message
	 */
	protected void sendMessage(String text) {

		// Checked at send time as well as at view creation, so a session that closes while the
		// screen is open switches to the closed state.
		if (isSessionClosed()) {
			showClosedState();
			return;
		}

		// A null thread id posts a top-level message; otherwise the post is a reply in the open
		// thread.
		String threadUuid = selectedMessage == null ? null : selectedMessage.getUuid();

		// The message is stored locally first, then the sync sends and fetches, and the reload
		// shows the stored row.
		SessionLiveStreamMessages.addMessage(getAppContext(), getSessionId(), text,
				SessionLiveStreamMessages.StreamType.MESSAGE, threadUuid, false);

		SessionLiveApi.getInstance().syncStreamMessages(getActivity(), getSessionId());

		reloadMessages();

		trackEvent(new GenericAnalyticEvent("Session Live", "Send", "SessionLiveStream"));
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

		if (selectedMessage == null) {
			return SessionLiveStreamMessages.getMessagesLoader(getAppContext(), getSessionId());
		} else {
			return SessionLiveStreamMessages.getRepliesLoader(getAppContext(), getSessionId(),
					selectedMessage.getUuid());
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The adapter takes the new cursor; the loader manages closing the old one.
		messageAdapter.swapCursor(cursor);

		swipeRefreshList.setRefreshing(false);

		setListShown(true);

		if (scrollToEnd) {
			swipeRefreshList.setSelection(swipeRefreshList.getCount() - 1);
			scrollToEnd = false;
		}

		// Quick return is reinstalled after each top-level load, which restores it after
		// onBackPressed leaves a thread.
		if (selectedMessage == null) {
			setupQuickReturn();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (messageAdapter != null) {
			// Guarded because the adapter only exists once onViewCreated has got past the list
			// lookup.
			messageAdapter.swapCursor(null);
		}
	}

	@Override
	public boolean shouldRegisterOnResume() {
		return true;
	}

	/**
	 * Sets up the quick return pattern
	 */
	private void setupQuickReturn() {
		final int quickReturnHeight = getResources().getDimensionPixelSize(R.dimen.bottombar_height);
		// The bottom bar is the footer hidden and revealed by scrolling, offset by its own height.
		swipeRefreshList.getListView().setOnScrollListener(
				new QuickReturnListViewOnScrollListener(QuickReturnListViewOnScrollListener.QuickReturnType.FOOTER, null,
						0, bottomBar, quickReturnHeight));

	}

	/**
	 * Shows the closed layout UI
	 */
	private void showClosedLayout() {
		View v = getView();

		if (v == null) {
			return;
		}

		v.findViewById(R.id.layout_closed_session).setVisibility(View.VISIBLE);
	}

	/**
	 * Starts the polling for new messages
	 */
	private void startPolling() {

		if (isExecutorStopped()) {
			autoRefresh = true;
			// A single thread runs the syncs. The first sync comes one period after start, not
			// immediately.
			refreshExecutor = new ScheduledThreadPoolExecutor(1);

			final long frequency = SessionLiveUtil.getStreamUpdateFrequency();

			refreshExecutor.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					syncMessages();
				}
			}, frequency, frequency, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Stops the polling for new messages
	 */
	private void stopPolling() {

		if (refreshExecutor != null) {
			autoRefresh = false;
			// shutdownNow cancels the pending repeats and purge empties the queue. Nulling the
			// field lets startPolling create a new executor later.
			refreshExecutor.shutdownNow();
			refreshExecutor.purge();
			refreshExecutor = null;
		}
	}

	/**
	 * Syncs the messages from the API
	 */
	private void syncMessages() {
		SessionLiveApi.getInstance().syncStreamMessages(getActivity(), getSessionId());
	}

	/**
	 * Shows or hides the list, animated
	 */
	public void setListShown(boolean shown) {
		setListShownAnimated(shown, true);
	}

	@Subscribe
	public void onStreamMessageSynced(SessionLiveApi.OnStreamMessageSynced messageSynced) {
		// Bus events for other sessions are ignored; this only stops the pull-to-refresh spinner
		// once a sync for this session ends.
		if (getSessionId().equals(messageSynced.sessionId)) {

			if (swipeRefreshList != null) {
				swipeRefreshList.setRefreshing(false);
			}
		}
	}

	@Subscribe
	public void onNewStreamMessageReceived(SessionLiveApi.OnNewStreamMessageReceived messageSynced) {
		if (getSessionId().equals(messageSynced.sessionId)) {
			// A new message for this session reloads whichever loader fits the current mode.
			reloadMessages();
		}
	}

	@Override
	public void onPause() {
		// stopPolling sets autoRefresh to false, so the earlier value is saved and restored for
		// onResume to read.
		final boolean resumePolling = autoRefresh;
		stopPolling();
		autoRefresh = resumePolling;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (autoRefresh) {
			startPolling();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Without permission a placeholder with the permission text is shown, and its subtitle is
		// hidden.
		if (!isStreamAvailable()) {
			final View rootView = inflater.inflate(R.layout.empty_message, container, false);

			final ImageView pictureView = (ImageView) rootView.findViewById(R.id.empty_picture);
			pictureView.setImageResource(R.drawable.placeholder_messages);

			final TextView titleView = (TextView) rootView.findViewById(R.id.empty_title);
			titleView.setText(SEMANTICS.liveStreamPermission());

			final View subtitleView = rootView.findViewById(R.id.empty_subtitle);
			subtitleView.setVisibility(View.GONE);

			return rootView;
		} else {
			final long startTime = getStreamOpenTimeMillis();

			// Before the open time, the placeholder's subtitle shows the open time in the short
			// date and time style.
			if (!isStreamOpen(startTime)) {
				final View rootView = inflater.inflate(R.layout.empty_message, container, false);

				final ImageView pictureView = (ImageView) rootView.findViewById(R.id.empty_picture);
				pictureView.setImageResource(R.drawable.placeholder_messages);

				final TextView titleView = (TextView) rootView.findViewById(R.id.empty_title);
				titleView.setText(SEMANTICS.liveStreamNotOpenedYetTitle());

				final String format = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT).format(new Date(startTime));

				final TextView subtitle = (TextView) rootView.findViewById(R.id.empty_subtitle);

				subtitle.setText(getString(R.string.session_live_stream_not_opened_yet_subtitle, format));

				return rootView;
			}

			return inflater.inflate(R.layout.fragment_sesslivestream,
					container, false);

		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final ViewGroup root = (ViewGroup) view;

		swipeRefreshList = (SwipeRefreshListView) root.findViewById(R.id.swipe_refresh_list_view);

		// If the layout has no such list, setup ends here and leaves the adapter, containers and
		// bottom bar unset.
		if (swipeRefreshList == null) {
			return;
		}

		// A transparent 6dp divider works as spacing between message cards.
		swipeRefreshList.getListView().setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.transparent)));
		swipeRefreshList.getListView().setDividerHeight(Util.dipToPixels(6));

		swipeRefreshList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				syncMessages();
			}
		});

		swipeRefreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows only open a thread in stream mode; taps inside an open thread are ignored.
				if (selectedMessage == null) {
					openMessage(position);
				}
			}
		});

		listContainer = root.findViewById(R.id.listContainer);
		progressContainer = root.findViewById(R.id.progressContainer);

		messageAdapter = new ThreadMessageAdapter(getActivity(), this, getSessionId(), new ReplyCallback() {
			@Override
			public void onReplyRequested(int position) {

				View v = getView();

				if (v == null) {
					return;
				}

				EditText submitText = (EditText) v.findViewById(R.id.txt_submit);
				submitText.requestFocus();
				// The reply field gets focus and the keyboard before openMessage makes the submit
				// area visible.
				Util.showKeyboard(getActivity(), submitText);

				openMessage(position);
			}
		});

		swipeRefreshList.setAdapter(messageAdapter);

		submitView = view.findViewById(R.id.layout_submit);

		setupBottomBar();
		setupSubmitControls(root);
		setupEmptyView(root);

		// The same permission and open-time checks as in onCreateView decide whether to load
		// anything at all.
		if (isStreamAvailable()) {
			if (isStreamOpen(getStreamOpenTimeMillis())) {
				syncMessages();

				// A closed session still syncs and loads its messages, but refresh, the bottom bar
				// and posting are hidden behind the closed layout.
				if (isSessionClosed()) {
					showClosedState();
				}

				reloadMessages();
			}
		}

		setListShown(false);
	}

	/**
	 * Sets up the empty view
	 */
	private void setupEmptyView(ViewGroup root) {
		emptyView = LayoutInflater.from(getAppContext()).inflate(R.layout.empty_message, root, false);

		final ImageView pictureView = (ImageView) emptyView.findViewById(R.id.empty_picture);

		pictureView.setImageResource(R.drawable.placeholder_messages);

		final TextView titleView = (TextView) emptyView.findViewById(R.id.empty_title);
		final TextView subtitleView = (TextView) emptyView.findViewById(R.id.empty_subtitle);

		titleView.setText(R.string.list_messages_empty);
		subtitleView.setText(R.string.list_messages_empty_sub);

		swipeRefreshList.setEmptyView(emptyView);
	}

	/**
	 * Sets up the submit controls
	 */
	private void setupSubmitControls(ViewGroup root) {
		final EditText submitField = (EditText) root.findViewById(R.id.txt_submit);

		submitField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
				if (action == KeyEvent.KEYCODE_BACK) {

					submitText(submitField);

					return true;
				}

				return false;
			}
		});

		ImageButton sendButton = (ImageButton) root.findViewById(R.id.btn_submit);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submitText(submitField);
			}
		});
	}

	/**
	 * Sets the list shown
	 */
	public void setListShownAnimated(boolean shown, boolean animate) {
		// Repeating the current state does nothing, so neither animation nor visibility is touched
		// twice.
		if (this.listShown == shown) {
			return;
		}
		this.listShown = shown;
		if (shown) {
			if (animate) {
				progressContainer
						.startAnimation(AnimationUtils
								.loadAnimation(getActivity(),
										android.R.anim.fade_out));
				listContainer
						.startAnimation(AnimationUtils
								.loadAnimation(getActivity(),
										android.R.anim.fade_in));
			}
			progressContainer.setVisibility(View.GONE);
			listContainer.setVisibility(View.VISIBLE);
			// The empty view is only allowed to show with the list, so "no messages" never appears
			// during loading.
			emptyView.setVisibility(View.VISIBLE);
		} else {
			if (animate) {
				progressContainer
						.startAnimation(AnimationUtils
								.loadAnimation(getActivity(),
										android.R.anim.fade_in));
				listContainer.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.fade_out));
			}
			progressContainer.setVisibility(View.VISIBLE);
			listContainer.setVisibility(View.INVISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onBackPressed() {

		// Returning false in stream mode lets the host handle back; in thread mode back leaves the
		// thread and the press is consumed.
		if (selectedMessage == null) {
			return false;
		}

		selectedMessage = null;

		// The same steps as openMessage, in reverse: clear the header, show the bottom bar, hide
		// the submit area and reload the top-level loader.
		messageAdapter.setHeaderMessage(null);

		swipeRefreshList.getListView().setSelectionAfterHeaderView();
		bottomBar.setVisibility(View.VISIBLE);
		submitView.setVisibility(View.GONE);

		reloadMessages();

		return true;
	}

	/**
	 * Submits the text, or shows an error if it is empty
	 */
	private void submitText(EditText submitText) {
		String text = submitText.getText().toString();

		// Text that is only whitespace is rejected with a field error. Accepted text is sent
		// trimmed, e.g. "  hi " becomes "hi".
		if (TextUtils.isEmpty(text.trim())) {
			submitText.setError(getString(R.string.error_empty_message));
		} else {
			View v = getView();

			if (v != null) {
				Util.hideKeyboardFromWindow(getActivity(), v.getWindowToken());
			}
			// The field is cleared before sending, so the typed text survives only in the local
			// variable passed on.
			submitText.setText("");
			sendMessage(text.trim());
			scrollToEnd = true;
		}
	}
}
