/*
 * Rewrites a mail notification's title and content from its text lines and actions. The path
 * depends on whether the package filter accepts the mail package and on the API level. It can
 * append copies of itself to the merged list, one per surplus sub line. setLines hands the work to
 * setSubLines or applyLegacyGmail, and both clear the icon on most paths. isSameAs and hashCode
 * read type, key, title and content, stripping whitespace from content when the package is not
 * accepted, while hasSameContent and getInitialChangeType switch to a plain title and content
 * check and change type 0 only when it is accepted on API 18 or later.
 */
package com.cmcm.livelock.message.model;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.support.v4.app.RemoteInput;

import com.alterel.lib.notification.core.NotificationAction;
import com.alterel.notification.NotificationParser;
import com.alterel.notification.NotificationTextIds;
import com.alterel.app.util.StringUtils;

import java.util.Iterator;
import java.util.List;

public final class GmailMessage extends ListedMessage {
	/**
	 * Final and set in the constructor, so each copy made with new GmailMessage() evaluates the
	 * filter again rather than taking this message's value.
	 */
	private final boolean gmailInstalled;

	public GmailMessage() {
		super(2001);
		this.gmailInstalled = NotificationParser.getPackageFilter().accept("com.google.android.gm");
	}

	@Override
	protected final void setLines(List<AbstractNotificationMessage> merged) {
		if (this.gmailInstalled) {
			setSubLines(merged);
		} else {
			applyLegacyGmail(merged);
		}
	}

	private void setSubLines(List<AbstractNotificationMessage> merged) {
		List lines = this.getLines();
		List subLines = this.getSubLines();
		if(Build.VERSION.SDK_INT >= 18) {
			boolean hasReplyAction = this.getNotificationData().hasReplyAction();
			List actions = this.getNotificationData().getActions();

			// Only consulted when the data reports no reply action: the first action whose wrapped
			// action has a non-empty RemoteInput array counts as one and ends the scan.
			if(!hasReplyAction && actions != null && actions.size() > 0) {
				Iterator i = actions.iterator();
				while(true) {

					if(!i.hasNext()) {
						break;
					}

					NotificationAction action = (NotificationAction) i.next();
					if(action.getAction() != null) {
						RemoteInput[] inputs = action.getAction().getRemoteInputs();
						if(inputs != null && inputs.length > 0) {
							hasReplyAction = true;
							break;
						}
					}
				}
			}

			// With no reply path the title and content are cleared yet the message is still shown,
			// and the return skips the icon reset at the end; with one, non-empty big text from
			// the sub texts replaces the content and the title is kept.
			if(!hasReplyAction) {
				this.setTitle((String) null);
				this.setContent((String) null);
				setShouldShow(true);
				return;
			} else {
				String big_text = NotificationTextIds.getBigText(this.getNotificationData().getSubTexts());
				if(!StringUtils.isEmpty(big_text)) {
					this.setContent(big_text);
					setShouldShow(true);
				} else {
					setShouldShow(true);
				}
			}
		} else {
			if (lines.size() >= 3) {
				// A second line containing '@' moves the title into the content, followed by two
				// spaces and the last line, under the fixed title: title "Hello" and last line
				// "Ann" give "Hello  Ann".
				if (((String) lines.get(1)).contains("@")) {
					String sender = (String) lines.get(lines.size() - 1);
					String content = this.getTitle();
					this.setTitle("Gmail");
					this.setContent(content + "  " + sender);
				} else if (subLines.size() <= lines.size()) {
					this.setTitle((String) null);
					this.setContent((String) null);
					this.setShouldShow(false);
				} else {
					this.setTitle("Gmail");
					// Exactly one extra sub line becomes the content, e.g. 3 lines and 4 sub lines
					// take index 3; more extras go to the loop, which appends one copy each.
					if (subLines.size() - lines.size() == 1) {
						this.setContent((String) subLines.get(lines.size()));
					} else {
						// One extra message per additional sub line
						for (int i = subLines.size() - 1; i >= lines.size(); --i) {
							// setContent runs before copyFrom on every pass. With 3 lines and 5
							// sub lines, copies are made at indexes 4 and 3, and this message ends
							// holding index 3.
							this.setContent((String) subLines.get(i));
							GmailMessage copy = new GmailMessage();
							copy.copyFrom(this);
							merged.add(copy);
						}
					}
				}
			} else {
				this.setTitle((String) null);
				this.setContent((String) null);
				this.setShouldShow(false);
			}
		}

		this.setIcon((Bitmap)null);
	}

	private void applyLegacyGmail(List<AbstractNotificationMessage> merged) {
		List lines = this.getLines();
		List subLines = this.getSubLines();
		if (lollipopOrLater) {
			if (lines.size() >= 3) {
				// When lollipopOrLater is set, a non-blank third line or exactly one extra sub
				// line takes the two-space layout with the third line, so the loop below runs only
				// for two or more extra sub lines with a blank third line.
				if (!StringUtils.isBlank((String) lines.get(2)) || subLines.size() - lines.size() == 1) {
					String sender = (String) lines.get(2);
					String content = this.getTitle();
					this.setTitle("Gmail");
					this.setContent(content + "  " + sender);
				} else if (subLines.size() <= lines.size()) {
					this.setTitle((String) null);
					this.setContent((String) null);
					this.setShouldShow(false);
				} else {
					this.setTitle("Gmail");

					for (int i = subLines.size() - 1; i >= lines.size(); --i) {
						this.setContent((String) subLines.get(i));
						GmailMessage copy = new GmailMessage();
						copy.copyFrom(this);
						merged.add(copy);
					}
				}
			} else {
				this.setTitle((String) null);
				this.setContent((String) null);
				this.setShouldShow(false);
			}
		} else if (lines.size() >= 3) {
			if (((String) lines.get(1)).contains("@")) {
				String sender2 = (String) lines.get(lines.size() - 1);
				String content1 = this.getTitle();
				this.setTitle("Gmail");
				this.setContent(content1 + "  " + sender2);
			} else if (subLines.size() <= lines.size()) {
				this.setTitle((String) null);
				this.setContent((String) null);
				this.setShouldShow(false);
			} else {
				this.setTitle("Gmail");
				if (subLines.size() - lines.size() == 1) {
					this.setContent((String) subLines.get(lines.size()));
				} else {
					for (int i = subLines.size() - 1; i >= lines.size(); --i) {
						this.setContent((String) subLines.get(i));
						GmailMessage copy = new GmailMessage();
						copy.copyFrom(this);
						merged.add(copy);
					}
				}
			}
		} else {
			this.setTitle((String) null);
			this.setContent((String) null);
			this.setShouldShow(false);
		}

		this.setIcon((Bitmap)null);
	}

	@Override
	protected final boolean isSameAs(BaseMessage other) {
		boolean isOk = false;
		if(other != null) {
			isOk = true;

			String thisContent;
			String otherContent;
			if(other == null || this.getType() != other.getType()) {
				isOk = false;
			}

			if(this.gmailInstalled) {
				thisContent = this.getContent();
				otherContent = other.getContent();
			} else {
				// Whitespace is stripped only when the package is not accepted, so "a b" and "ab"
				// match there; the title compare is null-safe, while the key compare needs this
				// message's key to be non-null.
				thisContent = this.getContent() == null ? null : this.getContent().replaceAll("\\s", "");
				otherContent = other.getContent() == null ? null : other.getContent().replaceAll("\\s", "");
			}

			if(!isOk || !TextUtils.equals(thisContent, otherContent) || !TextUtils.equals(this.getTitle(), other.getTitle()) || !this.getKey().equals(other.getKey())) {
				isOk = false;
			}
		}

		return isOk;
	}

	@Override
	public final int hashCode() {
		int h1 = 0x735df9b1 ^ String.valueOf(this.getType() << this.getType() + 8).hashCode();
		h1 <<= 1;
		h1 ^= this.getKey().hashCode();
		h1 >>= 1;
		h1 ^= this.getTitle() == null ? 0 : this.getTitle().hashCode();
		h1 <<= 2;
		// Content is normalized under the same condition as isSameAs, and a null title or content
		// adds 0.
		String cont = this.gmailInstalled || this.getContent() == null ? this.getContent() : this.getContent().replaceAll("\\s", "");
		h1 ^= cont == null ? 0 : cont.hashCode();
		h1 <<= 1;
		return h1;
	}

	@Override
	protected boolean hasSameContent(AbstractNotificationMessage message) {
		return this.gmailInstalled && Build.VERSION.SDK_INT >= 18 ? TextUtils.equals(this.getTitle(), message.getTitle()) && TextUtils.equals(this.getContent(), message.getContent()) : super.hasSameContent(message);
	}

	@Override
	protected int getInitialChangeType() {
		return this.gmailInstalled && Build.VERSION.SDK_INT >= 18 ? 0 : super.getInitialChangeType();
	}
}
