/*
 * Lists the live-stream messages of one thread from a cursor, with an optional header message on
 * top. When a header is set, row 0 is built by hand from the header plus a reply count, and every
 * later row shows the cursor row one position earlier, with reply links hidden. Without a header,
 * each cursor row shows its own reply link and reply count, and a tap reports the row's position
 * to the reply callback. The static bindMessageView fills in the name, time, avatar, text and
 * replies for any single message.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.builders.RelativeDateFormatter;
import com.selbero.azimov.fragments.SessionLiveStream_F;
import com.selbero.azimov.message.SessionLiveMessage;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.userData.SessionLiveStreamMessages;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Handles message sessionlive threads.
 */
public class ThreadMessageAdapter extends CursorAdapter {


    private static SessionLiveStream_F.ReplyCallback replyCallback;

    private static Fragment fragment;

    /**
     * The unique ID for the thread
     */
    private String threadId;


    private final Context context;

    /**
     * The header message - or null if no header message
     */
    private SessionLiveMessage headerMessage;

    /**
     * The adapter starts without a cursor and without a header. The fragment must already be
     * attached, because its activity supplies the application context used to inflate the header
     * row.
     */
    public ThreadMessageAdapter(Context context, Fragment f, String threadId, SessionLiveStream_F.ReplyCallback replyCallback) {
        super(context, null);

        fragment = f;
        this.threadId = threadId;
        this.replyCallback = replyCallback;
        headerMessage = null;

        this.context = fragment.getActivity().getApplicationContext();
    }


    /**
     * Bind a session live message to a view
     *
     * @param m              The message to bind
     * @param view           The view element to bind too
     * @param context        The context
     * @param threadId       To link replies
     * @param setupReplyLink If true, the reply link is hidden
     * @param replyCallback
     * @param position       The position passed to the reply callback
     * @return the view
     */
    public static View bindMessageView(final SessionLiveMessage m, View view, Context context, String threadId, boolean setupReplyLink, SessionLiveStream_F.ReplyCallback replyCallback, final int position) {

        // With no context nothing is bound, and the view is returned untouched.
        if (context == null) {
            return view;
        }

        final Attendee attendee = new Attendee(m.getAttendeeSerial());
        // The view is tagged with the attendee serial; this tag never equals true, so getView
        // keeps these views available for reuse.
        view.setTag(attendee.getSerial());

        TextView nameView = ((TextView) view.findViewById(R.id.txt_name));
        nameView.setTextColor(Theme.getColor(context, R.color.session_live_primary));
        nameView.setText(getDisplayName(m, attendee, context));

        TextView replyButton = ((TextView) view.findViewById(R.id.txt_reply));
        replyButton.setTextColor(Theme.getColor(context, R.color.session_live_primary));


        TextView timeView = (TextView) view.findViewById(R.id.txt_time);
        // Messages not yet synchronised have no server time to show, so a pending label is
        // displayed instead.
        if (m.isSynchronised()) {
            final Date date = DateUtil.parseUtcDateTime(m.getTimestamp());

            if (date != null) {
                // Get the date locale and format
                String localeStr = CONFIG.sessionLiveMessageLocale();
                // A configured locale overrides the device default for the date format.
                Locale locale = (localeStr == null) ? Locale.getDefault() : new Locale(localeStr);
                SimpleDateFormat formatter = new SimpleDateFormat(CONFIG.sessionLiveMessageDateFormat(), locale);

                // Create the relative date formatter
                RelativeDateFormatter.Builder sb = new RelativeDateFormatter.Builder();
                sb.setFormatter(formatter);
                sb.setCutoffInterval(RelativeDateFormatter.DateInterval.DAYS);
                // The message time is the reference, and the current time is formatted against it,
                // with DAYS as the cutoff interval for relative wording.
                sb.setReferenceTime(date.getTime());

                timeView.setText(sb.build().format(System.currentTimeMillis()));
            }
        } else {
            timeView.setText(R.string.session_live_stream_message_pending);
        }

        bindProfile(m, view, context, attendee);

        TextView messageView = ((TextView) view.findViewById(R.id.txt_message));
        messageView.setTextColor(Theme.getColor(context, R.color.session_live_text_message));
        messageView.setText(m.getMessage());


        bindReplies(m, view, context, threadId, setupReplyLink, replyCallback, position);

        return view;
    }

    /**
     * Bind the number of replies to the view
     *
     * @param m
     * @param view
     * @param context
     * @param threadId
     * @param setupReplyLink
     * @param replyCallback
     * @param position
     */
    private static void bindReplies(final SessionLiveMessage m, View view, Context context, String threadId, boolean setupReplyLink, final SessionLiveStream_F.ReplyCallback replyCallback, final int position) {

        // true hides the whole reply area; false shows it, sends taps to the callback and fills in
        // the reply count.
        if (setupReplyLink) {
            view.findViewById(R.id.ll_reply).setVisibility(View.GONE);

        } else {
            view.findViewById(R.id.ll_reply).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ll_reply).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The callback must be non-null whenever replies are shown; the header row
                    // passes null only together with true.
                    replyCallback.onReplyRequested(position);
                }
            });

            TextView t = (TextView) view.findViewById(R.id.txt_num_replies);
            // The replies query runs directly on the calling thread, and the cursor is closed once
            // counted; a message with 3 stored replies shows "3".
            Cursor replies = SessionLiveStreamMessages.getRepliesLoader(context, threadId, m.getUuid()).loadInBackground();
            t.setText(String.valueOf(replies.getCount()));
            replies.close();
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor c) {
        // Reply links are shown only when there is no header message. The position passed on is
        // the cursor row, not the list row, and the two differ by one when a header exists.
        bindMessageView(new SessionLiveMessage(c), view, context, threadId, headerMessage != null, replyCallback, c.getPosition());
    }

    @Override
    public int getCount() {
        if (headerMessage != null) {
            // The extra row is the header; for example, 5 replies in the cursor give 6 rows.
            return super.getCount() + 1;
        }

        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // blow away convertview if its been used
        if (convertView != null && convertView.getTag() != null && convertView.getTag().equals(true)) {
            // A view tagged true is a header row's LinearLayout, which lacks the message child
            // views, so it must not be handed to the cursor adapter for reuse.
            convertView = null;
        }

        if (headerMessage != null) {
            if (position == 0) {

                // get the main message layout
                View messageView = LayoutInflater.from(context).inflate(R.layout.session_live_message, parent, false);
                // The header is bound with its reply area hidden, so the null callback is never
                // used.
                bindMessageView(headerMessage, messageView, context, threadId, true, null, -1);

                View replyView = LayoutInflater.from(context).inflate(R.layout.view_reply_num, parent, false);

                // bind the number of replies to the the view
                int numReplies = super.getCount();
                // A pluralised count of the cursor rows; 1 selects the singular form and 4 the
                // plural, as defined for the current locale.
                String replyCount = context.getResources().getQuantityString(R.plurals.replies, numReplies, numReplies);
                TextView t = (TextView) replyView.findViewById(R.id.txt_num_replies);
                t.setText(replyCount);

                LinearLayout rootLayout = new LinearLayout(context);
                rootLayout.setOrientation(LinearLayout.VERTICAL);
                rootLayout.addView(messageView);
                rootLayout.addView(replyView);
                // This mark makes a later getView refuse to recycle the layout.
                rootLayout.setTag(true);
                return rootLayout;

            } else {
                // The position is shifted by one so that list row 1 binds cursor row 0.
                return super.getView(position - 1, convertView, parent);
            }
        } else {
            return super.getView(position, convertView, parent);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater li = LayoutInflater.from(context);
        return li.inflate(R.layout.session_live_message, parent, false);
    }

    /**
     * Bind the profile to the given attendee
     *
     * @param m
     * @param view
     * @param context
     * @param attendee
     */
    private static void bindProfile(final SessionLiveMessage m, View view, final Context context, final Attendee attendee) {

        ImageView imageView = (ImageView) view.findViewById(R.id.img_profile);

        // Anonymous takes precedence over moderator status, so an anonymous moderator message
        // shows the placeholder; in neither case is the avatar clickable.
        if (m.isAnonymous()) {

            imageView.setImageDrawable(ViewUtil.createPlaceholder(context, ViewUtil.PLACEHOLDER_TYPE.ATTENDEE));
            imageView.setOnClickListener(null);

        } else if (m.getStatus() == SessionLiveStreamMessages.StreamStatus.MODERATOR) {

            imageView.setImageResource(R.drawable.moderator);
            imageView.setOnClickListener(null);

        } else {
            ImageUtil.PopulateImageView v = ImageUtil.PopulateImageView.create(imageView, attendee.getPictureBigUrl());
            v.setPlaceholder(ViewUtil.PLACEHOLDER_TYPE.ATTENDEE);
            v.load();

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only messages from named, non-moderator attendees get an avatar that opens a
                    // profile when tapped.
                    Attendee.openProfile(attendee.getSerial());
                }
            });
        }
    }

    /**
     * Get the display name for a name
     *
     * @param m
     * @param attendee
     * @param context
     * @return
     */
    private static String getDisplayName(final SessionLiveMessage m, final Attendee attendee, Context context) {
        // Uses the same precedence as bindProfile: anonymous first, then moderator, then the
        // attendee's own name.
        if (m.isAnonymous()) {
            return SEMANTICS.streamAnonymousName();
        } else if (m.getStatus() == SessionLiveStreamMessages.StreamStatus.MODERATOR) {
            return SEMANTICS.streamModeratorName();
        } else {
            return attendee.name();
        }
    }

    /**
     * Store the header message
     *
     * @param headerMessage
     */
    public void setHeaderMessage(SessionLiveMessage headerMessage) {
        // No notify call is made here, so the row count and row 0 change only when the list is
        // next refreshed.
        this.headerMessage = headerMessage;
    }
}
