package com.brisato.adx.event;

import com.brisato.adx.util.NThreadUtils;

import java.util.ArrayList;

/**
 * Process-wide listener registry. Registering the same listener twice keeps only one entry.
 */
public class NEventMangaer {
    private static NEventMangaer eventMangaer = new NEventMangaer();

    public static NEventMangaer getInstance() {
        return eventMangaer;
    }

    private ArrayList<NEventListener> uiEventListeners = new ArrayList<>();

    public void registerUIEventListener(NEventListener uiEventListener) {
        synchronized (uiEventListeners) {
            if (!uiEventListeners.contains(uiEventListener)) {
                uiEventListeners.add(uiEventListener);
            }
        }
    }

    public void unregisterUIEventListener(NEventListener uiEventListener) {
        synchronized (uiEventListeners) {
            if (uiEventListeners.contains(uiEventListener)) {
                uiEventListeners.remove(uiEventListener);
            }
        }
    }

    /**
     * Runs the listeners synchronously on the caller's thread, in registration order, while
     * holding the list's lock.
     */
    public void dispatchUIEvent(NEvent uiEvent) {
        synchronized (uiEventListeners) {
            for (NEventListener uiEventListener : new ArrayList<>(uiEventListeners)) {
                uiEventListener.handleUIEvent(uiEvent);
            }
        }
    }

    /**
     * Posts to the UI thread. The list is read when the post runs, not when this is called.
     */
    public void dispatchUIEventOnUIThread(final NEvent uiEvent) {
        NThreadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (uiEventListeners) {
                    for (NEventListener uiEventListener : new ArrayList<>(uiEventListeners)) {
                        uiEventListener.handleUIEvent(uiEvent);
                    }
                }
            }
        });
    }
}
