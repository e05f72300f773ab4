/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player); it is not that
 * library. Initialisation in this stand-in always succeeds, so ERROR is never reported by it.
 */
package com.google.android.youtube.player;

/**
 * Outcome of initialising a player or a thumbnail view.
 */
public enum YouTubeInitializationResult {
    SUCCESS,
    /**
     * The library reports specific failures such as NETWORK_ERROR or SERVICE_MISSING instead of
     * one ERROR value.
     */
    ERROR
}
