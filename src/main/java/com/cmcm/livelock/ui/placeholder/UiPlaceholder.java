/*
 * Empty class with no fields, methods or behavior.
 */
package com.cmcm.livelock.ui.placeholder;

public class UiPlaceholder {

}
