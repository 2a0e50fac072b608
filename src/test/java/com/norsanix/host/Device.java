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

    public Activity current() {
        return current;
    }

    /** Runs the host until the condition holds or the timeout passes; returns the condition's last value. */
    public boolean runUntil(Callable<Boolean> condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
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

    /** One turn of the host: main looper, started services, started activities. */
    public void step() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication sa = shadowOf(app);
        Intent intent;
        while ((intent = sa.getNextStartedService()) != null) {
            startService(intent);
        }
        if ((intent = sa.getNextStartedActivity()) != null) {
            show(intent);
        }
        shadowOf(Looper.getMainLooper()).idle();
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
        try {
            String name = intent.getComponent().getClassName();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            controller.setup();
            current = controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the view with the id on the current screen, then lets the app run. */
    public void click(int id) {
        View view = current.findViewById(id);
        if (view == null) {
            throw new IllegalStateException("No view " + current.getResources().getResourceName(id) + " on " + current);
        }
        view.performClick();
        step();
    }

    /** Types the text into the field with the id on the current screen. */
    public void type(int id, String text) {
        ((TextView) current.findViewById(id)).setText(text);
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
