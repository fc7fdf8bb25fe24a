/*
 * A tip model that Gson maps by the serialized names and that Android can parcel, with a builder
 * and the entry points for submitting. Submitting stores the tip in TipTable if it has no row yet.
 * It then subscribes to TipTable's success and fail observables filtered by that row id, and
 * starts an upload service with the id. The first matching event calls the caller's callback and
 * drops both subscriptions. The row id and subscriptions are transient and are not written to the
 * parcel.
 */
package com.dorralio.livesafesdk.tip;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorralio.livesafesdk.base.ZensaRixSDK;
import com.dorralio.livesafesdk.common.Result;
import com.dorralio.livesafesdk.location.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public final class Tip implements Parcelable {

    public final static Parcelable.Creator<Tip> CREATOR = new Creator<Tip>() {
        @Override
        public Tip createFromParcel(Parcel source) {
            return new Tip(source);
        }

        @Override
        public Tip[] newArray(int size) {
            return new Tip[size];
        }
    };

    @SerializedName("description")
    private String description;

    @SerializedName("eventTypeId")
    private TipType type;

    @SerializedName("location")
    private LatLng latLng;

    @SerializedName("anonymous")
    private boolean isAnonymous;

    @SerializedName("eventId")
    private int id;

    @SerializedName("organizationId")
    private int orgId;

    /**
     * Holds seconds. getDateCreated multiplies by 1000, so 90 becomes a Date at 90000 ms.
     */
    @SerializedName("dateCreated")
    private long dateCreatedInSeconds;

    private List<Media> media = new ArrayList<>();

    private transient Subscription onTipUploadSuccessSubscription;
    private transient Subscription onTipUploadFailSubscription;
    /**
     * -1 means the tip has no TipTable row. submit inserts a row and replaces the -1 with that
     * row's id.
     */
    private transient long tipTableId = -1;

    /**
     * A tip whose id is not -1 is not inserted again, so a resubmitted stored tip reuses its row.
     */
    private void submit(final Result<Tip> onTipUploadSuccess, final Result<Tip> onTipUploadFail) {
        if (tipTableId == -1) {
            tipTableId = TipTable.init(ZensaRixSDK.getInstance().getContext()).insert(this);
        }

        // Both callers run this before startService, so the listeners are in place before the
        // service can report a result.
        onTipUploadSuccessSubscription = TipTable.getInstance()
            .getUploadSuccessObservable()
            .subscribe(new Action1<Tip>() {
                @Override
                public void call(Tip tip) {
                    // Events for other rows pass through unhandled. Only the row id is compared,
                    // not the server id.
                    if (tip.tipTableId == tipTableId) {
                        onTipUploadSuccess.call(tip);
                        // Drops both subscriptions, so only one of the two callbacks fires for
                        // each submit.
                        unsubscribe();
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });

        onTipUploadFailSubscription = TipTable.getInstance()
            .getUploadFailObservable()
            .subscribe(new Action1<Tip>() {
                @Override
                public void call(Tip tip) {
                    if (tip.tipTableId == tipTableId) {
                        onTipUploadFail.call(tip);
                        unsubscribe();
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
    }

    private void unsubscribe() {
        if (onTipUploadFailSubscription != null && !onTipUploadFailSubscription.isUnsubscribed()) {
            onTipUploadFailSubscription.unsubscribe();
        }

        if (onTipUploadSuccessSubscription != null && !onTipUploadSuccessSubscription.isUnsubscribed()) {
            onTipUploadSuccessSubscription.unsubscribe();
        }
    }

    public Date getDateCreated() {
        return new Date(dateCreatedInSeconds * 1000L);
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public List<Media> getMedia() {
        return media;
    }

    public int getOrgId() {
        return orgId;
    }

    long getTipTableId() {
        return tipTableId;
    }

    public TipType getType() {
        return type;
    }

    public boolean isAnonymous() {
        return isAnonymous;
    }

    public void setMedia(List<Media> media) {
        this.media = media;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public void submitTip(final Result<Tip> onTipUploadSuccess, final Result<Tip> onTipUploadFail) {

        submit(onTipUploadSuccess, onTipUploadFail);

        // The plain upload service gets the row id that submit has just set.
        Intent tipUploadIntent = TipUploadService.createIntent(ZensaRixSDK.getInstance().getContext(),
                this.tipTableId);

        ZensaRixSDK.getInstance().getContext().startService(tipUploadIntent);
    }

    /**
     * Returns the subscription of this tip's listeners; unsubscribing it drops the retry's result.
     */
    public Subscription submitTipWithRetry(final Result<Tip> onTipUploadSuccess, final Result<Tip> onTipUploadFail) {

        submit(onTipUploadSuccess, onTipUploadFail);

        Intent tipUploadIntent = RetryingTipUploadService.createIntent(ZensaRixSDK.getInstance().getContext(),
                this.tipTableId);

        ZensaRixSDK.getInstance().getContext().startService(tipUploadIntent);
        return new CompositeSubscription(onTipUploadSuccessSubscription, onTipUploadFailSubscription);
    }

    /**
     * Stamps the server-assigned tip id on every attached media item, so the media uploads can
     * refer to the tip.
     */
    public void updateMediaTipId(int tipId) {
        for(Media mediaObj : getMedia()) {
            mediaObj.setTipId(tipId);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in Tip(Parcel). tipTableId is not written, so a
     * parceled copy comes back with -1 and is inserted as a new row if it is submitted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.description);
        dest.writeParcelable(this.type, flags);
        dest.writeParcelable(this.latLng, flags);
        dest.writeByte((byte) (this.isAnonymous ? 1 : 0));
        dest.writeInt(this.id);
        dest.writeInt(this.orgId);
        dest.writeLong(this.dateCreatedInSeconds);
        dest.writeList(this.media);
    }

    private Tip() {

    }

    protected Tip(Parcel in) {
        this.description = in.readString();
        this.type = in.readParcelable(TipType.class.getClassLoader());
        this.latLng = in.readParcelable(LatLng.class.getClassLoader());
        this.isAnonymous = in.readByte() != 0;
        this.id = in.readInt();
        this.orgId = in.readInt();
        this.dateCreatedInSeconds = in.readLong();
        // Media elements are read with Tip's class loader.
        this.media = in.readArrayList(Tip.class.getClassLoader());
    }

    /**
     * Sets fields on a single Tip, and build returns that same instance rather than a copy. Calls
     * made after build still change the built tip.
     */
    public static class Builder {
        private Tip tip;
        private int orgId;

        public Builder() {
            this.tip = new Tip();
            // A new tip defaults to the SDK's current organization id unless setOrgId overrides
            // it.
            this.tip.orgId = ZensaRixSDK.getInstance().getOrganizationId();
        }

        public Builder addMedia(List<Media> media) {
            // Appends to the media already on the tip, while setMedia clears them first.
            tip.media.addAll(media);
            return this;
        }

        public Tip build() {
            return tip;
        }

        public Builder setAnonymous(boolean anonymous) {
            tip.isAnonymous = anonymous;
            return this;
        }

        public Builder setDateCreatedInSeconds(long dateCreatedInSeconds) {
            tip.dateCreatedInSeconds = dateCreatedInSeconds;
            return this;
        }

        public Builder setDescription(String description) {
            tip.description = description;
            return this;
        }

        public Builder setId(int id) {
            tip.id = id;
            return this;
        }

        public Builder setLatLng(LatLng latLng) {
            tip.latLng = latLng;
            return this;
        }

        public Builder setMedia(List<Media> media) {
            tip.media.clear();
            tip.media.addAll(media);
            return this;
        }

        public Builder setOrgId(int orgId) {
            tip.orgId = orgId;
            return this;
        }

        Builder setTipTableId(long tipTableId) {
            tip.tipTableId = tipTableId;
            return this;
        }

        public Builder setType(TipType type) {
            tip.type = type;
            return this;
        }

        /**
         * Wraps an existing tip, so every setter changes that tip in place. The upload service
         * uses this to merge local data into the server's tip.
         */
        Builder(Tip tip) {
            this.tip = tip;
        }
    }
}
