package com.norsanix.host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone's part under Robolectric: starts the services and activities the app asks for,
 * runs the main looper and waits for the app's background threads.
 */
public class Device {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Service> services = new ArrayList<>();
    private Activity current;
    /** The started screens, bottom to top, each with the request code it was started for (-1: none). */
    private final List<Screen> stack = new ArrayList<>();

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    public Device() {
        installPlayServices();
        // No advertising-id service answers on this phone (the Facebook SDK asks for it).
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /**
     * A phone with Play services: the Play services and Play Store packages, signed with the Google
     * certificate that the Play services library checks for.
     */
    private void installPlayServices() {
        try {
            Field known = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx");
            known.setAccessible(true);
            Object certificate = ((Object[]) known.get(null))[0];
            Method bytes = certificate.getClass().getSuperclass().getDeclaredMethod("getBytes");
            bytes.setAccessible(true);
            Signature signature = new Signature((byte[]) bytes.invoke(certificate));
            for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
                PackageInfo info = new PackageInfo();
                info.packageName = name;
                info.versionName = "16.0.1";
                info.versionCode = 20000000;
                info.signatures = new Signature[]{signature};
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = name;
                info.applicationInfo.enabled = true;
                shadowOf(app.getPackageManager()).installPackage(info);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches the launcher activity the way the host does and runs until the app settles. */
    public Activity launch(Class<? extends Activity> launcher) {
        show(new Intent(app, launcher).setAction(Intent.ACTION_MAIN));
        return current;
    }

    /** Opens the app's screen for the intent, as a notification or another app would, and lets the app run. */
    public Activity open(Intent intent) {
        show(intent);
        step();
        return current;
    }

    /** The screens of other apps or services the app opened, oldest first. */
    public final List<Intent> outside = new ArrayList<>();

    /** Screens the app declares but an outside service runs (e.g. Facebook's log-in screen): recorded in {@link #outside} too. */
    public final java.util.Set<String> outsideScreens = new java.util.HashSet<>();

    /** Answers the current screen's request to an outside screen (see {@link #outside}), as that screen would. */
    public void answer(Intent request, int resultCode, Intent data) {
        shadowOf(current).receiveResult(request, resultCode, data);
        step();
    }

    /** Picks the item with the id from the current screen's options menu, then lets the app run. */
    public void pickMenuItem(int itemId) {
        shadowOf(current).clickMenuItem(itemId);
        step();
    }

    public Activity current() {
        return current;
    }

    /** Slow machines (2 cores, parallel test JVMs) get this many times each timeout. */
    private static final int SLOW_MACHINE_FACTOR = 3;

    /** Runs the host until the condition holds or the timeout passes; returns the condition's last value. */
    public boolean runUntil(Callable<Boolean> condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs * SLOW_MACHINE_FACTOR;
        while (true) {
            step();
            try {
                if (condition.call()) {
                    return true;
                }
            } catch (Exception ignored) {
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Waits until the current screen is an activity of the given class. */
    public <T extends Activity> T waitFor(Class<T> screen, long timeoutMs) {
        runUntil(() -> screen.isInstance(current), timeoutMs);
        return screen.isInstance(current) ? screen.cast(current) : null;
    }

    /** When the main looper's clock was last moved on (System.nanoTime). */
    private long clockMovedAt = System.nanoTime();

    /** As on a phone, the main looper's clock moves by the time that has passed, and posted and delayed work falls due. */
    private void moveClock() {
        long passedMs = (System.nanoTime() - clockMovedAt) / 1_000_000;
        clockMovedAt += passedMs * 1_000_000;
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(passedMs));
    }

    /** As the phone's screen does each frame, draws the current screen: what slides in while drawn (a drawer) moves on. */
    private void draw() {
        View screen = current == null ? null : current.getWindow().getDecorView();
        if (screen != null && screen.getWidth() > 0 && screen.getHeight() > 0) {
            android.graphics.Picture frame = new android.graphics.Picture();
            screen.draw(frame.beginRecording(screen.getWidth(), screen.getHeight()));
            frame.endRecording();
        }
    }

    /** One turn of the host: main looper (its clock moved on), the screen drawn, pushes, started services, started activities. */
    public void step() {
        moveClock();
        draw();
        receivePushes();
        ShadowApplication sa = shadowOf(app);
        Intent intent;
        while ((intent = sa.getNextStartedService()) != null) {
            startService(intent);
        }
        if ((intent = sa.getNextStartedActivity()) != null && (app.getPackageManager().resolveActivity(intent, 0) == null
                || !app.getPackageName().equals(app.getPackageManager().resolveActivity(intent, 0).activityInfo.packageName)
                || intent.getComponent() != null && outsideScreens.contains(intent.getComponent().getClassName()))) {
            // Not a screen of this app (store page, browser, a sign-in service): the test answers for it.
            ShadowActivity.IntentForResult forResult = current == null ? null
                    : shadowOf(current).peekNextStartedActivityForResult();
            if (forResult != null && forResult.intent.filterEquals(intent)) {
                shadowOf(current).getNextStartedActivityForResult();
            }
            outside.add(intent);
        } else if (intent != null) {
            // (the activities' shadows share the instrumentation's list of started activities)
            ShadowActivity.IntentForResult forResult = current == null ? null
                    : shadowOf(current).getNextStartedActivityForResult();
            show(intent, forResult == null ? -1 : forResult.requestCode);
        }
        shadowOf(Looper.getMainLooper()).idle();
        back();
    }

    /**
     * As the phone's back stack: finished screens are closed and the one below comes back (restarted),
     * first receiving the result of a screen it started for result.
     */
    private void back() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            if (!screen.controller.get().isFinishing()) {
                continue;
            }
            stack.remove(i);
            ShadowActivity finished = shadowOf(screen.controller.get());
            if (i > 0 && i == stack.size() && screen.requestCode >= 0) {
                shadowOf(stack.get(i - 1).controller.get())
                        .callOnActivityResult(screen.requestCode, finished.getResultCode(), finished.getResultIntent());
            }
            (screen.stopped ? screen.controller : screen.controller.pause().stop()).destroy();
            changed = true;
        }
        if (changed && !stack.isEmpty()) {
            Screen top = stack.get(stack.size() - 1);
            if (top.stopped) {
                top.stopped = false;
                top.controller.restart().resume();
                // as the window manager does when the window shows again
                top.controller.get().getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
                current = top.controller.get();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Delivers a broadcast to the app (manifest and registered receivers), then lets the app run. */
    public void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        step();
    }

    private void startService(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null) {
                return;
            }
            component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        for (Service running : services) {
            if (running.getClass().getName().equals(component.getClassName())) {
                running.onStartCommand(intent, 0, services.size());
                return;
            }
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
            Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
            services.add(service);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void show(Intent intent) {
        show(intent, -1);
    }

    private void show(Intent intent, int requestCode) {
        try {
            String name = intent.getComponent().getClassName();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (below != null && !below.stopped && !below.controller.get().isFinishing()) {
                below.controller.pause().stop();
                below.stopped = true;
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            controller.setup();
            stack.add(new Screen(controller, requestCode));
            current = controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The view with the id in the open dialog, or else on the current screen. */
    private View view(int id) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null ? view : current.findViewById(id);
    }

    /** Whether the view with the id shows in the open dialog or on the current screen (a user can see and tap it). */
    public boolean shows(int id) {
        View view = view(id);
        return view != null && view.isShown();
    }

    /** Taps the view with the id in the open dialog or on the current screen, then lets the app run. */
    public void click(int id) {
        View view = view(id);
        if (view == null || !view.isShown()) {
            throw new IllegalStateException("No view " + current.getResources().getResourceName(id) + " shown on " + current);
        }
        view.performClick();
        step();
    }

    /** Picks the menu item with the id from the current screen's navigation drawer, then lets the app run. */
    public void pickDrawerItem(int itemId) {
        android.support.design.widget.NavigationView drawer = find(current.getWindow().getDecorView(),
                android.support.design.widget.NavigationView.class);
        drawer.getMenu().performIdentifierAction(itemId, 0);
        step();
    }

    /** Taps the shown text in the open dialog or else on the current screen (its nearest clickable view, e.g. a list row), then lets the app run. */
    public void clickText(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? findText(dialog.getWindow().getDecorView(), text) : null;
        view = view != null ? view : findText(current.getWindow().getDecorView(), text);
        if (view == null) {
            throw new IllegalStateException("No text '" + text + "' on " + current + ": " + visibleTexts());
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof android.widget.AdapterView) {
                // a row of a list: tapped as the list's item
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                step();
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
        step();
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the item at the position of the first list or grid (AdapterView) on the current screen, then lets the app run. */
    public void clickListItem(int position) {
        android.widget.AdapterView<?> list = find(current.getWindow().getDecorView(), android.widget.AdapterView.class);
        View item = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
        step();
    }

    /** The texts of the open dialog (none when no dialog shows). */
    public List<String> dialogTexts() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? textsIn(dialog.getWindow().getDecorView()) : new ArrayList<>();
    }

    /** The first view of the type under the root (depth first), or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses the phone's home key: the current screen goes to the background (paused, stopped), then lets the app run. */
    public void home() {
        Screen top = stack.get(stack.size() - 1);
        if (!top.stopped) {
            top.controller.pause().stop();
            top.stopped = true;
        }
        step();
    }

    /** Brings the app's top screen back after {@link #home()} (as picking the app from recents), then lets the app run. */
    public void reopen() {
        Screen top = stack.get(stack.size() - 1);
        if (top.stopped) {
            top.stopped = false;
            top.controller.restart().resume();
            top.controller.get().getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        }
        step();
    }

    /** Presses the phone's back key on the current screen, then lets the app run. */
    public void pressBack() {
        current.onBackPressed();
        step();
    }

    /** Taps the most recently posted notification in the status bar (sends its content intent), then lets the app run. */
    public void tapNotification() {
        android.app.NotificationManager manager =
                (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        android.service.notification.StatusBarNotification latest = null;
        for (android.service.notification.StatusBarNotification posted : shadowOf(manager).getActiveNotifications()) {
            if (latest == null || posted.getPostTime() >= latest.getPostTime()) {
                latest = posted;
            }
        }
        try {
            latest.getNotification().contentIntent.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        step();
    }

    /** This phone's push registration token, once known. */
    private String pushToken;

    /**
     * Delivers the pushes addressed to this phone's registration token (see GcmStandIn) as Play services does:
     * the RECEIVE broadcast with the push's data as extras.
     */
    private void receivePushes() {
        if (pushToken == null) {
            // the phone's registration token, fixed for the install; Play services may send it pushes
            try {
                pushToken = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(app).register("play-services");
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        }
        for (java.util.Map<String, String> push : com.norsanix.standin.GcmStandIn.take(pushToken)) {
            Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
            for (java.util.Map.Entry<String, String> extra : push.entrySet()) {
                intent.putExtra(extra.getKey(), extra.getValue());
            }
            app.sendBroadcast(intent);
        }
    }

    /** Types the text into the field with the id on the current screen. */
    public void type(int id, String text) {
        ((TextView) view(id)).setText(text);
        step();
    }

    /** The texts the current screen shows, top to bottom. */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        if (current != null) {
            collect(current.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /** The texts shown under the view (e.g. one page of a pager), top to bottom. */
    public static List<String> textsIn(View root) {
        List<String> texts = new ArrayList<>();
        if (root != null) {
            collect(root, texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                texts.add("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
