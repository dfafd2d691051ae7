/*
 * Sorts a call notification into a form to display: it either keeps the title and content, clears
 * both, or, on API 18 and later, swaps the title for a looked-up text string. Every branch of
 * rebuild leaves the message shown. On API 18 and later the decision uses the notification id, the
 * ticker, the expanded sub-lines and the text map. Older releases have only the ticker and content
 * to go on. A final check runs after either path and clears the message when its content is only a
 * known "calling" phrase.
 */
package com.cmcm.livelock.message.model;

import android.os.Build;

import com.alterel.notification.NotificationTextIds;
import com.alterel.app.util.StringUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CallingMessage extends AbstractNotificationMessage {

	/**
	 * Lower-case phrases compared against the lower-cased content. A match means the content says
	 * nothing beyond "a call is in progress".
	 */
	private static final Set<String> callingPhrases = Collections.unmodifiableSet(new HashSet<String>() {
		{
			add("calling...");
			add("video calling...");
			add("呼叫中...");
			add("正在发起视频通话…");
			add("보이스톡 해요.");
			add("페이스톡 해요.");
		}
	});

	public CallingMessage() {
		super(1018);
	}

	@Override
	protected final void rebuild(final List<AbstractNotificationMessage> active) {
		if (Build.VERSION.SDK_INT >= 18) {
			if (getId() == 3 || getId() == 5) {
				setTitle((String) null);
				setContent((String) null);
				setShouldShow(true);
			} else if (StringUtils.isEmpty(getTicker()) && getSubLines().size() == 0) {
				setTitle((String) null);
				setContent((String) null);
				setShouldShow(true);
			} else {
				Map<Integer, String> notificationTextID = getNotificationData().getTexts();
				// The resolved string becomes the new title, and the old title moves into the
				// content. For example, title "Anna" and content "Calling..." become content
				// "Anna: Calling...". That result no longer matches the phrase set at the end.
				String notificationTextValue = NotificationTextIds.getText(notificationTextID);

				if (StringUtils.isEmpty(notificationTextValue)) {
					setShouldShow(true);
				} else {
					setContent(getTitle() + ": " + getContent());
					setTitle(notificationTextValue);
					setShouldShow(true);
				}
			}
		} else {
			//pre-Android 4.3
			if (StringUtils.isEmpty(getTicker())) {
				setTitle((String) null);
				setContent((String) null);
				setShouldShow(true);
			} else {
				/* special case: content holding two or more times of day */
				Pattern pattern = Pattern.compile("([0-2])?[0-9]:[0-6][0-9]");
				Matcher matcher = pattern.matcher(getContent());
				int matchesCount = 0;
				// The loop stops at the second match, so matchesCount is 0, 1 or 2. For "10:15 -
				// 11:30", the first find gives 1 and the second gives 2, which ends the loop. A
				// single "10:15" gives 1, and the next find fails.
				while (matcher.find() && ++matchesCount < 2) {}
				if (matchesCount >= 2) {
					setTitle((String) null);
					setContent((String) null);
					setShouldShow(true);
				} else {
					setShouldShow(true);
				}
			}
		}

		// This runs after both paths, so a bare "Calling..." is cleared even when the branches
		// above kept it.
		if (callingPhrases.contains(getContent().toLowerCase())) {
			setTitle((String) null);
			setContent((String) null);
			setShouldShow(true);
		}
	}

	@Override
	protected final boolean isSimilarTo(AbstractNotificationMessage other) {
		return super.compareMessages(other, true, false, false);
	}

}
