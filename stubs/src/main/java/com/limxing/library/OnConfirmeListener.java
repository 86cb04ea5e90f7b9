// Stand-in for the AlertView date picker library (com.limxing.library): the chosen date.
package com.limxing.library;

public interface OnConfirmeListener {

    void result(String date);
}
