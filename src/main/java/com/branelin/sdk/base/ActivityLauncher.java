/*
 * Starts an activity for a result and hands that result to a callback, without the host activity
 * having to forward onActivityResult. init adds (or reuses) a headless fragment on the activity;
 * startActivityForResult starts the intent from that fragment under a fresh request code and keeps
 * the callback under it, and the fragment's onActivityResult gives the result code and data to the
 * callback kept for that code, then forgets it. GoogleLoginManager uses it for the sign-in screen.
 */
package com.branelin.sdk.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.util.SparseArray;

public class ActivityLauncher {
    private static final String TAG = "ActivityLauncher";

    private final RouterFragment routerFragment;

    private ActivityLauncher(Activity activity) {
        routerFragment = getRouterFragment(activity);
    }

    public static ActivityLauncher init(Activity activity) {
        return new ActivityLauncher(activity);
    }

    /**
     * The fragment is looked up by tag first, so repeated init calls on one activity share it.
     */
    private RouterFragment getRouterFragment(Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        RouterFragment fragment = (RouterFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RouterFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }

    public void startActivityForResult(Intent intent, Callback callback) {
        routerFragment.startActivityForResult(intent, callback);
    }

    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    /**
     * Headless fragment that owns the pending callbacks. Request codes count up from 1 and stay in
     * the 16-bit range that fragments may use.
     */
    public static class RouterFragment extends Fragment {
        private final SparseArray<Callback> callbacks = new SparseArray<>();
        private int nextRequestCode = 1;

        void startActivityForResult(Intent intent, Callback callback) {
            int requestCode = nextRequestCode;
            nextRequestCode = nextRequestCode % 0xffff + 1;
            callbacks.put(requestCode, callback);
            startActivityForResult(intent, requestCode);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            Callback callback = callbacks.get(requestCode);
            callbacks.remove(requestCode);
            if (callback != null) {
                callback.onActivityResult(resultCode, data);
            }
        }
    }
}
