/*
 * Declares an empty public class with no fields or methods.
 */
package com.cmcm.livelock.preload;

public class PreloadPlaceholder {
}
