/*
 * Builds the row view for a meeting in a favorites list. It holds the activity weakly. It fills
 * the favorite marker, date range, name, location, optional icon and highlight background. A
 * reminder button is shown only for meetings that are not past, and it opens a reminder dialog.
 * The separator setting comes from configuration once, at construction.
 */
package com.selbero.azimov.pojo;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.ReminderDialog_F;
import com.selbero.azimov.interfaces.AgendaObj;
import com.selbero.azimov.interfaces.FavoriteListItem;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.AgendaUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.view.FavoriteView;

import java.lang.ref.WeakReference;
import java.util.Date;

public class MeetingFavoriteListItem implements FavoriteListItem {
	
    private final Meeting meeting;
    /**
     * Weak, so a list item does not keep a finished activity alive.
     */
    private final WeakReference<FragmentActivity> activityRef;
    private boolean showFavorite;

    public MeetingFavoriteListItem(Meeting item, FragmentActivity activity) {
        meeting = item;
        activityRef = new WeakReference<>(activity);
        // The favorite separator shows when either schedule option (left image or category color)
        // is enabled.
        showFavorite = CONFIG.enableEventLeftImageInSchedule() || CONFIG.enableCategoryColorInSchedule();
    }

    /**
     * Formats the start and end dates through Event.formatDates, with null as the third argument.
     */
    private String formatDateText() {
    	return Event.formatDates(meeting.getStartDate(), meeting.getEndDate(), null);
    }

    @Override
    public View bindView(View v) {
        final FragmentActivity activity = activityRef.get();

        // Once the activity is gone, a blank view is returned instead of a bound row.
        if (activity == null) {
            return new View(Controller.getAppContext());
        }

        final String dateText = formatDateText();

        View view;
        // A passed view is reused as is, so it must come from the same layout and contain all the
        // ids looked up below.
        if (v != null) {
            view = v;
        } else {
            view = View.inflate(activity, getLayoutId(), null);
        }

        FavoriteView favoriteView = (FavoriteView) view.findViewById(R.id.favorite);
        favoriteView.bind(meeting, "", activity);
        // A non-empty color must be a string Color.parseColor accepts, such as "#FF0000".
        // Otherwise parsing throws.
        if (!TextUtils.isEmpty(meeting.getColor())) {
            favoriteView.setSeparatorColor(Color.parseColor(meeting.getColor()));
        }
        favoriteView.setSeparatorVisible(showFavorite);

        ((TextView) view.findViewById(R.id.date)).setText(dateText);
        ((TextView) view.findViewById(R.id.name)).setText(meeting.name());
        
        ((TextView) view.findViewById(R.id.subtitle)).setText(meeting.getLocation());
        
        // Tapping anywhere on the row refreshes the meeting.
        view.setOnClickListener(clickedView -> ReplaceInfoUtil.refreshObject(meeting));
        
        View thumbView = view.findViewById(R.id.thumbnail_layout);
        // The thumbnail area is hidden when meeting row thumbnails are disabled in configuration.
        if (!CONFIG.showMeetingRowThumbnail()){
        	thumbView.setVisibility(View.GONE);
        }

		/*
         * Set the meeting row icon if configured
		 */
        final String locationIconKey = meeting.getTopRightImage();

        ImageView imageView = (ImageView) view.findViewById(R.id.img_registration);
        // The layout may lack this image view. An empty icon key clears the current image.
        if (imageView != null && !TextUtils.isEmpty(locationIconKey)) {
            final Drawable icon = Theme.loadDrawable(locationIconKey, true);
            imageView.setImageDrawable(icon);
        } else if (imageView != null) {
            imageView.setImageDrawable(null);
        }
        View contentView = view.findViewById(R.id.content_layout);
        Theme.DrawableBuilder builder = Theme.DrawableBuilder.of(activity);
        // The row background is built from the activity with the meeting highlight color as its
        // default.
        builder.setDefaultRes(R.color.meeting_row_highlight);
        
        Reflect.setBackground(contentView, builder.build());

		/*
		reminder button layout
		 */
        ImageButton reminderBtn = (ImageButton) view.findViewById(R.id.reminder);
        View sepReminder =view.findViewById(R.id.reminder_separator);
        AgendaObj agendaObj = meeting.getAgendaObj();
        // The button is shown only when reminders are enabled and the agenda object exists and is
        // not past. Otherwise it is hidden.
        if (CONFIG.enableReminders() && agendaObj != null && !agendaObj.isPast()) {
			reminderBtn.setVisibility(View.VISIBLE);
			sepReminder.setVisibility(View.VISIBLE);
			       
			// The reminder dialog is keyed by the meeting's serial.
			reminderBtn.setOnClickListener(clickedView -> showReminder(activity, meeting.getSerial()));
            AgendaUtil.updateReminderButton(agendaObj, reminderBtn);

        } else {
            reminderBtn.setVisibility(View.GONE);
            sepReminder.setVisibility(View.GONE);
            // The listener is cleared so a recycled row cannot open a reminder for an earlier
            // meeting.
            reminderBtn.setOnClickListener(null);
        }
        
        return view;
    }

    /**
     * Subclasses can override this to inflate a different row layout with the same ids.
     */
    protected int getLayoutId() {
        return R.layout.event_row;
    }
    
    @Override
    public Date getDate() {
        // The meeting's start date serves as the item's date.
        return meeting.getStartDate();
    }
    /**
     * Opens ReminderDialog_F with the id under "reminder_serial", shown with the fragment tag
     * "dialog".
     */
    public static void showReminder(FragmentActivity activity,long reminderId) {

		FragmentManager fm = activity.getSupportFragmentManager();

		ReminderDialog_F reminderDialog = new ReminderDialog_F();
		Bundle bundle = new Bundle();
		bundle.putLong("reminder_serial", reminderId);

		reminderDialog.setArguments(bundle);
		reminderDialog.show(fm, "dialog");

	}
}
