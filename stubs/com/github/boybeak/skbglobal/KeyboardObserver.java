// Stand-in for skbglobal's KeyboardObserver (com.github.boybeak.skbglobal): watches an activity's window insets and
// tells callbacks the soft keyboard's height (0 when hidden) whenever it changes.
package com.github.boybeak.skbglobal;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.List;

public class KeyboardObserver {

    public interface Callback {
        void onKeyboardHeightChanged(int height);
    }

    private final View decorView;
    private final boolean excludeNavigationBar;
    private final List<Callback> callbacks = new ArrayList<>();
    private int lastHeight;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::measure;

    private KeyboardObserver(Activity activity, boolean excludeNavigationBar) {
        this.decorView = activity.getWindow().getDecorView();
        this.excludeNavigationBar = excludeNavigationBar;
    }

    /** @param excludeNavigationBar report the keyboard height less the navigation bar's */
    public static KeyboardObserver create(Activity activity, boolean excludeNavigationBar) {
        return new KeyboardObserver(activity, excludeNavigationBar);
    }

    public void watch() {
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void unwatch() {
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    private void measure() {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(decorView);
        if (insets == null) return;
        int height = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
        if (excludeNavigationBar && height > 0) {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            height = Math.max(0, height - bars.bottom);
        }
        if (height == lastHeight) return;
        lastHeight = height;
        for (Callback callback : new ArrayList<>(callbacks)) callback.onKeyboardHeightChanged(height);
    }
}
