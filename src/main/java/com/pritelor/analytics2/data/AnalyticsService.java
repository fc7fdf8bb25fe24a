package com.pritelor.analytics2.data;

import com.pritelor.core.user.User;

/**
 * trackScreen is delivered on the Android main thread. identify, alias, trackGroup, trackEvent,
 * trackScreen and reset arrive only while the config is enabled.
 */
public interface AnalyticsService {

    // Start dispatching data into the 3rd party analytics service
    void start();

    // Track screen in the 3rd party analytics service
    void trackScreen(Screen screen);

    // Track event in the 3rd party analytics service
    void trackEvent(Event event);

    // Stop dispatching data into the 3rd party analytics service
    void stop();

    // Reset the 3rd party analytics service
    void reset();

    // Identify the user in the 3rd party analytics service
    void identify(User user);

    // Link the user in the 3rd party analytics service
    void alias(User user);

    // Track which group the user is in that he has linked in the 3rd party analytics service
    void trackGroup(Group group);

}
