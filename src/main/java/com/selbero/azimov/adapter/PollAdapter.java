/*
 * Binds each live-poll cursor row into one row layout with a section header, the question, a
 * subtitle line, and either a result chart or voting controls. bindView builds a SessionLivePolls
 * from the cursor and fills the title and subtitle. When showResults is set, it hands off to
 * bindResults if answers were sent or the poll is closed, and to bindOptions otherwise. When
 * showResults is off, it hides every detail view and leaves a compact, clickable row. Both detail
 * paths rebuild the option buttons through createOptionButton, whose divider layout the submit
 * handler relies on to recover option indexes before calling OnPollSubmitted.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pritelor.config.CONFIG;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.selbero.azimov.R;
import com.selbero.azimov.builders.RelativeDateFormatter;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.userData.SessionLivePolls;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AzimovCheckBox;
import com.selbero.azimov.view.AzimovRadioButton;
import com.selbero.azimov.view.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for displaying {@link SessionLivePolls}.
 * <p>
 * Presents result chart when a user has sent their answers or when poll is closed.
 */
public class PollAdapter extends RowAdapter {

	/**
	 * Called from the submit button's click handler only when at least one option is checked; the
	 * indexes count option buttons only, starting at 0.
	 */
	public interface OnPollSubmitted {

		/**
		 * Triggers a callback that a poll has been submitted
		 * @param pollId	The poll id
		 * @param answers	The selected option index(es)
		 */
		void submit(int pollId, List<Integer> answers);

	}

	/**
	 * Invoked without a null check when a vote is submitted, so it must be non-null whenever rows
	 * can show voting options.
	 */
	private final OnPollSubmitted listener;
	/**
	 * Read on every bindView, so a change through setShowResults shows only on rows bound after
	 * it.
	 */
	private boolean showResults;

	public PollAdapter(final Context context,
	                   final boolean showResults,
	                   final OnPollSubmitted listener) {
		super(context, null, null);
		this.listener = listener;
		this.showResults = showResults;
	}

	@Override
	protected int getLayoutResource(Cursor cursor) {
		// Every row uses the same layout, so both compact and detail views live in each row and
		// must be hidden or shown explicitly.
		return R.layout.row_poll;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		List<String> definitions = new ArrayList<>(1);
		definitions.add("header");
		addSectionHeaderWithSubtitle(context, view, cursor, definitions, null, null);

		final SessionLivePolls poll = new SessionLivePolls(cursor);
		setRowTag(view, poll.getId());

		final ViewHolder holder = getViewHolder(view);

		final TextView title = holder.get(R.id.title);
		if (title != null) {
			title.setText(poll.getQuestion());
			// Compact rows clip the question to three lines; detail rows show it in full.
			if (!showResults) {
				title.setMaxLines(3);
			} else {
				title.setMaxLines(Integer.MAX_VALUE);
			}
		}

		final TextView votesRow = holder.get(R.id.subtitle);
		if (votesRow != null) {

			// Segments are joined with " – ": an optional round label, then an optional vote
			// count, ending with the close date when the poll has one.
			StringBuilder votes = new StringBuilder();
			// The round label comes first, for example "Round 2 – " when getGroupPosition returns
			// 2.
			Integer groupPosition = poll.getGroupPosition();
			if (groupPosition != null) {
				votes.append(context.getString(R.string.session_live_poll_round, String.valueOf(groupPosition)))
				     .append(" – ");
			}

			int userCount = poll.getNumUsers();
			// The vote count is added only when the config flag allows it, using the plural
			// resource for userCount.
			if (CONFIG.pollShowVotesCount()) {
				votes.append(context.getResources().getQuantityString(R.plurals.session_live_poll_number_votes,
				                                                      userCount,
				                                                      userCount))
				     .append(" – ");
			}

			// With no close time, the trailing separator " – " (three characters) is cut, turning
			// "<round> – <votes> – " into "<round> – <votes>". If both segments are absent the
			// builder stays empty and nothing is cut.
			if (poll.getCloseTime() != null) {
				votes.append(formatCloseDate(poll));
			} else if (votes.length() > 0) {
				votes.setLength(votes.length() - 3);
			}
			votesRow.setText(votes.toString());

			final Theme.DrawableBuilder icon = Theme.DrawableBuilder.of(context);
			// The icon shows whether this user has already sent answers.
			icon.setDefaultRes(poll.isAnswersSent() ? R.drawable.ic_polls_voted : R.drawable.ic_polls_not_voted);

			votesRow.setCompoundDrawablesWithIntrinsicBounds(icon.build(), null, null, null);
			votesRow.setCompoundDrawablePadding(Util.dipToPixels(5));

		}

		final View divider = holder.get(R.id.divider);

		final View contentLayout = holder.get(R.id.content_layout);
		// Results appear once answers are sent or the poll has closed; otherwise the voting
		// controls are shown.
		if (showResults) {
			// && binds tighter than ||, so results show when answers were sent, or when a close
			// time exists and the poll is closed.
			if (poll.isAnswersSent() || poll.getCloseTime() != null && poll.isClosed()) {
				bindResults(context, poll, holder);
			} else {
				bindOptions(context, poll, holder);
			}

			// In detail mode the divider is hidden and the content layout is made non-clickable;
			// compact mode reverses both.
			ViewUtil.setViewVisibility(divider, View.GONE);
			if (contentLayout != null) {
				contentLayout.setClickable(false);
			}
		} else {
			ViewUtil.setViewVisibility(divider, View.VISIBLE);
			if (contentLayout != null) {
				contentLayout.setClickable(true);
			}

			// Compact mode hides all detail views, because the same row may have been bound in
			// detail mode before.
			ViewUtil.setViewVisibility(holder.get(R.id.chart), View.GONE);
			ViewUtil.setViewVisibility(holder.get(R.id.p_value), View.GONE);
			ViewUtil.setViewVisibility(holder.get(R.id.options), View.GONE);
			ViewUtil.setViewVisibility(holder.get(R.id.btn_submit), View.GONE);
			ViewUtil.setViewVisibility(holder.get(R.id.submitted_pending), View.GONE);
		}
	}

	/**
	 * Hides the submit and pending views, charts each round's option percentages as a bar dataset,
	 * optionally shows a p-value, and lists the options as disabled buttons with the user's
	 * answers checked. It returns early, leaving the options untouched, when the layout has no
	 * chart.
	 */
	public void bindResults(Context context, SessionLivePolls poll, ViewHolder holder) {
		// hide voting controls
		View submit = holder.get(R.id.btn_submit);
		if (submit != null)
			submit.setVisibility(View.GONE);

		View pending = holder.get(R.id.submitted_pending);
		if (pending != null)
			pending.setVisibility(View.GONE);

		BarChart chart = holder.get(R.id.chart);
		if (chart == null)
			return;

		chart.setVisibility(View.VISIBLE);
		chart.setDescription(null);

		// x values
		ArrayList<String> x = new ArrayList<>();
		// Builds one x label per option in character order: A, B, C and so on.
		List<String> letters = poll.getOptions();
		char y = 'A';
		for (int i = 0; i < letters.size(); i++) {
			x.add(Character.toString(y++));
		}

		// formatter
		ValueFormatter formatter = value -> String.format(Locale.getDefault(), "%.0f %%", value);

		// N rounds
		List<SessionLivePolls> groups = poll.getGroupPolls();
		int ngroups = groups.size();
		boolean displayLegend = ngroups > 1;
		// When this poll is round 1 and round 2 has a close time already in the past, only the
		// first round is charted and the legend stays off. This also keeps the p-value hidden.
		Integer groupPosition = poll.getGroupPosition();
		if (groupPosition != null && groupPosition == 1 && ngroups > 1 && groups.get(1).getCloseTime() != null
				&& new Date().after(groups.get(1).getCloseTime())) {
			ngroups = 1;
			displayLegend = false;
		}

		chart.getLegend().setEnabled(displayLegend);

		YAxis leftAxis = chart.getAxisLeft();
		ComponentBase rightAxis = chart.getAxisRight();
		leftAxis.setValueFormatter(formatter);
		leftAxis.setDrawGridLines(false);
		leftAxis.setAxisMaxValue(100f);
		rightAxis.setEnabled(false);

		ArrayList datasets = new ArrayList<>();
		for (int i = 0; i < ngroups; i++) {
			SessionLivePolls item = groups.get(i);

			ArrayList<BarEntry> values = new ArrayList<>();
			for (int o = 0; o < item.getOptions().size(); o++) {
				// A percentage of the round's users. For example, 3 votes out of 8 users gives
				// 37.5, which is stored as 38 at x index o so it lines up with the letter labels.
				float v = (float)item.getResults().get(o) / item.getNumUsers() * 100;
				values.add(new BarEntry(Math.round(v), o));
			}

			String label = context.getString(R.string.session_live_poll_round, String.valueOf(i + 1));

			DataSet<BarEntry> dataSet = new BarDataSet(values, label);
			Theme.GetColor colors = Theme.GetColor.of(context);
			// The colour key is per round, so round 2 reads "sessionlive_poll_color_code_2"; if no
			// colour resolves, the data set keeps the chart library's default.
			colors.addKey("sessionlive_poll_color_code_" + (i + 1));

			Integer color = colors.asInteger();
			if (color != null) {
				dataSet.setColor(color);
			}

			dataSet.setValueFormatter(formatter);
			datasets.add(dataSet);

		}
		chart.setData(new BarData(x, datasets));

		// P-value
		TextView pValue = holder.get(R.id.p_value);
		if (pValue != null) {

			pValue.setVisibility(View.GONE);

			// The p-value shows only when the config flag is on, more than one round is charted,
			// and the first group's header is non-empty; that header is the text shown.
			if (CONFIG.pollShowPvalue() && displayLegend) {
				String value = groups.get(0).getHeader();
				if (!TextUtils.isEmpty(value)) {
					pValue.setVisibility(View.VISIBLE);
					pValue.setText(this.context.getString(R.string.session_live_poll_p_value, value));
				} else {
					pValue.setVisibility(View.GONE);
				}
			} else {
				pValue.setVisibility(View.GONE);
			}
		}

		// options (disabled)
		RadioGroup optionsGroup = holder.get(R.id.options);
		if (optionsGroup != null) {
			optionsGroup.setVisibility(View.VISIBLE);
			// Cleared before rebuilding, so binding the row again does not add a second set of
			// options.
			optionsGroup.removeAllViews();
			optionsGroup.clearCheck();
		}

		char l = 'A';
		CompoundButton button;
		// Each option reads "A: <text>". Options the user chose are checked and all are disabled,
		// so the list is read-only.
		for (int i = 0; i < letters.size(); i++, l++) {

			button = createOptionButton(context, poll, optionsGroup, letters, i);
			button.setText(Character.toString(l) + ": " + button.getText());
			if (poll.getAnswers().contains(i)) {
				button.setChecked(true);
			}
			button.setEnabled(false);

		}

		chart.animateY(600);
	}

	/**
	 * Sets whether rows show the poll details (results or voting options).
	 */
	public void setShowResults(boolean showResults) {
		this.showResults = showResults;
	}

	/**
	 * Hides the chart and p-value and builds enabled option buttons. If the poll has no stored
	 * answers it shows the submit button; otherwise it shows the pending view.
	 */
	public void bindOptions(Context context, SessionLivePolls poll, ViewHolder holder) {

		ViewUtil.setViewVisibility(holder.get(R.id.chart), View.GONE);
		ViewUtil.setViewVisibility(holder.get(R.id.p_value), View.GONE);

		RadioGroup optionsGroup = holder.get(R.id.options);
		if (optionsGroup != null) {
			optionsGroup.setVisibility(View.VISIBLE);
			optionsGroup.removeAllViews();
			optionsGroup.clearCheck();
		}

		List<String> options = poll.getOptions();
		int size = options.size();

		// create options
		for (int o = 0; o < size; o++) {

			createOptionButton(context, poll, optionsGroup, options, o);

		}

		Button button = holder.get(R.id.btn_submit);
		TextView submitted = holder.get(R.id.submitted_pending);

		// An empty answer list means this user has not submitted yet.
		if (poll.getAnswers().isEmpty()) {

			ViewUtil.setViewVisibility(submitted, View.GONE);

			if (button != null) {
				button.setEnabled(true);
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(view -> {

					List<Integer> answers = new ArrayList<>();

					if (optionsGroup != null) {

						answers = new ArrayList<>(optionsGroup.getChildCount());

						// dividers are interleaved with the option buttons; skip them when computing indexes
						View child;
						// Counts the dividers seen so far. With children divider, A, divider, B,
						// divider, child 3 (B) gives 3 - 2 = 1.
						int index = 0;
						for (int i = 0; i < optionsGroup.getChildCount(); i++) {
							child = optionsGroup.getChildAt(i);

							if (child instanceof CompoundButton) {

								CompoundButton compoundButton = (CompoundButton)child;
								if (compoundButton.isChecked()) {
									answers.add(i - index);

									// Single-choice polls stop at the first checked button.
									if (!poll.isMulti()) {
										break;
									}
								}
							} else {
								index++;
							}

						}
					}

					// Nothing happens when no option is checked. Otherwise the button hides, the
					// pending view shows, and the listener gets the indexes.
					if (!answers.isEmpty()) {
						view.setVisibility(View.GONE);
						if (submitted != null) {
							submitted.setVisibility(View.VISIBLE);
						}
						listener.submit(poll.getId(), answers);
					}
				});
			}
		} else {
			// hide button and show submitted view
			ViewUtil.setViewVisibility(button, View.GONE);
			ViewUtil.setViewVisibility(submitted, View.VISIBLE);
		}
	}

	/**
	 * Uses a checkbox for multi-choice polls and a radio button otherwise. The first option is
	 * preceded by a divider and every option is followed by one, so n options give 2n+1 children.
	 * The submit handler's index mapping depends on this layout.
	 */
	private CompoundButton createOptionButton(final Context context,
	                                          final SessionLivePolls poll,
	                                          final RadioGroup optionsGroup,
	                                          final List<String> options,
	                                          final int o) {
		CompoundButton button;
		if (poll.isMulti()) {
			button = new AzimovCheckBox(context);
		} else {
			button = new AzimovRadioButton(context);
		}
		int padding = Util.dipToPixels(8);
		button.setPadding(0, padding, 0, padding);
		button.setText(options.get(o));

		Theme.GetColor textColor = Theme.GetColor.of(context);
		textColor.setDefaultRes(R.color.row_title_textColor);
		Integer color = textColor.asInteger();
		if (color != null) {
			button.setTextColor(color);
		}

		if (o == 0) {
			optionsGroup.addView(ViewUtil.createDivider(context, false));
		}
		optionsGroup.addView(button);
		optionsGroup.addView(ViewUtil.createDivider(context, false));
		return button;
	}

	/**
	 * Uses the poll's close time as the reference and formats the current time against it. Callers
	 * must ensure getCloseTime is non-null; bindView calls this only in that case.
	 */
	public String formatCloseDate(SessionLivePolls poll) {

		RelativeDateFormatter.Builder formatterBuilder = new RelativeDateFormatter.Builder();
		formatterBuilder.setFormatter(new SimpleDateFormat("MMMM dd 'at' h:mm a", Locale.US));
		formatterBuilder.setCutoffInterval(RelativeDateFormatter.DateInterval.DAYS);
		// The poll's close time is the reference, and the value formatted is the current time.
		formatterBuilder.setReferenceTime(poll.getCloseTime().getTime());
		RelativeDateFormatter formatter = formatterBuilder.build();

		int resource;
		// Chooses the "closed" or "closes" wording from isClosed; the formatted date text is the
		// same for both.
		if (poll.isClosed()) {
			resource = R.string.session_live_poll_date_closed;
		} else {
			resource = R.string.session_live_poll_date_closes;
		}

		return context.getString(resource, formatter.format(System.currentTimeMillis()));
	}
}
