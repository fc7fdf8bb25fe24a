/*
 * Shows a tip's id, type, time, description, media and location in a vertical layout inflated from
 * ls_chat_details_view. The id, type and time TextViews hold format strings as their layout text,
 * and setTip fills them with the tip's values. Media items are stamped with the tip id and their
 * type is refreshed before the media indicator is updated and made to open a preview. The location
 * line shows a one-line reverse-geocoded address and falls back to the raw latitude and longitude
 * when geocoding fails.
 */
package com.dorralio.livesafesdk.chat;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorralio.livesafesdk.R;
import com.dorralio.livesafesdk.location.ReverseGeocodeObservable;
import com.dorralio.livesafesdk.tip.Media;
import com.dorralio.livesafesdk.tip.MediaIndicatorView;
import com.dorralio.livesafesdk.tip.MediaPreviewActivity;
import com.dorralio.livesafesdk.tip.Tip;
import com.dorralio.livesafesdk.utils.Convert;
import com.dorralio.livesafesdk.utils.DateUtils;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public final class ChatTipDetailsView extends LinearLayout {
    private TextView tvTipId;
    private TextView tvType;
    private TextView tvTime;
    private TextView tvDetails;
    private MediaIndicatorView mediaIndicatorView;
    private TextView tvLocation;

    /**
     * This constructor calls onFinishInflate itself because the framework calls it only when the
     * view is inflated from XML; the XML constructors rely on the framework call to bind the child
     * views.
     */
    public ChatTipDetailsView(Context context) {
        super(context);
        inflate(context);
        onFinishInflate();
    }

    public ChatTipDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
    }

    public ChatTipDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context);
    }

    private void inflate(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the layout's children are added directly to this
        // LinearLayout.
        layoutInflater.inflate(R.layout.ls_chat_details_view, this, true);
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tvTipId = findViewById(R.id.tvTipId);
        tvType = findViewById(R.id.tvType);
        tvTime = findViewById(R.id.tvTime);
        tvDetails = findViewById(R.id.tvDetails);
        mediaIndicatorView = findViewById(R.id.mediaIndicatorView);
        tvLocation = findViewById(R.id.tvLocation);
    }

    /**
     * Does nothing for a null tip. Each call reads the current TextView text as its format, so a
     * second call formats text that is already filled in, not the layout template.
     */
    void setTip(final Tip tip) {
        if (tip != null) {


            // For example, if the layout text were "Tip %d" and the id were 42, the view would
            // show "Tip 42".
            tvTipId.setText(String.format(tvTipId.getText().toString(), tip.getId()));
            tvType.setText(String.format(tvType.getText().toString(), tip.getType().getName()));
            tvTime.setText(String.format(tvTime.getText().toString(), DateUtils.dateToString(tip.getDateCreated(), "yyyy-MM-dd hh:mm a")));
            // The details label is joined directly to the description, with no separator added.
            String details = getContext().getString(R.string.chat_details_details) + tip.getDescription();

            tvDetails.setText(details);

            mediaIndicatorView.setTip(tip);

            // Observable.from with no scheduler emits synchronously, so each media item is updated
            // in place before the subscriber runs; the subscriber ignores the collected list and
            // reads tip.getMedia() again.
            Observable.from(tip.getMedia())
                    .doOnNext(new Action1<Media>() {
                        @Override
                        public void call(Media media) {
                            media.setTipId(tip.getId());
                        }
                    })
                    .doOnNext(new Action1<Media>() {
                        @Override
                        public void call(Media media) {
                            media.updateMediaType();
                        }
                    })
                    .toList()
                    .subscribe(new Action1<List<Media>>() {
                        @Override
                        public void call(List<Media> media) {
                            mediaIndicatorView.updateAll(tip.getMedia());

                            // Tapping the media indicator opens MediaPreviewActivity with the
                            // tip's media.
                            mediaIndicatorView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = MediaPreviewActivity.createIntent(getContext(), tip.getMedia(), false);
                                    getContext().startActivity(intent);
                                }
                            });
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });

            if (tip.getLatLng() != null) {
                final String locationFormat = getContext().getString(R.string.chat_details_location);
                final String latLngFormat = getContext().getString(R.string.chat_details_latlng);
                // The fallback text is built up front from the raw coordinates, so the error
                // handler needs no further lookups.
                final String formattedAddress = String.format(latLngFormat,
                        tip.getLatLng().latitude, tip.getLatLng().longitude);

                ReverseGeocodeObservable.create(getContext(), tip.getLatLng())
                        .map(new Func1<Address, Object>() {
                            @Override
                            public Object call(Address address) {
                                return Convert.toOneLine(address);
                            }
                        })
                        .doOnError(new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        })
                        .subscribe(new Action1<Object>() {
                            @Override
                            public void call(Object o) {
                                // Each emitted address replaces the location line.
                                tvLocation.setText(String.format(locationFormat, o));
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // failed to get geocoder address - backup
                                tvLocation.setText(String.format(locationFormat, formattedAddress));
                            }
                        });
            } else {
                // When the tip has no coordinates, a fixed no-location string is shown.
                tvLocation.setText(getContext().getString(R.string.chat_details_view_no_location));
            }
        }
    }
}
