package com.brisato.lib.controller;

/**
 * Receives custom data a remote exchange client sent.
 */
public interface OnCustomDataListener {
    void onRevRemoteClientData(ExchangeUnit unit, byte[] data);
}
