/*
 * Turns posted status-bar notifications into messages and keeps them in a MessageCache owned by
 * this singleton. postMessage parses a notification, passing along whether the package and its
 * installed version are blacklisted by cloud config. processMessages then skips stored, invalid or
 * duplicate messages, and dispatches the rest with their change type before storing them.
 * cancelMessage removes the stored items under a notification's package, id and tag, and
 * dispatches each one with type -1. Blacklist answers are cached per package, and that cache is
 * cleared, at most once an hour, when the settings' cube update value changes.
 */
package com.cmcm.livelock.message;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import com.alterel.notification.NotificationParser;
import com.alterel.notification.PackageFilter;
import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.message.cloudrule.MsgRuleCacher;
import com.cmcm.livelock.message.model.AbstractNotificationMessage;
import com.cmcm.livelock.message.model.NotificationItem;
import com.cmcm.livelock.util.SystemInfoLogger;
import com.cmcm.livelock.util.PackageUtils;
import com.ijinshan.cloudconfig.deepcloudconfig.CloudConfigReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class MessageManager extends NotificationHandler {
	/**
	 * Maps a lower-cased package name to its blacklist answer. Both true and false are cached, so
	 * cloud config is read once per package until the cache is cleared.
	 */
	private final static Map<String, Boolean> blacklistCache = new HashMap<String, Boolean>();
	/**
	 * Starts at -1, so the first isBlacklisted call always runs the hourly check.
	 */
	private static long lastCheckTime = -1;
	private static long lastVersion = -1;

	private static MsgRuleCacher cloudRules = MsgRuleCacher.getInstance();

	private static final class SingletonHolder {
		private static final MessageManager INSTANCE = new MessageManager();
	}

	private MessageCache messageStore = null;
	
	public final int removeMessage(NotificationItem msg){
		return messageStore.removeMessage(msg);
	}
	private MessageManager() {
		
		messageStore = new MessageCache();
	}

	public static MessageManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static boolean isBlacklisted(String pkgName) {
		long now = System.currentTimeMillis();
		// The settings value is read at most once per hour; -1 is ignored, and any other new value
		// empties the cache.
		if (now - lastCheckTime >= 60 * 60 * 1000) {
			long cubeVersion = LockerSettings.getInstance().getCubeUpdateOverTime();
			if (cubeVersion != -1 && cubeVersion != lastVersion) {
				blacklistCache.clear();
				lastVersion = cubeVersion;
			}
			lastCheckTime = now;
		}
		String key = pkgName.toLowerCase();
		if (blacklistCache.containsKey(key)) {
			Boolean b = blacklistCache.get(key);
			if (b != null)
				return b;
		} else {
			// The config entry is a JSON object whose keys are SDK level ranges and whose values
			// are app version code ranges, in the format matchesVersionRange reads.
			String value = CloudConfigReader.getStringValue(Integer.valueOf(3), "notification_message_blacklist", "p_prefix_" + toConfigKey(key), null);
			if (value != null) {
				JSONObject root = null;
				try {
					root = new JSONObject(value);
				} catch (JSONException e) {
					SystemInfoLogger.writeLog("KMessageManager", "KMessageManager: config error 1: " + pkgName);
				}
				// A package is blacklisted when some key's range contains the device SDK_INT and
				// that key's value range contains the installed version code; a version code of 0
				// or less never matches.
				if (root != null && root.length() != 0) {
					for (Iterator<String> iter = root.keys(); iter.hasNext();) {
						String requiredVerKey = iter.next();
						if (!matchesVersionRange(requiredVerKey, Build.VERSION.SDK_INT))
							continue;
						String verRange = null;
						try {
							verRange = root.getString(requiredVerKey);
						} catch (JSONException e) {
							SystemInfoLogger.writeLog("KMessageManager", "KMessageManager: config error 2: " + pkgName);
						}

						if (verRange == null)
							continue;
						int version = PackageUtils.getVersionCode(pkgName);
						if (version > 0 && matchesVersionRange(verRange, version)) {
							blacklistCache.put(key, true);
							return true;
						}
					}
				}
			}
		}
		// Reached on a cache miss with no match, on a config error, or when the cached entry is
		// null; the false result is cached too.
		blacklistCache.put(key, false);
		return false;
	}

	/**
	 * Example: "com.a" becomes "XLN_Z". Lowercase letters map to uppercase counted back from Z,
	 * uppercase letters map to lowercase counted back from z, and '.' maps to '_'. Any other
	 * character, such as a digit, is left as the char value 0.
	 */
	private static String toConfigKey(String src) {
		if (src == null)
			return null;
		else {
			char[] r = new char[src.length()];
			for (int i = 0; i < src.length(); i++) {
				int ch = src.charAt(i);
				if (97 <= ch && ch <= 122) {// a-z
					ch -= 97;
					r[i] = (char) (90 - ch); // A-Z
				} else if (65 <= ch && ch <= 90) {// A-Z
					ch -= 65;
					r[i] = (char) (122 - ch);// a-z
				} else if (ch == 46) {// .
					r[i] = 95;// _
				}
			}
			return String.valueOf(r);
		}
	}

	/**
	 * Accepts "min,max", optionally in brackets, or a single number. Example: "[16,20]" with
	 * subject 18 matches. A max of -1 means no upper bound, so "21,-1" matches 21 and above.
	 * Unparsable parts, or a single value of -1, give false.
	 */
	private static boolean matchesVersionRange(String version, int subject) {
		if (version.startsWith("[") && version.endsWith("]")) {
			version = version.substring(1, version.length() - 1);
		}

		int commaPos = version.indexOf(",");
		if (commaPos != -1) {
			String minStr = version.substring(0, commaPos);
			String maxStr = version.substring(commaPos + 1);
			int min = -1;
			int max = -2;
			try {
				min = Integer.parseInt(minStr);
				max = Integer.parseInt(maxStr);
			} catch (NumberFormatException e) {
				// ignore error
			}

			if (min == -1 || max == -2) {
				return false;
			}
			// This also rejects "5,5", since max must exceed min; an exact match is written as a
			// single number instead.
			if (max != -1 && max <= min) {
				return false;
			}

			return (subject >= min && (max == -1 || subject <= max));
		} else {
			int s = -1;
			try {
				s = Integer.parseInt(version);
			} catch (NumberFormatException e) {
				// ignore error
			}

			return s != -1 && s == subject;
		}
	}

	/**
	 * @return true if quick reply is enabled for the package, false otherwise
	 */
	public static boolean isQuickReplyEnabled(String pkgName) {
		// A cloud rule group for the package overrides the config value; with neither, the default
		// of 0 leaves quick reply off.
		if (cloudRules != null && cloudRules.isGroupHit(pkgName)) {
			return cloudRules.getGroup(pkgName).getPriority() == 1;
		} else {
			int v = CloudConfigReader.getIntValue(Integer.valueOf(3), "quick_reply", pkgName, 0);
			return v == 1;
		}
	}

	@Override
	public void init(Context context) {
		super.init(context);
		NotificationParser.setContext(context);
		// The filter given to the parser answers from isQuickReplyEnabled.
		NotificationParser.setPackageFilter(new PackageFilter() {
			@Override
			public boolean accept(String pkgName) {
				return isQuickReplyEnabled(pkgName);
			}
		});
	}

	@Override
	public void release() {
		super.release();
		NotificationParser.setContext((Context) null);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	protected final void postMessage(StatusBarNotification n) {
		if (n == null || n.getNotification() == null || n.getPackageName() == null) {
			SystemInfoLogger.writeLog("KMessageManager", "doPost: " + n);
			return; // no notification to post
		}

		SystemInfoLogger.writeLog("KMessageManager", "doPost: " + n);

		// isBlacklisted may read cloud config and the installed version code the first time a
		// package is seen.
		List<AbstractNotificationMessage> msgs = NotificationParser.parseNotification(n, isBlacklisted(n.getPackageName()));
		if (msgs == null || msgs.size() == 0) {
			SystemInfoLogger.writeLog("KMessageManager", "KMessageManager -> doPost: empty: " + n.getPackageName());
			return;
		}

        // Only the first parsed message is checked; if it is flagged as not a message, the whole
        // batch is dropped.
        if (msgs.get(0).isNotMessage()) {
            SystemInfoLogger.writeLog("KMessageManager", "KMessageManager -> doPost: not message: " + n.getPackageName());
            return;
        }

        processMessages(msgs);

		SystemInfoLogger.writeLog("KMessageManager", "doPost: end");

	}

    private void processMessages(List<AbstractNotificationMessage> msgs) {
        List<AbstractNotificationMessage> messageGroup = new ArrayList<AbstractNotificationMessage>();
        // add if unique, review if any item invalid
        for (AbstractNotificationMessage amsg : msgs) {
            if (amsg.hasValidTitle()) {

                if (messageStore.containsMessage(amsg)) {// the same message is already stored
                    SystemInfoLogger.writeLog("KMessageManager", "KMessageManager -> doPost: Pass: " + amsg.getKey());
                    continue;
                }

                // Within one batch, a message equivalent to an earlier one is not added to the
                // group and skips the duplicate check below, but it is still dispatched and
                // stored.
                boolean addToGroup = true;
                for (AbstractNotificationMessage existed : messageGroup) {
                    if (existed.isEquivalentTo(amsg)) {
                        addToGroup = false;
                        break;
                    }
                }

                if (addToGroup) {
                    messageGroup.add(amsg);
                }

                boolean allowDisplay = true;
                // The store duplicate check runs only for change type 1. A full match with the
                // newest comparable stored message suppresses display, while a content-only match
                // is just logged.
                if (addToGroup && amsg.getSuperChangeType() == 1) {
                    if (messageStore.isDuplicate(amsg, false)) {
                        allowDisplay = false;
                        SystemInfoLogger.writeLog("KMessageManager", "KMessageManager -> doPost: Duplicated message: " + amsg.getKey());
                    } else if (messageStore.isDuplicate(amsg, true)) {
                        // same content was shown before; still display it
                        SystemInfoLogger.writeLog("KMessageManager", "KMessageManager -> doPost: {WARNING: SAME CONTT}: "
                                + amsg.getKey());
                    }
                }
                if (allowDisplay) {
                    dispatch(amsg.getSuperChangeType(), amsg);
                    // Stored after dispatch, so later batches see it through containsMessage and
                    // isDuplicate.
                    messageStore.addMessage(amsg);
                }
            } else {
                if (!amsg.getShouldShow()) {
                    SystemInfoLogger.writeLog("KMessageManager", "KMessageManager -> doPost: Message invalid, rule unmatched: "
                            + amsg.getKey());
                } else {
                    SystemInfoLogger.writeLog("KMessageManager", "KMessageManager -> doPost: Throw away: " + amsg.getKey());
                }
            }
        }
    }

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	protected final void cancelMessage(String packageName, int notifyId, String notifyTag) {

		try {
			if (packageName != null) {
				// Built the same way MessageCache builds an item's key, so it finds the items
				// whose getKey, getId and getTag equal these three values.
				String pkgKey = messageStore.makeKey(packageName, notifyId, notifyTag);
				Set<NotificationItem> removedMsgs = this.messageStore.removeByPackage(pkgKey);
				if (removedMsgs != null && removedMsgs.size() > 0) {
					for (Iterator<NotificationItem> iterator = removedMsgs.iterator(); iterator.hasNext();) {
						NotificationItem notificationItem = iterator.next();
						if (notificationItem != null) {
							// Each removed item is dispatched with change type -1, and its icon
							// has already been recycled by removeByPackage.
							dispatch(-1, notificationItem);
						}
					}
				}
			}
		} catch (RuntimeException e) {
			// Runtime errors are logged and swallowed, so a failed removal does not propagate out
			// to onNotificationRemoved.
			SystemInfoLogger.writeLog("KMessageManager", "KMessageManager -> doRemove: unknown error occurs" + e.getClass().getSimpleName() + " " + e.getMessage());
		}
	}

}
