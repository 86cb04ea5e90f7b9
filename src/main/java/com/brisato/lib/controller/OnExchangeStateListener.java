package com.brisato.lib.controller;

/**
 * Receives state and info changes of exchange clients.
 */
public interface OnExchangeStateListener {
    void onExchangeClientStateChanged(ExchangeUnit.ExClientState state, ExchangeUnit unit);

    void onExchangeClientInfoUpdated(ExchangeUnit unit);
}
