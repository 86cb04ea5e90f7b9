package com.brisato.adx.event;

/**
 * Callback for events dispatched by NEventMangaer.
 */
public interface NEventListener {
    public void handleUIEvent(NEvent uiEvent);
}
