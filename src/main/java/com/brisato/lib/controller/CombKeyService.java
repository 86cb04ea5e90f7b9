package com.brisato.lib.controller;

/**
 * Key combinations (several keys held together).
 */
public interface CombKeyService {

    public static class CombKey {
        public String name;
        public int[] keys;

        public CombKey(String name, int... keys) {
            this.name = name;
            this.keys = keys;
        }

        /** The key-state bits of all keys, as StateManager keeps them. */
        public long getCombKeyMask() {
            long mask = 0;
            for (int key : keys) {
                int index = StateManager.KEYCODE_MASK_INDEX.get(key, -1);
                if (index >= 0) {
                    mask |= StateManager.KEYCODE_MASK[index];
                }
            }
            return mask;
        }
    }
}
