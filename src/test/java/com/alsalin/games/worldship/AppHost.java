/*
 * Starts the app the way a launcher would and wires a billing service into Robolectric's package
 * manager and application, so tests run the real startup chain and billing code. launch walks
 * LogoActivity, SplashActivity and Worldship through the intents each one starts. registerBilling
 * must run before any billing setup binds. await pumps the main looper while worker threads post
 * results back. BillingTest uses all three helpers.
 */
package com.alsalin.games.worldship;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.InAppBillingService;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part under Robolectric: starts the app as a launcher does, and serves the
 * billing stand-in for Google Play's bind intent. Its one run prints what each step shows:
 * mvn -q test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    /** LogoActivity from the launch intent, SplashActivity after its second, then Worldship. */
    static ActivityController<Worldship> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume, so its content view exists.
        Activity logo = Robolectric.buildActivity(LogoActivity.class, intent).setup().get();
        View shown = ((ViewGroup) logo.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("== LogoActivity shows " + shown + " on " + shown.getBackground());
        Assert.assertNotNull(shown.getBackground());
        // Advancing the main looper by a second of fake time lets LogoActivity's delayed start of
        // the next activity fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // getNextStartedActivity consumes the intent, while peekNextStartedActivity below only
        // reads it, so the following line can still take Splash's intent.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, shadowOf(logo).getNextStartedActivity()).setup().get();
        System.out.println("== SplashActivity opens " + shadowOf(splash).peekNextStartedActivity());
        return Robolectric.buildActivity(Worldship.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    /** Lets Google Play's billing service answer its bind intent with the stand-in. */
    static InAppBillingService registerBilling() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName("com.android.vending", InAppBillingService.class.getName());
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(name.getPackageName());
        InAppBillingService service = new InAppBillingService(app);
        // Without the service entry and intent filter, IabHelper.startSetup's queryIntentServices
        // check would find nothing and report billing unavailable. The last call makes bindService
        // hand back this service.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(bind.getAction()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, service);
        return service;
    }

    /** Runs the main looper until the condition holds, as work on other threads comes back. */
    static void await(BooleanSupplier condition) {
        // At most 500 rounds of about 10 ms each, so roughly five seconds of real time pass before
        // timing out.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    @Test
    public void start() throws Exception {
        // Routes all Log output to standard out, so the run shows each component's logging.
        ShadowLog.stream = System.out;
        registerBilling();
        ActivityController<Worldship> game = launch();
        System.out.println("== Worldship shows " + Worldship.getGLSurfaceView());
        System.out.println("== the Lua side starts billing and analytics");
        // Passes 0 for each of the four Lua callbacks; the sleep and idle below let the background
        // billing work finish and post its replies.
        Worldship.initGooglePlay(0, 0, 0, 0);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== the game goes to the background and comes back");
        // Drives the activity through pause, stop, restart and resume to run its lifecycle
        // handlers.
        game.pause().stop().restart().resume();
        System.out.println("== running: " + Worldship.getApplicationName());
    }
}
