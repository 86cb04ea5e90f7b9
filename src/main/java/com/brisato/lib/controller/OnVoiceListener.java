package com.brisato.lib.controller;

/**
 * Receives the result of a voice request: state, error text and recognised text.
 */
public interface OnVoiceListener {
    void onVoiceResult(int state, String errorInfo, String result);
}
