// Stand-in for LoadSir's (com.kingja.loadsir) LoadService: switches a registered target between content and state pages.
package com.kingja.loadsir.core;

import com.kingja.loadsir.callback.Callback;

public class LoadService<T> {

    private final LoadLayout loadLayout;

    LoadService(LoadLayout loadLayout) {
        this.loadLayout = loadLayout;
    }

    public LoadLayout getLoadLayout() {
        return loadLayout;
    }

    public void showSuccess() {
        loadLayout.showContent();
    }

    public void showCallback(Class<? extends Callback> callback) {
        loadLayout.show(callback);
    }

    /** Runs {@code transport} on the page of {@code callback} (creating it if needed) without showing it. */
    public LoadService<T> setCallBack(Class<? extends Callback> callback, Transport transport) {
        android.view.View page = loadLayout.page(callback);
        transport.order(page.getContext(), page);
        return this;
    }
}
