/*
 * Gives every screen the same creation sequence, in this order: the subclass puts in its content
 * view, the action bar is shown or hidden, and it gets an Up arrow when a parent is reachable or
 * the screen is a detail one. Then a screen view is logged and a one-time callback is posted a
 * second later. Subclasses steer all of this through the protected hooks, which onCreate reads
 * before a subclass's own onCreate code runs. Up resolves a parent through ParentChecker and
 * always finishes the current screen. The pending callback is cancelled in onDestroy.
 */
package com.fentanex.illusion.wallpapers;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;

/**
 * The common frame of the app's screens: content view, action bar and title, the Up arrow, the
 * screen-view report and the delayed ad load.
 */
public abstract class AndromoActivity extends Activity {

    /** How long after the screen is created the ad area is loaded again. */
    private static final long AD_LOAD_DELAY_MS = 1000;

    /**
     * Bound to the main looper, so the posted callback runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A single kept instance, so that removeCallbacks in onDestroy cancels exactly this pending
     * post.
     */
    private final Runnable delayedAdLoad = new Runnable() {
        @Override
        public void run() {
            onDelayedAdLoad();
        }
    };

    private final ParentChecker upChecker = new ParentChecker();

    /** Sets the screen's content view. */
    protected abstract void setContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs inside super.onCreate of every screen, so a subclass's code after super.onCreate
        // already finds its views, as Gallery53072_Content does with R.id.photo.
        setContentView();
        ActionBar actionBar = getActionBar();
        // With no action bar, the toolbar and Up hooks are never consulted.
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                actionBar.show();
                // A detail screen gets the arrow even with no parent; its Up then only finishes.
                actionBar.setDisplayHomeAsUpEnabled(isParentReachable() || isDetailActivity());
            } else {
                actionBar.hide();
            }
        }
        // Analytics stand-in: the screen view goes to the platform log.
        Log.i("Analytics", "screen view: " + getActivityTypeForAnalytics() + " / " + getActivityTitleForAnalytics());
        // Posted rather than run now: onDelayedAdLoad fires once, AD_LOAD_DELAY_MS after creation,
        // unless the screen is destroyed first.
        handler.postDelayed(delayedAdLoad, AD_LOAD_DELAY_MS);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending post, so onDelayedAdLoad never runs on a destroyed screen.
        handler.removeCallbacks(delayedAdLoad);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Class<?> parent = upChecker.findParent(this);
            // Detail screens never restart a parent; they only finish, which returns to whatever
            // lies below them in the task.
            if (!isDetailActivity() && parent != null) {
                // CLEAR_TOP closes the screens above an existing instance of the parent instead of
                // stacking a new copy.
                startActivity(new Intent(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
            // Reached in every case, so Up with no loadable parent still closes the screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isParentReachable() {
        return false;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    /** Class names of the screens that Up may open, first reachable first. */
    public String[] getParentClassNamesArray() {
        // An empty array makes findParent return null, so Up only finishes.
        return new String[0];
    }

    /** True when the screen colours its window itself. */
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected String getActivityTypeForAnalytics() {
        return getClass().getSimpleName();
    }

    protected String getActivityTitleForAnalytics() {
        return String.valueOf(getTitle());
    }

    /** Called once, a moment after the screen is created. */
    public void onDelayedAdLoad() {
    }

    /** Finds the parent screens named by getParentClassNamesArray() that the app holds. */
    public static class ParentChecker {

        /** The theme argument names the caller's look; it does not change what is reachable. */
        public boolean isReachable(AndromoActivity activity, String theme) {
            // Reachable means at least one listed name loads as a class.
            return findParent(activity) != null;
        }

        /**
         * Returns the first name that Class.forName can load. For {"...Missing", Gallery53072} the
         * first throws and Gallery53072 is returned; it returns null when the array is empty or no
         * name loads.
         */
        Class<?> findParent(AndromoActivity activity) {
            for (String name : activity.getParentClassNamesArray()) {
                try {
                    return Class.forName(name);
                } catch (ClassNotFoundException e) {
                    // Not in this app; try the next one.
                }
            }
            return null;
        }
    }
}
