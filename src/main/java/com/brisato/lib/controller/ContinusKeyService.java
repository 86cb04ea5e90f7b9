package com.brisato.lib.controller;

/**
 * Repeats a held direction key as continuous key events.
 */
public interface ContinusKeyService {

    void registerContinuesDirectionKey();

    void unregisterContinuesDirectionKey();
}
