// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not served here.
package com.google.android.gms.ads.preload;

import com.google.android.gms.ads.PlaceholderAd;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * The preloaders' buffers: per preload id, keeps up to the configured number of loaded ads,
 * refilling after each poll and telling the callback about each ad loaded and when the buffer runs dry.
 */
public final class AdPool<T> {
    private static final class Slot<T> {
        PreloadConfiguration config;
        PreloadCallbackV2 callback;
        final ArrayDeque<T> ads = new ArrayDeque<>();
    }

    private final Map<String, Slot<T>> slots = new HashMap<>();
    private final Function<String, T> factory;

    public AdPool(Function<String, T> factory) { this.factory = factory; }

    public synchronized boolean start(String preloadId, PreloadConfiguration config, PreloadCallbackV2 callback) {
        if (slots.containsKey(preloadId)) return false;
        Slot<T> slot = new Slot<>();
        slot.config = config;
        slot.callback = callback;
        slots.put(preloadId, slot);
        fill(preloadId);
        return true;
    }

    private void fill(String preloadId) {
        PlaceholderAd.post(() -> {
            Slot<T> slot;
            synchronized (this) {
                slot = slots.get(preloadId);
                if (slot == null || slot.ads.size() >= Math.max(1, slot.config.getBufferSize())) return;
                slot.ads.add(factory.apply(slot.config.getAdUnitId()));
            }
            slot.callback.onAdPreloaded(preloadId, PlaceholderAd.responseInfo());
            fill(preloadId);
        });
    }

    public synchronized boolean isAdAvailable(String preloadId) { return getNumAdsAvailable(preloadId) > 0; }

    public synchronized int getNumAdsAvailable(String preloadId) {
        Slot<T> slot = slots.get(preloadId);
        return slot == null ? 0 : slot.ads.size();
    }

    public T pollAd(String preloadId) {
        T ad;
        PreloadCallbackV2 exhausted = null;
        synchronized (this) {
            Slot<T> slot = slots.get(preloadId);
            if (slot == null) return null;
            ad = slot.ads.poll();
            if (slot.ads.isEmpty()) exhausted = slot.callback;
        }
        if (exhausted != null) exhausted.onAdsExhausted(preloadId);
        fill(preloadId);
        return ad;
    }

    public synchronized void destroy(String preloadId) { slots.remove(preloadId); }
}
