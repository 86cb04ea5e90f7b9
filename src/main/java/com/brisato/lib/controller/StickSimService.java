package com.brisato.lib.controller;

/**
 * Turns stick pushes into d-pad key events.
 */
public interface StickSimService {

    /** dirNum 0 four directions, 1 eight; mode 0 repeat while held, 1 press once. */
    public static class StickSimConfig {
        public int dirNum;
        public int mode;
        public int stickPos = 0;
        public long intervalTime = 200;
        public int playerOrder = -1;

        public StickSimConfig(int dirNum, int mode) {
            this.dirNum = dirNum;
            this.mode = mode;
        }
    }

    void startStickSim();

    void startStickSim(StickSimConfig config);

    void stopStickSim();
}
