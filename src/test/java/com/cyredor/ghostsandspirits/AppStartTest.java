/*
 * Follows the start path end to end, and each step feeds the next. The launch intent comes from
 * the package manager and names the launcher class. That activity is built and its list rows are
 * printed. A tap on its start layout records an intent, which must target MainFragmentActivity.
 * That same intent then builds the main screen, whose pager must hold five pages, each with a view
 * already created. The main screen is always torn down, even when an assertion fails.
 */
package com.cyredor.ghostsandspirits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.ui.MainPagerAdapter;
import common.AppItem;

/**
 * The app as a user starts it: the manifest's launcher, its app list, the start tap, then the
 * main screen with its five pages. Prints what it saw (the README's start command runs it).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherOpensTheMainScreenWithItsFivePages() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is loaded by the name in the launch intent, so the test follows whatever the
        // manifest declares; the unchecked cast is why the method suppresses that warning.
        Class<? extends Activity> launcherClass =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity launcher = Robolectric.buildActivity(launcherClass, launch).setup().get();
        System.out.println("Launcher: " + launcherClass.getSimpleName());

        ListView apps = launcher.findViewById(R.id.listView1);
        assertTrue(apps.getAdapter().getCount() > 0);
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            AppItem app = (AppItem) apps.getAdapter().getItem(i);
            System.out.println("  app list row: " + app.getName() + " (" + app.getPackageName() + ")");
        }

        launcher.findViewById(R.id.layout2).performClick();
        // Robolectric only records the started intent and does not run it, so the main screen is
        // built below from this very intent.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), started.getComponent().getClassName());
        System.out.println("Start tap opened: " + started.getComponent().getShortClassName());

        ActivityController<MainFragmentActivity> main =
                Robolectric.buildActivity(MainFragmentActivity.class, started).setup();
        try {
            ViewPager pager = main.get().findViewById(R.id.pager);
            MainPagerAdapter pages = (MainPagerAdapter) pager.getAdapter();
            assertEquals(5, pages.getCount());
            for (int i = 0; i < pages.getCount(); i++) {
                // The non-null view check relies on getItem returning the fragment already
                // attached to the pager; a fragment that was never added has no view.
                Fragment page = pages.getItem(i);
                assertNotNull(page.getView());
                System.out.println("  page " + i + " '" + pages.getPageTitle(i) + "': "
                        + page.getClass().getSimpleName() + " shows "
                        + page.getView().getClass().getSimpleName());
            }
        } finally {
            // The teardown is in a finally block, so the main screen's lifecycle ends even when an
            // assertion above fails.
            main.pause().stop().destroy();
        }
    }
}
