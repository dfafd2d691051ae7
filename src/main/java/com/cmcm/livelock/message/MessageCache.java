/*
 * Keeps stored notification items in two indexes under one lock: one by type, in insertion order,
 * and one by a package##id##tag string key. Adding puts an item in both. Removing by item or by
 * key takes it out of both, and duplicate checks scan the type index. Set membership relies on
 * NotificationItem's equals and hashCode.
 */
package com.cmcm.livelock.message;

import android.graphics.Bitmap;

import com.cmcm.livelock.message.model.BaseMessage;
import com.cmcm.livelock.message.model.NotificationItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A message cache optimized for searching
 */
public final class MessageCache {

	/**
	 * Static, so every MessageCache instance serializes on the same lock.
	 */
	private final static Lock lock = new ReentrantLock();
	/**
	 * The LinkedHashSet values keep insertion order, which isDuplicate relies on to scan newest
	 * first.
	 */
	private final Map<Integer, Set<NotificationItem>> idIndex = new HashMap<Integer, Set<NotificationItem>>();
	private final Map<String, Set<NotificationItem>> keyIndex = new HashMap<String, Set<NotificationItem>>();

	private String keyOf(NotificationItem m) {
		return m == null ? "" : makeKey(m.getKey(), m.getId(), m.getTag());
	}

	public final String makeKey(String pkg, long id, String tag) {
		// Example: package "com.x", id 5 and tag null give "com.x##5##null", since string
		// concatenation writes null as text.
		return pkg + "##" + id + "##" + tag;
	}

	/**
	 * Returns the set removed from keyIndex, or null when pkgKey is null or absent; type-index
	 * sets that become empty are kept.
	 */
	public final Set<NotificationItem> removeByPackage(String pkgKey) {
		Set<NotificationItem> removedOrs = null;
		if (pkgKey != null) {

			lock.lock();
			try {
				if (keyIndex.containsKey(pkgKey)) {
					removedOrs = keyIndex.get(pkgKey);
					if (removedOrs != null && removedOrs.size() > 0) {
						for (Iterator<NotificationItem> iterator = removedOrs.iterator(); iterator.hasNext();) {
							NotificationItem notificationItem = iterator.next();
							if (notificationItem != null) {
								if (idIndex.containsKey(notificationItem.getType())) {
									Set<NotificationItem> itemSet = idIndex.get(notificationItem.getType());
									if (itemSet != null && itemSet.size() > 0) {
										itemSet.remove(notificationItem);
									}
								}
								// Icons of removed items are recycled here, before the caller
								// receives them, so callers must not draw these bitmaps.
								Bitmap bitmap = notificationItem.getIcon();
								if (bitmap != null && !bitmap.isRecycled()) {
									// 将bitmap强制释放
									bitmap.recycle();
								}
							}
						}

					}
					keyIndex.remove(pkgKey);
				}
			} finally {
				lock.unlock();
			}

		}

		return removedOrs;
	}

	/**
	 * remove a message from store
	 * 
	 * @param m
	 *            the message to remove
	 * @return the number of messages still stored under the message's key, 0 if there are none, -1 if m is null
	 */
	public final int removeMessage(NotificationItem m) {
		int restSize = -1;
		if (m != null) {
			lock.lock();
			try {
				if (idIndex.containsKey(m.getType())) {
					Set<NotificationItem> itemSet = idIndex.get(m.getType());
					itemSet.remove(m);
				}
				// Despite the variable name, this is the full composite key, not just the package.
				String packageName = keyOf(m);
				if (keyIndex.containsKey(packageName)) {
					Set<NotificationItem> orMsgs = keyIndex.get(packageName);
					orMsgs.remove(m);
					// The key's set stays in keyIndex even after it becomes empty, so the count
					// can be 0 through this branch as well.
					restSize = orMsgs.size();
				} else {
					// no messages for this key
					restSize = 0;
				}

			} finally {
				lock.unlock();
			}
		}
		return restSize;
	}

	public final void addMessage(NotificationItem m) {

		if (m != null) {
			lock.lock();
			try {
				if (!idIndex.containsKey(m.getType())) {
					idIndex.put(m.getType(), new LinkedHashSet<NotificationItem>());
				}
				idIndex.get(m.getType()).add(m);
				String pkgKey = keyOf(m);
				if (!keyIndex.containsKey(pkgKey)) {
					keyIndex.put(pkgKey, new HashSet<NotificationItem>());
				}
				keyIndex.get(pkgKey).add(m);
			} finally {
				lock.unlock();
			}
		}

	}

	/**
	 * Checks only the type index; an item found there counts as present whatever keyIndex holds.
	 */
	public final boolean containsMessage(NotificationItem msg) {
		boolean contains = false;
		if (msg != null) {
			lock.lock();
			try {
				if (idIndex.containsKey(msg.getType())) {
					Set<NotificationItem> msgSet = idIndex.get(msg.getType());
					contains = msgSet.contains(msg);
				}
			} finally {
				lock.unlock();
			}
		}
		return contains;
	}

	/**
	 * Searches the stored messages of the same type, newest first, for one comparable to m and compares it with m.
	 * 
	 * @param m
	 * @param contentOnly
	 *            compare only the content
	 * @return true if a comparable stored message is a duplicate of m
	 */
	public final boolean isDuplicate(NotificationItem m, boolean contentOnly) {
		BaseMessage target = null;
		boolean duplicated = false;
		if (m instanceof BaseMessage) {
			lock.lock();
			try {
				if (idIndex.containsKey(m.getType())) {
					Set<NotificationItem> msgSet = idIndex.get(m.getType());
					if (msgSet.size() > 0) {
						// Snapshots the set into an array so it can be walked backwards; the last
						// element is the most recently added.
						Object[] array = msgSet.toArray();
						for (int i = array.length - 1; i >= 0; i--) {
							if (array[i] instanceof BaseMessage) {
								BaseMessage curMsg = (BaseMessage) array[i];
								if (curMsg.isComparableTo(m)) {
									target = curMsg;
									break;
								}
							}
						}
					}
				}

				if (target != null) {
					if (!contentOnly)
						duplicated = ((BaseMessage) m).matchesOther(target);
					else {

						// With contentOnly, only the newest comparable message is checked, and
						// only its text; matchesOther is not consulted.
						duplicated = m.getContent().equalsIgnoreCase(target.getContent());

					}
				}
			} finally {
				lock.unlock();
			}
		}
		return duplicated;
	}
}
