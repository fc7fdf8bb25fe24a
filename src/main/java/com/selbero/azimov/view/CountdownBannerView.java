/*
 * Shows a banner when the configuration enables it and both configured date strings parse as UTC
 * times. Before the start time it shows a days, hours, minutes and seconds counter that ticks each
 * second. Between start and end it shows the during message, and after the end the after message.
 * When the counter reaches zero it switches to the during message. Detaching cancels a running
 * timer; reattaching clears the children and checks the state again.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Util;

import java.util.Calendar;
import java.util.Date;

public class CountdownBannerView extends RelativeLayout {
    private TextView daysView;
    private TextView hoursView;
    private TextView minutesView;
    private TextView secondsView;

    private TextView daysTextView;
    private TextView hoursTextView;
    private TextView minutesTextView;
    private TextView secondsTextView;

    /**
     * Parsed in UTC by init. updateState runs only when both are non-null.
     */
    private Date startDate;
    private Date endDate;

    /**
     * Set by startCountdown and cleared only on detach, so it is still non-null after onFinish.
     * countdownPaused is set only when a timer existed at detach.
     */
    private CountDownTimer countdownTimer;
    private boolean countdownPaused;

    public CountdownBannerView(Context context) {
        super(context);
        init();
    }

    public CountdownBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CountdownBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private Drawable getBannerBackground() {
        // init also uses this as a gate: if the drawable is null, the banner stays empty.
        return Theme.loadDrawable("countdown_banner_bg", true);
    }

    /**
     * Compares against the device clock at init, and again when reattached after a running
     * countdown was stopped by a detach. Otherwise only the end of the countdown changes what is
     * shown.
     */
    private void updateState() {
        final Calendar now = Calendar.getInstance();

        // if now is still before the start date, start the countdown,
        // otherwise show a message depending on whether the end date has passed
        final Calendar targetTime = Calendar.getInstance();
        targetTime.setTime(startDate);

        // Calendar.after is strict, so at exactly the start time no countdown runs. With start
        // 10:00, end 12:00 and now 11:00, the start is not after now but the end is, so the during
        // text is shown.
        if(targetTime.after(now)) {
            // before the start date - start countdown
            startCountdown(now, targetTime);
        } else {
            targetTime.setTime(endDate);
            if(targetTime.after(now)) {
                // after the start time, but not yet after the end - show text during
                showDuringText();
            } else {
                // after the end time - show text ended
                showEndedText();
            }
        }
    }

    private void showEndedText() {
        // Reached only when this class has no child added (at init, or after removeAllViews on
        // reattach), so no views are cleared here.
        showMessage(CONFIG.scheduleCountdownMessageAfter());
    }

    private void showDuringText() {
        // When reached from onFinish this clears the counter, so the message replaces it instead
        // of stacking beside it.
        removeAllViews();
        showMessage(CONFIG.scheduleCountdownMessageDuring());
    }

    private void init() {
        if (CONFIG.discoverShowCountdownTimer()) {
            final String startDateStr = CONFIG.scheduleCountdownTargetDatetime();
            final String endDateStr = CONFIG.scheduleCountdownEndDatetime();

            // ensure we have start and end date are defined
            if(!TextUtils.isEmpty(startDateStr) && !TextUtils.isEmpty(endDateStr)) {

                // parse the start and end dates
                startDate = DateUtil.parseDateTime(startDateStr, DateUtil.getUtcTimeZone());
                // If either parse gives null, or the themed background is missing, updateState is
                // never called and the banner stays empty.
                endDate = DateUtil.parseDateTime(endDateStr, DateUtil.getUtcTimeZone());

                // ensure both are parsed and the resource is not null
                if (startDate != null && endDate != null && getBannerBackground() != null) {
                    // init state
                    updateState();
                }
            }
        }
    }
    
    private void startCountdown(final Calendar now, final Calendar targetTime) {
        // Inflated with no parent, so the root's layout_ attributes are dropped. addView then
        // applies RelativeLayout's default wrap-content params.
        final LinearLayout footer = (LinearLayout) View.inflate(getContext(), R.layout.countdown_banner_counter, null);

        daysView = (TextView)footer.findViewById(R.id.days);
        daysTextView = (TextView)footer.findViewById(R.id.days_text);
        hoursView = (TextView)footer.findViewById(R.id.hours);
        hoursTextView = (TextView)footer.findViewById(R.id.hours_text);
        minutesView = (TextView)footer.findViewById(R.id.minutes);
        minutesTextView = (TextView)footer.findViewById(R.id.minutes_text);
        secondsView = (TextView)footer.findViewById(R.id.seconds);
        secondsTextView = (TextView)footer.findViewById(R.id.seconds_text);

        Reflect.setBackground(this, getBannerBackground());
        addView(footer);
        // The full time left until the start, in ms. For example, now 09:59:30 and start 10:00:00
        // give 30000 ms, ticked in steps of 1000 ms.
        long millisInFuture = targetTime.getTimeInMillis() - now.getTimeInMillis();
        countdownTimer = new CountDownTimer(millisInFuture, 1000) {
            public void onFinish() {
                showDuringText();
            }

            public void onTick(long millisUntilFinished) {
                // Each value and label pair is updated only if the layout supplied the value view.
                // The count picks the plural form, so 1 and 5 can use different words.
                if(daysView != null) {
                    int days = (int) DateUtil.toDays(millisUntilFinished);
                    daysView.setText(String.valueOf(days));
                    daysTextView.setText(getResources().getQuantityString(R.plurals.days_capital, days));
                }
                if(hoursView != null) {
                    int hours = (int) DateUtil.hourOfDay(millisUntilFinished);
                    // The " :" suffix on hours and minutes acts as the separator; seconds have
                    // none.
                    hoursView.setText(formatTwoDigits(hours) + " :");
                    hoursTextView.setText(getResources().getQuantityString(R.plurals.short_hours, hours));
                }
                if(minutesView != null) {
                    int minutes = (int) DateUtil.minuteOfHour(millisUntilFinished);
                    minutesView.setText(formatTwoDigits(minutes) + " :");
                    minutesTextView.setText(getResources().getQuantityString(R.plurals.short_minutes, minutes));
                }
                if(secondsView != null) {
                    int seconds = (int) DateUtil.secondOfMinute(millisUntilFinished);
                    secondsView.setText( formatTwoDigits(seconds));
                    secondsTextView.setText(getResources().getQuantityString(R.plurals.short_seconds, seconds));
                }
            }
        }.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a countdown cut short by a detach is rebuilt. removeAllViews drops the old counter,
        // so updateState starts from an empty banner. The state may by then be during or ended.
        if (countdownPaused) {
            countdownPaused = false;
            removeAllViews();
            updateState();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (countdownTimer != null) {
            // Stops ticks into a detached banner. The state is worked out again from the clock on
            // reattach, not resumed.
            countdownTimer.cancel();
            countdownTimer = null;
            countdownPaused = true;
        }
        super.onDetachedFromWindow();
    }

    private String formatTwoDigits(int value) {
        // Pads single digits: 7 becomes "07", while 12 stays "12".
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    private void showMessage(String message) {
        // show custom text
        final AzimovTextView countdownTextView = new AzimovTextView(getContext());
        countdownTextView.setText(message);

        // set text size and color
        countdownTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        countdownTextView.setTextColor(getResources().getColor(R.color.countdown_text_color));
        Reflect.setBackground(this, getBannerBackground());

        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // No alignment rules are added, so the 19 sp text sits at the banner's top-left with a 40
        // dp left margin.
        relParams.setMargins(Util.dipToPixels(40), 0, 0, 0);
        addView(countdownTextView, relParams);
    }
}
