package com.zenbevio.udp.sdk.common;

/**
 * Stand-in for the in-game store SDK's item types (the host, not in this repo).
 */
public enum ItemType {
    inapp, subs;

    /**
     * Returns the name if it is one of the types, else throws IllegalArgumentException.
     */
    public static String checkArgument(String type) {
        for (ItemType itemType : values()) {
            if (itemType.name().equals(type)) return type;
        }
        throw new IllegalArgumentException("Unknown item type: " + type);
    }
}
