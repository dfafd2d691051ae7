/*
 * Adds nothing of its own; the contract is exactly WidgetListener's methods.
 */
package com.cmcm.livelock.message.service;

import com.cmcm.livelock.ui.cover.widget.WidgetListener;

public interface MessageServiceContract extends WidgetListener {
}
