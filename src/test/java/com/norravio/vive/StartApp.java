/*
 * Acts as a standalone start-up test and as a toolkit for the other tests. It starts the
 * replacement server as a proxy and grants the permissions the manifest requests. It gives
 * location fixes and launches the launcher activity, then runs the main looper until the app has
 * been quiet for 3 seconds. While doing so it builds each activity and service the app starts. The
 * helpers runUntilIdle, runStartedServices and giveLocationFix are reused by Recorrido and other
 * tests, and the emergency test compares LATITUDE against the screen.
 */
package com.norravio.vive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import replacement.ReplacementServer;

/**
 * The start: starts the replacement server (stubs/server) as the HTTP proxy, launches the
 * manifest's launcher activity under Robolectric and does the host's part only (grants what the app asks for, gives a location fix, runs the main looper until the app is
 * idle, follows the activities it starts), then prints the activity shown and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    static final double LATITUDE = 40.4168, LONGITUDE = -3.7038;

    @Test
    public void start() throws Exception {
        // The server goes up first, so the app's first requests already go through it.
        ReplacementServer server = ReplacementServer.startAsProxy();
        Application app = RuntimeEnvironment.getApplication();
        // Permissions and the fix are set before launch, so checks made while the first activity
        // is created already see them.
        grantRequestedPermissions(app);
        giveLocationFix(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shown = runUntilIdle(shown);
        System.out.println("Shown: " + shown.getClass().getName());
        // The path is relative to the working directory; screenshot creates the parent folder.
        File png = new File("target/start.png");
        screenshot(shown, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
        server.stop();
    }

    static void grantRequestedPermissions(Application app) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // Grants exactly the permissions the package info lists as requested, whatever they are.
        shadowOf(app).grantPermissions(info.requestedPermissions);
    }

    static void giveLocationFix(Application app) {
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        // Both providers are enabled and fed the same fix, so the app gets a location whichever
        // provider it asks.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            Location fix = new Location(provider);
            fix.setLatitude(LATITUDE);
            fix.setLongitude(LONGITUDE);
            fix.setAccuracy(10);
            fix.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(fix);
        }
    }

    /** Runs the main looper until nothing changes for a while, following each activity started. */
    static Activity runUntilIdle(Activity current) throws InterruptedException {
        // Two clocks are used: end caps the whole run at 60 seconds, and quietSince resets on any
        // activity, so the loop stops after 3 seconds with nothing happening.
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 60000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 3000) {
            // Busy is read before idling, because afterwards the looper is always idle.
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            runStartedServices(current.getApplication());
            Intent next = shadowOf(current).getNextStartedActivity();
            // Started intents without a component, such as a dial action, are taken off the queue
            // but not built.
            if (next != null && next.getComponent() != null) {
                try {
                    current = Robolectric.buildActivity(
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                    // A new activity counts as activity and restarts the 3-second quiet window.
                    busy = true;
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            if (busy) {
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
        return current;
    }

    /**
     * Runs the services the app started, as the system would; the device's providers then report
     * a fix to the listeners they registered.
     */
    static void runStartedServices(Application app) {
        Intent service;
        // Drains the queue of started services one by one, so services started by other services
        // are run too.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            try {
                // Each service is created and given a single start command with no flags and start
                // id 1.
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                        .create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // A fresh fix is sent after each service, so listeners the service registered receive
            // a location.
            giveLocationFix(app);
        }
    }

    static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view can measure zero before layout, and createBitmap rejects zero sizes, so
        // each side is at least 1.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
