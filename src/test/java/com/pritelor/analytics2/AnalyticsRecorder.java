package com.pritelor.analytics2;

import com.pritelor.analytics2.data.AnalyticsService;
import com.pritelor.analytics2.data.Event;
import com.pritelor.analytics2.data.Group;
import com.pritelor.analytics2.data.Screen;
import com.pritelor.core.model.Product;
import com.pritelor.core.user.User;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One more analytics service on the app's analytics manager, as Segment's and Firebase's are: it keeps the
 * screens ("screen <title>") and events ("event <name>") that the app sends, so a test sees what they get.
 */
public final class AnalyticsRecorder implements AnalyticsService {

    public final List<String> sent = new CopyOnWriteArrayList<>();

    /** Adds a recorder to the app's analytics manager. */
    public static AnalyticsRecorder attach() {
        AnalyticsRecorder recorder = new AnalyticsRecorder();
        Product.getInstance().getAppComponent(AnalyticsComponent.class).getManager().addService(recorder);
        return recorder;
    }

    @Override
    public void trackScreen(Screen screen) {
        sent.add("screen " + screen.getTitle());
    }

    @Override
    public void trackEvent(Event event) {
        sent.add("event " + event.getName());
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void reset() {
    }

    @Override
    public void identify(User user) {
    }

    @Override
    public void alias(User user) {
    }

    @Override
    public void trackGroup(Group group) {
    }
}
