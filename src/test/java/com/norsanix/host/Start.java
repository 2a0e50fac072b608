package com.norsanix.host;

import android.app.Activity;

import com.norsanix.android.ui.MainActivity;
import com.norsanix.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: brings up the stand-in servers, runs App and the launcher activity as the
 * phone does, and prints the screen reached with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        StandIns.get();
        Device device = new Device();
        device.launch(MainActivity.class);
        device.runUntil(() -> !(device.current() instanceof MainActivity), 20000);
        Activity screen = device.current();
        System.out.println("Screen reached: " + screen.getClass().getName());
        for (String text : device.visibleTexts()) {
            System.out.println("  " + text);
        }
    }
}
