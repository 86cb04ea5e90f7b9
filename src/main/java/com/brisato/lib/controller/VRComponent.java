package com.brisato.lib.controller;

/**
 * A view drawn once per eye; the mid span is the gap between the two halves.
 */
public interface VRComponent {

    void setMidSpan(float span);

    float getMidSpan();
}
