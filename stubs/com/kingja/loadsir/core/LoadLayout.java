// Stand-in for LoadSir's (com.kingja.loadsir) LoadLayout: holds the content and shows either it or one state page;
// only the view shown is attached.
package com.kingja.loadsir.core;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.kingja.loadsir.callback.Callback;

import java.util.HashMap;
import java.util.Map;

public class LoadLayout extends FrameLayout {

    private final Map<Class<? extends Callback>, Callback> callbacks = new HashMap<>();
    private final Callback.OnReloadListener onReloadListener;
    private View content;

    public LoadLayout(Context context, Callback.OnReloadListener onReloadListener) {
        super(context);
        this.onReloadListener = onReloadListener;
    }

    void setContent(View content) {
        this.content = content;
        display(content);
    }

    void addCallback(Callback callback) {
        callbacks.put(callback.getClass(), callback);
    }

    /** The page of {@code type}; a type never added is created with its no-argument constructor. */
    View page(Class<? extends Callback> type) {
        Callback callback = callbacks.get(type);
        if (callback == null) {
            try {
                callback = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot create " + type.getName(), e);
            }
            callbacks.put(type, callback);
        }
        return callback.getRootView(this, onReloadListener);
    }

    void show(Class<? extends Callback> type) {
        display(page(type));
    }

    void showContent() {
        display(content);
    }

    private void display(View view) {
        if (getChildCount() == 1 && getChildAt(0) == view) return;
        removeAllViews();
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
