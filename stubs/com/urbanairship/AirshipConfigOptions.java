// Stand-in for the Urban Airship push SDK (push service; the version the code calls is not served): the SDK's settings, as the builder sets them.
package com.urbanairship;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AirshipConfigOptions {
    public final String appKey;
    public final String appSecret;
    public final String fcmSenderId;
    public final List<String> allowedTransports;
    public final boolean inProduction;
    public final boolean analyticsEnabled;
    public final String notificationChannel;
    public final int notificationIcon;
    public final int notificationLargeIcon;

    private AirshipConfigOptions(Builder builder) {
        appKey = builder.inProduction ? builder.productionAppKey : builder.developmentAppKey;
        appSecret = builder.inProduction ? builder.productionAppSecret : builder.developmentAppSecret;
        fcmSenderId = builder.fcmSenderId;
        allowedTransports = Collections.unmodifiableList(builder.allowedTransports);
        inProduction = builder.inProduction;
        analyticsEnabled = builder.analyticsEnabled;
        notificationChannel = builder.notificationChannel;
        notificationIcon = builder.notificationIcon;
        notificationLargeIcon = builder.notificationLargeIcon;
    }

    public static final class Builder {
        private String productionAppKey;
        private String productionAppSecret;
        private String developmentAppKey;
        private String developmentAppSecret;
        private String fcmSenderId;
        /**
         * An unset list stays empty in this stub, unlike the Airship SDK, whose builder allows its
         * own push transports by default.
         */
        private List<String> allowedTransports = Collections.emptyList();
        private boolean inProduction;
        private boolean analyticsEnabled = true;
        private String notificationChannel;
        private int notificationIcon;
        private int notificationLargeIcon;

        public Builder setProductionAppKey(String appKey) {
            productionAppKey = appKey;
            return this;
        }

        public Builder setProductionAppSecret(String appSecret) {
            productionAppSecret = appSecret;
            return this;
        }

        public Builder setDevelopmentAppKey(String appKey) {
            developmentAppKey = appKey;
            return this;
        }

        public Builder setDevelopmentAppSecret(String appSecret) {
            developmentAppSecret = appSecret;
            return this;
        }

        public Builder setFcmSenderId(String senderId) {
            fcmSenderId = senderId;
            return this;
        }

        public Builder setAllowedTransports(String[] transports) {
            allowedTransports = Arrays.asList(transports.clone());
            return this;
        }

        public Builder setInProduction(boolean inProduction) {
            this.inProduction = inProduction;
            return this;
        }

        public Builder setAnalyticsEnabled(boolean enabled) {
            analyticsEnabled = enabled;
            return this;
        }

        public Builder setNotificationChannel(String channel) {
            notificationChannel = channel;
            return this;
        }

        public Builder setNotificationIcon(int icon) {
            notificationIcon = icon;
            return this;
        }

        public Builder setNotificationLargeIcon(int icon) {
            notificationLargeIcon = icon;
            return this;
        }

        public AirshipConfigOptions build() {
            return new AirshipConfigOptions(this);
        }
    }
}
