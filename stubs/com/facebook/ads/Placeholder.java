// Stand-in for Meta Audience Network (com.facebook.android:audience-network-sdk 6.x); only 5.x and older are served here.
package com.facebook.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Shared parts: main-thread delivery, bid checks and the full-screen placeholder dialog. */
final class Placeholder {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Activity resumed;
    private static boolean tracking;

    /** Like the real SDK, which opens its own activity, the ad needs no activity from the app: it follows the resumed one. */
    static synchronized void track(Context context) {
        if (tracking || !(context.getApplicationContext() instanceof android.app.Application)) return;
        tracking = true;
        if (context instanceof Activity) resumed = (Activity) context;
        ((android.app.Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(
                new android.app.Application.ActivityLifecycleCallbacks() {
                    public void onActivityCreated(Activity a, android.os.Bundle b) {}
                    public void onActivityStarted(Activity a) {}
                    public void onActivityResumed(Activity a) { resumed = a; }
                    public void onActivityPaused(Activity a) { if (resumed == a) resumed = null; }
                    public void onActivityStopped(Activity a) {}
                    public void onActivitySaveInstanceState(Activity a, android.os.Bundle b) {}
                    public void onActivityDestroyed(Activity a) { if (resumed == a) resumed = null; }
                });
    }

    static AdError loadError(String bid) {
        return bid == null || bid.isEmpty() ? new AdError(AdError.NO_FILL_ERROR_CODE, "No fill: empty bid payload") : null;
    }

    static TextView label(Context context) {
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setGravity(Gravity.CENTER);
        label.setBackgroundColor(Color.LTGRAY);
        return label;
    }

    /** Shows the dialog on [context] if it is an activity; returns false otherwise. */
    static boolean showFullscreen(Context context, Runnable onClick, Runnable onClose) {
        Activity activity = context instanceof Activity ? (Activity) context : resumed;
        if (activity == null) return false;
        // The real Audience Network SDK shows full-screen ads in its own activity, but this stub
        // shows a no-title full-screen dialog on the chosen activity instead.
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.DKGRAY);
        TextView label = label(activity);
        label.setOnClickListener(v -> onClick.run());
        root.addView(label, new FrameLayout.LayoutParams(-1, -1));
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> {
            dialog.dismiss();
            onClose.run();
        });
        root.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);
        dialog.setCancelable(false);
        dialog.show();
        return true;
    }
}
