/*
 * Callback that receives the new list of exchange units when the exchange client list changes.
 */
package com.brisato.lib.controller;

import java.util.List;

public interface OnExchangeListListener {

    public void onExchangeClientListChanged(List<ExchangeUnit> exchangeList);
    
}
