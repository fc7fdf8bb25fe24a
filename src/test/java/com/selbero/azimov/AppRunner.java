package com.selbero.azimov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.EbApiRequest;
import com.selbero.azimov.util.ReplaceInfoUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import timber.log.Timber;

/**
 * Runs the app under Robolectric as a phone would: every activity that the app starts is built and
 * shown on top, a finished one is taken off and the one below it resumes (with its result, if it
 * was started for one). On the terms screen it agrees. The stand-in server (stubs/stubserver) has
 * to run on the port the app's settings name.
 */
public final class AppRunner {

    /** How long the start may take, the event database download included */
    private static final long TIMEOUT_MS = 60_000;

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /** The request code each started activity was started with (-1: not for a result) */
    private final Map<Object, Integer> requestCodes = new IdentityHashMap<>();

    /** What the app asked other apps to do (an e-mail, a web page, a call), in order */
    public final List<Intent> outside = new ArrayList<>();

    /** The last dialog answered, so each is answered once */
    private Dialog answered;

    /** Launches the Loader and follows the start until the main screen has loaded. */
    public static AppRunner start() throws Exception {
        return start(null);
    }

    /** The same, with the Loader opened by a link (as a tap on an e-mailed link opens the app). */
    public static AppRunner start(android.net.Uri link) throws Exception {
        return start(link, DualPanelActivity.class);
    }

    /** Launches the Loader and follows the start until a screen of the class is up (a multi-event app's event picker, say). */
    public static AppRunner start(android.net.Uri link, Class<? extends Activity> screen) throws Exception {
        // no browser on the device: the terms screen's custom-tab prefetch does not bind (and its
        // unbind reports the browser's name, as a device does)
        ShadowApplication application = shadowOf((Application) RuntimeEnvironment.getApplication());
        application.declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        application.setComponentNameAndServiceForBindService(new ComponentName("com.android.chrome", "CustomTabsService"), null);
        if (Boolean.getBoolean("app.log")) {
            // -Dapp.log=true: the app's log (the Loader's steps, errors) on the console
            ShadowLog.stream = System.out;
            Timber.plant(new Timber.DebugTree());
        }
        AppRunner runner = new AppRunner();
        Intent tapped = link == null ? null : new Intent(Intent.ACTION_VIEW, link);
        assertTrue("no screen of the app takes " + link, tapped == null || runner.ownActivity(tapped));
        Class<? extends Activity> first = tapped == null ? Loader.class : activityClass(tapped);
        runner.push(Robolectric.buildActivity(first, tapped));
        runner.runUntil(screen, 50);
        // and until the event database update that the main screen asked for as it came up is in (or refused), so
        // a screen that the test opens next reads a change published on the server before the start
        runner.waitFor(() -> !com.selbero.azimov.model.Database.isDownloading());
        return runner;
    }

    /** Puts an app on the phone whose activity takes the action on data of the type (a PDF viewer, a mail app). */
    public static void installApp(ComponentName activity, String action, String type) throws Exception {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        packages.addIntentFilterForActivity(activity, filter);
    }

    /** Opens an app path (e.g. "/schedule", "/event?serial=1") from the current screen, as a menu item or link does. */
    public Activity open(String path) throws Exception {
        return open(new Nav(Uri.parse(path)));
    }

    /** Opens a nav (a path with its params) from the current screen. */
    public Activity open(Nav nav) throws Exception {
        ReplaceInfoUtil.handleNav(nav);
        runUntil(null, 15);
        return top();
    }

    /** Presses a view (a button, a row, a menu item) and lets the app act on it. */
    public Activity click(View view) throws Exception {
        assertTrue("not shown: " + texts(view), view.isShown());
        view.performClick();
        runUntil(null, 15);
        return top();
    }

    /** Presses the first view on the top screen that shows the text (or the row or button holding it). */
    public Activity click(String text) throws Exception {
        View view = find(top().getWindow().getDecorView(), text);
        assertTrue("no " + text + " in " + texts(), view != null);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return click(view);
    }

    /** The first shown view under the root whose text is the text, or null. */
    public static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup && view.isShown()) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the app (its screens, posted work and background work) until the condition holds; fails after 60 s. */
    public void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            assertTrue("not in 60 s; showing " + texts(), System.currentTimeMillis() < end);
            runUntil(null, 0);
            Thread.sleep(20);
        }
    }

    /** Signs in as jo@example.com by the link the server mails (asked for as the passwordless form asks), opened in the app. */
    public void signIn(ServerRule server) throws Exception {
        int sent = server.getService().outbox().size();
        ApiRequest request = EbApiRequest.create(EbApiEndpoint.magic_link);
        request.setParams(new HashMap<>(Map.of("email", "jo@example.com")));
        request.useJsonContent();
        request.execute();
        waitFor(() -> server.getService().outbox().size() > sent);
        open(server.getService().outbox().get(sent)[2]);
        waitFor(AttendeeApi.getInstance()::hasSyncAccount);
        runUntilQuiet();
    }

    /** Signs jo@example.com in on the organiser's sign-in page that the app shows: its form sent as the browser sends it, its redirect back to the app. */
    public void signInOnPage() throws Exception {
        signInOnPage(() -> { });
    }

    /** Signs in as signInOnPage does, running beforeRedirect between the form's answer and the redirect back to the app. */
    public void signInOnPage(Runnable beforeRedirect) throws Exception {
        WebView page = ShadowDialog.getLatestDialog().findViewById(com.galnevel.ces.R.id.wv_web_view);
        HttpURLConnection form = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        form.getOutputStream().write("username=jo%40example.com&password=secret1".getBytes(StandardCharsets.UTF_8));
        assertEquals(302, form.getResponseCode());
        String back = form.getHeaderField("Location");
        beforeRedirect.run();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, back);
    }

    /** Presses back on the top screen. */
    public Activity back() throws Exception {
        top().onBackPressed();
        runUntil(null, 15);
        return top();
    }

    /** Opens the top screen's menu drawer as the action bar's menu button does. */
    public void openDrawer() {
        DrawerLayout drawer = top().findViewById(R.id.drawer_layout);
        if (!drawer.isDrawerOpen(GravityCompat.START)) {
            top().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            settle();
        }
    }

    /** What the top screen shows: the fragment in its master frame, else the activity itself. */
    public Object shown() {
        Fragment fragment = top() instanceof FragmentActivity
                ? ((FragmentActivity) top()).getSupportFragmentManager().findFragmentById(R.id.frame_master) : null;
        return fragment != null ? fragment : top();
    }

    /** Lets time pass (one second) and draws the top screen, so animations such as the drawer's finish. */
    public void settle() {
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            View root = top().getWindow().getDecorView();
            root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app run until nothing more happens (after a click that starts a screen, say); answers the top screen. */
    public Activity runUntilQuiet() throws Exception {
        runUntil(null, 50);
        return top();
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** The texts shown on the top screen, in layout order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collectTexts(top().getWindow().getDecorView(), texts);
        return texts;
    }

    private void push(ActivityController<? extends Activity> controller) {
        if (!stack.isEmpty()) {
            // a screen that finished as it started the next one is paused too, as on a phone (its
            // dialog controller leaves the bus before it is destroyed)
            stack.get(stack.size() - 1).pause().stop();
        }
        stack.add(controller);
        controller.setup();
    }

    /**
     * Runs the main looper and the app's background work; builds each activity the app starts and
     * takes off finished ones; stops once the top screen is of the target class and quiet (with a
     * null target: as soon as nothing more happens), quiet being quietRounds rounds of 20 ms.
     */
    private void runUntil(Class<? extends Activity> target, int quietRounds) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        int quiet = 0;
        boolean agreed = false;
        while (System.currentTimeMillis() < end) {
            // the app's clock goes on with the rounds, so posted work and the screen's frames run as on a phone
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
            for (ShadowActivity.IntentForResult started; (started = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
                requestCodes.put(started.intent, started.requestCode);
            }
            if (next != null && (next.getComponent() != null || ownActivity(next))) {
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(next), next);
                requestCodes.put(controller, requestCodes.getOrDefault(next, -1));
                push(controller);
                quiet = 0;
                continue;
            } else if (next != null) {
                outside.add(next);
            }
            if (popFinished()) {
                quiet = 0;
                continue;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog != answered) {
                // a question to the user (e.g. "update Google Play services?"): printed, then
                // answered with its negative button ("continue without"), as a user would
                answered = dialog;
                System.out.println("dialog: " + collectTexts(dialog.getWindow().getDecorView(), new ArrayList<>()));
                if (dialog instanceof androidx.appcompat.app.AlertDialog) {
                    View negative = ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
                    if (negative != null && negative.isShown()) {
                        negative.performClick();
                    }
                } else if (dialog instanceof android.app.AlertDialog) {
                    View negative = ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
                    if (negative != null && negative.isShown()) {
                        negative.performClick();
                    }
                }
                continue;
            }
            View agree = top().findViewById(R.id.btn_agree);
            if (!agreed && agree != null && agree.isShown()) {
                agree.performClick();
                agreed = true;
                continue;
            }
            if ((target == null || target.isInstance(top())) && ++quiet > quietRounds) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the app stopped at " + top().getClass().getSimpleName()
                + (target == null ? "" : " before " + target.getSimpleName()) + ", showing " + texts());
    }

    /**
     * Whether an intent with no component resolves, as the package manager resolves a link, to one of the app's own
     * activities; if so the intent gets that component.
     */
    private boolean ownActivity(Intent intent) {
        Application application = RuntimeEnvironment.getApplication();
        ResolveInfo resolved = application.getPackageManager().resolveActivity(intent, 0);
        if (resolved == null || !application.getPackageName().equals(resolved.activityInfo.packageName)) {
            return false;
        }
        intent.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name);
        return true;
    }

    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    private boolean popFinished() {
        boolean popped = false;
        for (int i = stack.size() - 1; i >= 0 && stack.size() > 1; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                if (wasTop) {
                    controller.pause().stop();
                }
                controller.destroy();
                stack.remove(i);
                if (wasTop) {
                    ActivityController<? extends Activity> below = stack.get(stack.size() - 1).restart();
                    if (requestCodes.getOrDefault(controller, -1) >= 0) {
                        Activity finished = controller.get();
                        shadowOf(below.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                    }
                    below.resume();
                }
                popped = true;
            }
        }
        return popped;
    }

    /** The texts a view shows, in layout order. */
    public static List<String> texts(View view) {
        return collectTexts(view, new ArrayList<>());
    }

    private static List<String> collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
        return texts;
    }
}
