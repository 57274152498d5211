// Stand-in for LoadSir's (com.kingja.loadsir) LoadLayout: holds the content and shows it or one state page.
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
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void addCallback(Callback callback) {
        callbacks.put(callback.getClass(), callback);
    }

    /** The page of {@code type}, added hidden on first use; a type never added is created with its no-argument constructor. */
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
        View page = callback.getRootView(this, onReloadListener);
        if (page.getParent() == null) {
            page.setVisibility(GONE);
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return page;
    }

    void show(Class<? extends Callback> type) {
        View page = page(type);
        hideAll();
        page.setVisibility(VISIBLE);
    }

    void showContent() {
        hideAll();
        content.setVisibility(VISIBLE);
    }

    private void hideAll() {
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setVisibility(GONE);
    }
}
