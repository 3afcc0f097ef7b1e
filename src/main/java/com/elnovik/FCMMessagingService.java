/*
 * Turns Firebase data messages into Android notifications. Each payload is sorted into one of the
 * TYPE_ constants, using which text keys are present and then the value of collapse_key. It is
 * then passed to a builder for that type. Each builder checks user preferences and required
 * fields, builds an Intent for the screen to open, and hands it to the getNotification overloads.
 * Those overloads wrap the Intent in a PendingIntent, add MainActivity as a back-stack parent when
 * the target is another screen, pick a big-text or big-picture style, and set auto-cancel and
 * optional vibration. Notification ids decide what stacks: fixed type ids replace the previous
 * notification of that type, while item-based or hash-based ids keep separate entries. On API 26+,
 * createNotificationChannel must have run before any post so that CHANNEL_ID exists.
 */
package com.elnovik;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.text.BidiFormatter;

import co.ab180.airbridge.Airbridge;

import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elnovik.features.soapbox.SoapboxPoll;
import com.elnovik.features.soapbox.SoapboxPost;
import com.elnovik.grow.AnalyticsManager;
import com.elnovik.grow.EventParameter;
import com.elnovik.grow.SessionManager;
import com.elnovik.locale.LocaleManager;
import com.elnovik.model.Comment;
import com.elnovik.model.LoginIdentity;
import com.elnovik.share.ShareLogic;
import com.elnovik.social.CommentsManager;
import com.elnovik.social.UserProfileManager;
import com.elnovik.tasks.RegisterNotificationIdTaskV7;
import com.elnovik.utilities.CommonUtilities;
import com.elnovik.utilities.ImageLoader;
import com.elnovik.utilities.LogUtils;
import com.elnovik.utilities.SharedPreference;
import com.elnovik.utilities.TopCrop;

import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Listens to push notification messages sent by the FCM service
 */
public class FCMMessagingService extends FirebaseMessagingService {
	/**
	 * Tag used for every log call in this class.
	 */
	public static final String TAG = "GcmIntentService";

	/**
	 * Runs once for each incoming FCM message. Nothing here throws back to the Firebase service.
	 */
	@Override
	public void onMessageReceived(RemoteMessage message) {
		super.onMessageReceived(message);

		// Silent uninstall-tracking pushes are consumed without any analytics event or
		// notification. This check must come before the empty-data check so that those messages
		// are still recognised.
		if (message.getData().containsKey("airbridge-uninstall-tracking")) {
			LogUtils.LOGD(TAG, "Received silent push notification for uninstall tracking. Ignoring notification display.");
			return;
		}

		// A message whose data map is empty produces nothing and logs nothing.
		if (message.getData().size() <= 0) return;
		LogUtils.LOGD(TAG, "Message data payload: " + message.getData());

		try {
			// Logged for every data message that gets this far, including ones later dropped for
			// an unknown type, a disabled preference or a bad payload. The parameter value is null
			// when collapse_key is absent.
			AnalyticsManager.logOutOfSession("Push notification received",
					EventParameter.from("collapse_key", message.getData().get("collapse_key")));

			// The first matching rule in getNotificationType decides the builder, so the order of
			// rules there also decides the branch taken here.
			int type = getNotificationType(message.getData());
			if (type == TYPE_ARTICLE) {
				generateArticleNotification(message);
			} else if (type == TYPE_COMMENT_REPLY) {
				generateCommentReplyNotification(message);
			} else if (type == TYPE_COMMENT_VOTES) {
				generateCommentVotedNotification(message);
			} else if (type == TYPE_POPULAR_TAG) {
				generateItemTaggedNotification(message);
			} else if (type == TYPE_BADGE) {
				generateBadgeNotification(message);
			} else if (type == TYPE_MASSIVEINVITE_FRIEND_INSTALLED) {
				// Both invite outcomes share one builder, which branches on the type passed in to
				// choose its text and analytics.
				generateMassiveInviteNotification(message, type);
			} else if (type == TYPE_MASSIVEINVITE_CHALLENGE_COMPLETED) {
				generateMassiveInviteNotification(message, type);
			} else if (type == TYPE_POST_UPVOTED) {
				generatePostVotedNotification(message);
			} else if (type == TYPE_POLL_OPTION_VOTED) {
				generatePollOptionVotedNotification(message);
            } else if (type == TYPE_POLL_CLOSED) {
                generatePollClosedNotification(message);
            } else if (type == TYPE_POST_COMMENTED) {
                generatePostCommentedNotification(message);
            } else if (type == TYPE_USER_FOLLOWED_ME) {
				generateUserFollowedMeNotification(message);
			} else if (type == TYPE_QUESTION_ANSWERED) {
				generateQuestionAnsweredNotification(message);
			} else if (type == TYPE_FOLLOWED_USER_POSTED) {
				generateFollowedUserPostedNotification(message);
			} else if (type == TYPE_ANSWER_SELECTED) {
				generateAnswerSelectedNotification(message);
			} else {
				LogUtils.LOGI(TAG, "Unknown notification type");
			}
		} catch (Exception e) {
			LogUtils.LOGI(TAG, "Error generating notification");
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first rule that matches. The four alert keys are tested before any collapse_key
	 * value, so a payload with both "alert" and collapse_key "post_vote" is treated as
	 * TYPE_ARTICLE. The four social types also require several identity or id fields. For example,
	 * collapse_key "user_followed_me" with no displayName matches nothing and yields TYPE_UNKNOWN.
	 */
	private int getNotificationType(Map<String, String> data) {
		//if the notification contains an article then it will come with alert or personal_alert
		if (!TextUtils.isEmpty(data.get("alert")) || !TextUtils.isEmpty(data.get("personal_alert")))
			return TYPE_ARTICLE;

		//if the notification contains a comment reply then it will come with comments_alert
		if (!TextUtils.isEmpty(data.get("comments_alert"))) {
			return TYPE_COMMENT_REPLY;
		}

		//if the notification contains a comment vote then it will come with comment_voted_alert
		if (!TextUtils.isEmpty(data.get("comment_voted_alert"))) {
			return TYPE_COMMENT_VOTES;
		}

		//if the notification contains an item tag then it will come with item_tagged_alert
		if (!TextUtils.isEmpty(data.get("item_tagged_alert"))) {
			return TYPE_POPULAR_TAG;
		}

		// Matches three collapse_key values: badge_obtained, badge_got_dusty and badge_got_clean.
		if (isBadgeNotification(data)) {
			return TYPE_BADGE;
		}

		// Calling equals on the literal means a missing collapse_key fails the test instead of
		// throwing.
		if ("invitee_has_installed".equals(data.get("collapse_key"))) {
			return TYPE_MASSIVEINVITE_FRIEND_INSTALLED;
		}

		if ("won_invite_challenge".equals(data.get("collapse_key"))) {
			return TYPE_MASSIVEINVITE_CHALLENGE_COMPLETED;
		}

		if ("post_vote".equals(data.get("collapse_key"))) {
			return TYPE_POST_UPVOTED;
		}

		if ("poll_vote".equals(data.get("collapse_key"))) {
			return TYPE_POLL_OPTION_VOTED;
		}

        if ("poll_closed".equals(data.get("collapse_key"))) {
            return TYPE_POLL_CLOSED;
        }

        if ("post_commented".equals(data.get("collapse_key"))) {
            return TYPE_POST_COMMENTED;
        }

		if (isUserFollowedMeType(data)) {
			return TYPE_USER_FOLLOWED_ME;
		}

		if (isFollowedUserPostedType(data)) {
			return TYPE_FOLLOWED_USER_POSTED;
		}

		// Each of the last two predicates requires its own collapse_key value, so no payload can
		// match both and their order does not change the result.
		if (isAnswerSelectedType(data)) {
			return TYPE_ANSWER_SELECTED;
		}

		if (isQuestionAnsweredType(data)) {
			return TYPE_QUESTION_ANSWERED;
		}

		// No branch in onMessageReceived handles -1, so these payloads only log "Unknown
		// notification type".
		return TYPE_UNKNOWN;
	}

	/**
	 * Requires installs_obtained to be a positive integer. A missing or non-numeric value parses
	 * to 0 and skips the notification. Only the challenge-completed case logs an analytics event.
	 * The notification id is the type itself, so a newer notification of the same invite kind
	 * replaces the older one.
	 */
	private void generateMassiveInviteNotification(RemoteMessage message, int type) {
		Map<String, String> data = message.getData();

		long when = getNotificationLong("time", data, 0);
		// A missing, non-numeric or zero time falls back to the current clock. Every builder that
		// reads "time" uses this same rule.
		if (when == 0) when = System.currentTimeMillis();

		int installsObtained = getNotificationInt("installs_obtained", data, 0);
		if (installsObtained <= 0) {
			LogUtils.LOGI(TAG, "Number of installations has to be positive, skipping notification");
			return;
		}

		String alert;

		if (type == TYPE_MASSIVEINVITE_CHALLENGE_COMPLETED) {
			alert = getString(R.string.notification_massive_invite_complete);
			AnalyticsManager.logOutOfSession("User Won Challenge", EventParameter.from("Installs obtained", installsObtained));
		} else {
			//notification type is invitee has installed
			alert = getString(R.string.notification_massive_invite_friend_installed, installsObtained, getString(R.string.app_name));
		}

		// Because the target is MainActivity, getNotification adds no parent intent to the back
		// stack.
		Intent notificationIntent = new Intent(this, MainActivity.class);
		notificationIntent.putExtra("from_notification", true);
		notificationIntent.putExtra("installs_obtained", installsObtained);
		notificationIntent.putExtra("type", type);
		Notification notification = getNotification(data, notificationIntent, alert, when);

		NotificationManager notificationManager = getNotificationManager();
		// The id is 5 or 6, matching the TYPE_ constant passed in.
		notificationManager.notify(type, notification);
	}

	/**
	 * getNotificationType only chooses this builder when "alert" or "personal_alert" is non-empty,
	 * so the title is never empty here. When an image URL is present, the image is fetched
	 * synchronously with a blocking Glide get(), which relies on onMessageReceived running off the
	 * main thread. If the fetch fails, the notification falls back to the text-only style. The
	 * notification id is the item id narrowed to int, so different articles stack and a repeat of
	 * the same item replaces its earlier notification.
	 */
	private void generateArticleNotification(RemoteMessage message) {
		Map<String, String> data = message.getData();

		// When the preference has never been written it reads as true, so article notifications
		// are on by default.
		if (!SharedPreference.readBoolean("notificationsEnabled", true))
			return;

		String notificationTitle = message.getData().get("alert");
		// "alert" takes precedence, and "personal_alert" is used only when "alert" is empty.
		if (TextUtils.isEmpty(notificationTitle)) notificationTitle = message.getData().get("personal_alert");

		LogUtils.LOGI(TAG, "Received Notification Message : " + notificationTitle);

		long when = getNotificationLong("time", data, 0);
		long summaryID = getNotificationLong("summary_id", data, 0);
		long itemID = getNotificationLong("item_id", data, 0);
		String imageURL = data.get("imageURL");

		if (when == 0) when = System.currentTimeMillis();
		LogUtils.LOGI(TAG, "at " + when + " summaryID = " + summaryID + " itemID = " + itemID);

		Intent notificationIntent = new Intent(this, ItemViewActivity.class);
		notificationIntent.putExtra("NOTIFICATION", notificationTitle);
		notificationIntent.putExtra("summaryID", summaryID);
		notificationIntent.putExtra("itemID", itemID);
		notificationIntent.putExtra("from_notification", true);
		// The item id is passed both as a one-element array and as a single long, under different
		// keys.
		notificationIntent.putExtra("bundle_key_id", new long[]{itemID});
		notificationIntent.putExtra("bundle_rel_item_id", itemID);

		boolean hasImage = !TextUtils.isEmpty(imageURL);
		// The app logo is the large icon whether or not a picture is loaded.
		Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
		Bitmap picture = null;
		if (hasImage) {
			imageURL = ImageLoader.getImageUrl(imageURL);
			try {
				// Integer.MIN_VALUE requests the original image size
				picture = Glide.with(getApplicationContext())
						.load(imageURL)
						.asBitmap()
						.transform(new TopCrop(this))
						.into(Integer.MIN_VALUE, Integer.MIN_VALUE)
						.get();
			} catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
                hasImage = false;
            }
		}
		// The app name becomes the title and the alert becomes the body. This is the only builder
		// that passes a picture and the big-picture flag, which in turn adds the share and
		// read-later actions.
		Notification notification = getNotification(data, notificationIntent, getString(R.string.app_name), notificationTitle, when,
				R.drawable.ic_notification_small, largeIcon, picture, hasImage);

		NotificationManager notificationManager = getNotificationManager();

		// The cast keeps the low 32 bits. For example, item_id 4294967297 (2^32 + 1) becomes id 1,
		// the same id as item 1. A missing item_id gives id 0.
		notificationManager.notify((int) itemID, notification);
	}

	/**
	 * Gated by the "comments_reply_not" preference, which defaults to true, and requires both
	 * author and comment text. The screen to open depends on comment_type. "post" opens
	 * SoapboxItemActivity with entry type 1, and "poll" opens it with entry type 0. "question"
	 * opens CommentsListActivity with list type 3, and "answer" opens it with list type 4; both
	 * also pass question_id as parent_id. Any other value, including none, opens ItemViewActivity.
	 * The fixed id TYPE_COMMENT_REPLY means only the latest reply stays visible.
	 */
	private void generateCommentReplyNotification(RemoteMessage message) {
		Map<String, String> data = message.getData();

		if (!SharedPreference.readBoolean("comments_reply_not", true))
			return;

		long itemID = getNotificationLong("item_id", data, 0);
		long commentID = getNotificationLong("comment_id", data, 0);
		long inReplyToID = getNotificationLong("in_reply_to", data, 0);

		// May be null. The equals calls below are made on literals, so null falls through to the
		// ItemViewActivity branch.
		String type = data.get("comment_type");
		String displayName = data.get("author");
		String comment = data.get("comments_alert");

		if (TextUtils.isEmpty(comment) || TextUtils.isEmpty(displayName)) {
			LogUtils.LOGW(TAG, "Cant display comment reply notification");
			return;
		}

		long when = getNotificationLong("time", data, 0);
		if (when == 0) when = System.currentTimeMillis();

		Intent commentIntent;

		if("post".equals(type) || "poll".equals(type)) {
			commentIntent = new Intent(this, SoapboxItemActivity.class);
			int entryType = "post".equals(type) ? 1 : 0;
			commentIntent.putExtra("bundle_sp_entry_type", entryType);
			commentIntent.putExtra("itemID", itemID);
		} else if("question".equals(type) || "answer".equals(type)){
			commentIntent = new Intent(this, CommentsListActivity.class);
			int commentListType = "question".equals(type) ? 3 : 4;
			commentIntent.putExtra("bundle_comment_type", commentListType);
			commentIntent.putExtra("itemID", itemID);
			// A missing question_id passes 0 as parent_id.
			long questionID = getNotificationLong("question_id", data, 0);
			commentIntent.putExtra("parent_id", questionID);

		} else {
			commentIntent = new Intent(this, ItemViewActivity.class);
			commentIntent.putExtra("bundle_key_id", new long[]{itemID});
			commentIntent.putExtra("bundle_rel_item_id", itemID);
		}

		// These extras are added after the branch, so every target screen receives the same reply
		// ids, the scroll flag and the tracking type.
		commentIntent.putExtra("itemID", itemID);
		commentIntent.putExtra("bundle_in_reply_to_id", inReplyToID);
		commentIntent.putExtra("bundle_comment_id", commentID);
		commentIntent.putExtra("bundle_scroll_comments", true);
		commentIntent.putExtra("bundle_ug_type", "GOT-REPLIES-ON-COMMENT");
		commentIntent.putExtra("bundle_time", when);

		// The author name and the comment text fill the two slots of the reply string.
		String text = getResources().getString(R.string.comment_reply_notification, displayName, comment);
		Notification notification = getNotification(data, commentIntent, text, when);

		NotificationManager notificationManager = getNotificationManager();
		notificationManager.notify(TYPE_COMMENT_REPLY, notification);
	}

	/**
	 * The isEmpty test is followed by three exact matches on collapse_key. Any other value,
	 * including null, returns false.
	 */
	private boolean isBadgeNotification(Map<String, String> data) {
		String notificationType = data.get("collapse_key");
		return !TextUtils.isEmpty(notificationType)
				&& ("badge_obtained".equals(notificationType)
				|| "badge_got_dusty".equals(notificationType)
				|| "badge_got_clean".equals(notificationType));
	}

	/**
	 * Requires profile support, a non-empty badge type and a level from 1 to 3. For example, level
	 * "4" or a non-numeric level (parsed as 0) is skipped. While the app is in the foreground, no
	 * notification is posted. Instead, a broadcast whose action is the event name goes to in-app
	 * receivers, so the open UI can react at once.
	 */
	private void generateBadgeNotification(RemoteMessage message) {
		Map<String, String> data = message.getData();

		if (!UserProfileManager.isSupported()) {
			LogUtils.LOGI(TAG, "User profile not supported, skipping notification");
			return;
		}

		String badgeType = data.get("user_badge_type");
		int badgeLevel = getNotificationInt("user_badge_level", data, 0);

		if (TextUtils.isEmpty(badgeType) || badgeLevel < 1 || badgeLevel > 3) {
			LogUtils.LOGI(TAG, "Could not generate badge won notification");
			return;
		}

		String eventName = getEventName(data);
		if (SessionManager.isAppOnForeground()) {
			Intent wonBadgeIntent = new Intent(eventName);
			wonBadgeIntent.putExtra("badgeType", badgeType);
			wonBadgeIntent.putExtra("badgeLevel", badgeLevel);
			// Limiting the broadcast to this package means only receivers inside the app get the
			// badge data.
			wonBadgeIntent.setPackage(getPackageName());
			sendBroadcast(wonBadgeIntent);
		} else {
			showBadgeNotification(data, eventName, badgeType, badgeLevel);
		}
	}

	/**
	 * The target is picked in steps, with later steps overriding earlier ones. It starts as
	 * MainActivity. If the user is logged in, it becomes UserProfileActivity carrying the current
	 * user's identity. A won badge then replaces either choice with WonBadgeActivity. Dusty and
	 * cleaned badges keep whichever target the login check produced. The posting time is always
	 * the current clock, not the payload time, and the fixed id TYPE_BADGE replaces any earlier
	 * badge notification.
	 */
	private void showBadgeNotification(Map<String, String> data, String eventName, String badgeType, int badgeLevel) {
		NotificationManager notificationManager = getNotificationManager();
		Intent notificationIntent = new Intent(this, MainActivity.class);

		String alert;
		String text = "";

		if(CommentsManager.isLoggedIn()) {
			notificationIntent = new Intent(this, UserProfileActivity.class);
			notificationIntent.putExtra("bundle_display_name", CommentsManager.getCurrentDisplayName());
			notificationIntent.putExtra("bundle_username", CommentsManager.getUserName());
			notificationIntent.putExtra("bundle_network_name", CommentsManager.getNetworkName());
			notificationIntent.putExtra("bundle_server_key", CommentsManager.getServerKey());
		}

		// For a won badge, level 1 shows the new-badge text, and levels 2 and 3 show the upgrade
		// text.
		if (eventName.equals("EVENT_WON_BADGE")) {
			notificationIntent = new Intent(this, WonBadgeActivity.class);
			notificationIntent.putExtra("badgeType", badgeType);
			notificationIntent.putExtra("badgeLevel", badgeLevel);
			alert = getString(R.string.congratulations);
			text = badgeLevel == 1
					? getString(R.string.notification_new_badge)
					: getString(R.string.notification_badge_upgrade);
		} else if (eventName.equals("EVENT_DUSTY_BADGE")) {
			alert = getString(R.string.notification_badge_dusty_title);
			text = getString(R.string.notification_badge_dusty_desc);
		} else {
			// A cleaned badge has only a title, so the body stays the empty string set above.
			alert = getString(R.string.notification_badge_cleaned);
		}

		int smallIcon = R.drawable.ic_notification_small;
		long when = System.currentTimeMillis();
		// The empty-badge drawable is the large icon for all three badge events.
		Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_empty_badge);
		Notification notification = getNotification(data, notificationIntent, alert, text, when, smallIcon, icon);
		notificationManager.notify(TYPE_BADGE, notification);
	}

	/**
	 * Only called after isBadgeNotification has matched, so in practice the final branch covers
	 * badge_got_clean. Any other value would also map to the clean-again event.
	 */
	private String getEventName(Map<String, String> data) {
		String notificationType = data.get("collapse_key");
		if ("badge_obtained".equals(notificationType)) {
			return "EVENT_WON_BADGE";
		} else if ("badge_got_dusty".equals(notificationType)) {
			return "EVENT_DUSTY_BADGE";
		} else {
			return "EVENT_CLEAN_AGAIN_BADGE";
		}
	}

	/**
	 * Gated by notificationsEnabled. The body shown is always the fixed item_tagged_notification
	 * resource string. The tap opens ItemViewActivity for item_id, and the fixed id
	 * TYPE_POPULAR_TAG means a newer tag notification replaces the older one.
	 */
	private void generateItemTaggedNotification(RemoteMessage message) {
		Map<String, String> data = message.getData();

		if (!SharedPreference.readBoolean("notificationsEnabled", true))
			return;

		String comment = data.get("item_tagged_alert");

		long when = getNotificationLong("time", data, 0);
		if (when == 0) when = System.currentTimeMillis();

		long itemid = getNotificationLong("item_id", data, 0);
		int upvotes = getNotificationInt("upvotes", data, 0);
		String item_tag = data.get("tag");

		Intent itemIntent = new Intent(this, ItemViewActivity.class);
		itemIntent.putExtra("itemID", itemid);
		itemIntent.putExtra("bundle_key_id", new long[]{itemid});
		itemIntent.putExtra("bundle_rel_item_id", itemid);
		itemIntent.putExtra("bundle_ug_type", "TAGGED-AN-ITEM");
		itemIntent.putExtra("bundle_time", when);

		String text = getResources().getString(R.string.item_tagged_notification);
		Notification notification = getNotification(data, itemIntent, text, when);

		NotificationManager notificationManager = getNotificationManager();
		notificationManager.notify(TYPE_POPULAR_TAG, notification);
	}

	/**
	 * Gated by notificationsEnabled and requires a non-empty comment_voted_alert. The target
	 * screen is chosen by comment_type with the same mapping as comment replies. The body combines
	 * the upvote count with the alert text, and the fixed id TYPE_COMMENT_VOTES keeps only the
	 * latest one.
	 */
	private void generateCommentVotedNotification(RemoteMessage message) {
		Map<String, String> data = message.getData();

		if (!SharedPreference.readBoolean("notificationsEnabled", true))
			return;

		String comment = data.get("comment_voted_alert");
		if (TextUtils.isEmpty(comment)) {
			LogUtils.LOGW(TAG, "Cant display comment votes notification");
			return;
		}

		long when = getNotificationLong("time", data, 0);
		if (when == 0) when = System.currentTimeMillis();

		String displayName = data.get("author");
		long itemID = getNotificationLong("item_id", data, 0);
		long commentID = getNotificationLong("comment_id", data, 0);
		// A missing or non-numeric upvotes value shows as 0 in the text.
		int upvotes = getNotificationInt("upvotes", data, 0);
		String type = data.get("comment_type");

		Intent commentIntent;

		if("post".equals(type) || "poll".equals(type)) {
			int entryType = "post".equals(type) ? 1 : 0;
			commentIntent = new Intent(this, SoapboxItemActivity.class);
			commentIntent.putExtra("bundle_sp_entry_type", entryType);
			commentIntent.putExtra("itemID", itemID);
		} else if("question".equals(type) || "answer".equals(type)){
			commentIntent = new Intent(this, CommentsListActivity.class);
			int commentListType = "question".equals(type) ? 3 : 4;
			commentIntent.putExtra("bundle_comment_type", commentListType);
			commentIntent.putExtra("itemID", itemID);
			long questionID = getNotificationLong("question_id", data, 0);
			commentIntent.putExtra("parent_id", questionID);
		} else {
			commentIntent = new Intent(this, ItemViewActivity.class);
			commentIntent.putExtra("bundle_key_id", new long[]{itemID});
			commentIntent.putExtra("bundle_rel_item_id", itemID);
		}

		commentIntent.putExtra("itemID", itemID);
		commentIntent.putExtra("bundle_comment_id", commentID);
		commentIntent.putExtra("bundle_ug_type", "GOT-VOTES-ON-COMMENT");
		commentIntent.putExtra("bundle_time", when);

		String text = getResources().getString(R.string.upvotes_notification, upvotes, comment);
		// unicodeWrap isolates the text's direction from its surroundings, so a right-to-left
		// comment mixed with a left-to-right count lays out correctly in either UI direction.
		Notification notification = getNotification(data, commentIntent, BidiFormatter.getInstance().unicodeWrap(text), when);

		NotificationManager notificationManager = getNotificationManager();
		notificationManager.notify(TYPE_COMMENT_VOTES, notification);
	}

	/**
	 * Gated by notificationsEnabled. Requires post_vote text and a post_id. Because -1 is the
	 * missing marker, a post_id sent literally as "-1" is also rejected. The tap opens
	 * SoapboxItemActivity with entry type 1, the post id and the title. The body shows the upvote
	 * count.
	 */
	private void generatePostVotedNotification(RemoteMessage message) {
		Map<String, String> data = message.getData();

		if (!SharedPreference.readBoolean("notificationsEnabled", true)) {
			return;
		}

		String post = data.get("post_vote");
		long postID = getNotificationLong("post_id", data, -1);
		long upvotes = getNotificationInt("upvotes", data, 0);

		if (TextUtils.isEmpty(post) || postID == -1) {
			LogUtils.LOGW(TAG, "Cant display post vote notification");
			return;
		}

		long when = getNotificationLong("time", data, 0);
		if (when == 0) when = System.currentTimeMillis();

		Intent commentIntent = new Intent(this, SoapboxItemActivity.class);
		SoapboxPost soapboxPost = new SoapboxPost();
		soapboxPost.postID = postID;
		soapboxPost.title = post;
		commentIntent.putExtra("itemID", postID);
		commentIntent.putExtra("title", post);
		commentIntent.putExtra("bundle_sp_entry_type", 1);

		String text = getResources().getString(R.string.notification_post_upvotes,  upvotes);
		Notification notification = getNotification(data, commentIntent, BidiFormatter.getInstance().unicodeWrap(text), when);
		NotificationManager notificationManager = getNotificationManager();
		notificationManager.notify(TYPE_POST_UPVOTED, notification);
    }

	/**
	 * Same structure as the post-vote builder, but for polls. It opens SoapboxItemActivity with
	 * entry type 0 for poll_id, and the body shows total_votes (0 when missing or non-numeric).
	 */
	private void generatePollOptionVotedNotification(RemoteMessage message) {
		Map<String, String> data = message.getData();

		if (!SharedPreference.readBoolean("notificationsEnabled", true)) {
			return;
		}

		long pollID = getNotificationLong("poll_id", data, -1);
		long totalVotes = getNotificationInt("total_votes", data, 0);
		String pollTitle = data.get("poll_vote");

		if (TextUtils.isEmpty(pollTitle) || pollID == -1) {
			LogUtils.LOGW(TAG, "Cant display poll option vote notification");
			return;
		}

		long when = getNotificationLong("time", data, 0);
		if (when == 0) when = System.currentTimeMillis();

		Intent commentIntent = new Intent(this, SoapboxItemActivity.class);
		SoapboxPoll soapboxPoll = new SoapboxPoll();
		soapboxPoll.pollID = pollID;
		soapboxPoll.title = pollTitle;
		commentIntent.putExtra("itemID", pollID);
		commentIntent.putExtra("title", pollTitle);
		commentIntent.putExtra("bundle_sp_entry_type", 0);

		String text = getResources().getString(R.string.notification_poll_votes, totalVotes);
		Notification notification = getNotification(data, commentIntent, BidiFormatter.getInstance().unicodeWrap(text), when);
		NotificationManager notificationManager = getNotificationManager();
		notificationManager.notify(TYPE_POLL_OPTION_VOTED, notification);
    }

    /**
     * Requires the poll title in "poll_closed" and a poll_id other than -1. The body is the fixed
     * poll-closed string, and the fixed id TYPE_POLL_CLOSED replaces any earlier poll-closed
     * notification.
     */
    private void generatePollClosedNotification(RemoteMessage message) {
        Map<String, String> data = message.getData();

        if (!SharedPreference.readBoolean("notificationsEnabled", true)) {
            return;
        }

        long pollID = getNotificationLong("poll_id", data, -1);
        long totalVotes = getNotificationInt("total_votes", data, 0);
        String pollTitle = data.get("poll_closed");

        if (TextUtils.isEmpty(pollTitle) || pollID == -1) {
            LogUtils.LOGW(TAG, "Cant display poll closed notification");
            return;
        }

        long when = getNotificationLong("time", data, 0);
        if (when == 0) when = System.currentTimeMillis();

        Intent commentIntent = new Intent(this, SoapboxItemActivity.class);
        SoapboxPoll soapboxPoll = new SoapboxPoll();
        soapboxPoll.pollID = pollID;
        soapboxPoll.title = pollTitle;
        commentIntent.putExtra("itemID", pollID);
        commentIntent.putExtra("title", pollTitle);
        commentIntent.putExtra("bundle_sp_entry_type", 0);

        String text = getResources().getString(R.string.notification_poll_closed);
        Notification notification = getNotification(data, commentIntent, BidiFormatter.getInstance().unicodeWrap(text), when);
        NotificationManager notificationManager = getNotificationManager();
        notificationManager.notify(TYPE_POLL_CLOSED, notification);
    }

    /**
     * Requires the post title in "post_commented" and a post_id. The body is formatted with
     * comment_count, which defaults to 0. The tap opens the post in SoapboxItemActivity with entry
     * type 1.
     */
    private void generatePostCommentedNotification(RemoteMessage message) {
        Map<String, String> data = message.getData();

        if (!SharedPreference.readBoolean("notificationsEnabled", true)) {
            return;
        }

        long postID = getNotificationLong("post_id", data, -1);
        long upvotes = getNotificationInt("upvotes", data, 0);
        int commentCount = getNotificationInt("comment_count", data, 0);
        String post = data.get("post_commented");

        if (TextUtils.isEmpty(post) || postID == -1) {
            LogUtils.LOGW(TAG, "Cant display post commented notification");
            return;
        }

        long when = getNotificationLong("time", data, 0);
        if (when == 0) when = System.currentTimeMillis();

        Intent commentIntent = new Intent(this, SoapboxItemActivity.class);
        commentIntent.putExtra("bundle_sp_entry_type", 1);
        commentIntent.putExtra("itemID", postID);
        commentIntent.putExtra("title", post);

        String text = getResources().getString(R.string.notification_post_commented, commentCount);
        Notification notification = getNotification(data, commentIntent, BidiFormatter.getInstance().unicodeWrap(text), when);
        NotificationManager notificationManager = getNotificationManager();
        notificationManager.notify(TYPE_POST_COMMENTED, notification);
    }

    /**
     * Shortest overload: it fills in the app name as title, the logo as large icon and the
     * standard small icon, with no picture.
     */
    private Notification getNotification(Map<String, String> data, Intent notificationIntent, String text, long when) {
		Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo);
		int smallIcon = R.drawable.ic_notification_small;
		return getNotification(data, notificationIntent, getString(R.string.app_name), text, when, smallIcon, largeIcon);
	}

	/**
	 * Middle overload: no picture, so getBuilder always applies BigTextStyle.
	 */
	private Notification getNotification(Map<String, String> data, Intent notificationIntent,
										 String title, String text, long when, int smallIcon, Bitmap icon) {
		return getNotification(data, notificationIntent, title, text, when, smallIcon, icon, null, false);
	}

	/**
	 * The full overload, where every builder ends up. When the target is not MainActivity, a
	 * MainActivity intent with CLEAR_TOP is placed before it. PendingIntent.getActivities then
	 * opens the target on top of MainActivity, so Back returns there instead of leaving the app.
	 */
	private Notification getNotification(Map<String, String> data, Intent notificationIntent,
										 String title, String text, long when, int smallIcon, Bitmap icon,
										 Bitmap picture, boolean useLargePicture) {
		Intent parentIntent = null;
		// toShortString includes the package and the full class name, so the contains test matches
		// only when the target itself is MainActivity.
		if (!notificationIntent.getComponent().toShortString().contains(MainActivity.class.getCanonicalName())) {
			parentIntent = new Intent(this, MainActivity.class);
			parentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		NotificationCompat.Builder builder = getBuilder(data, notificationIntent, title, text, when, smallIcon, icon, picture, parentIntent, useLargePicture);

		Notification notification = builder.build();
		// Auto-cancel is set on the built notification as well as through the builder.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Vibration is on unless the user has turned off notificationsVibrateEnabled. When it is
		// never set, it reads as true.
		if (SharedPreference.readBoolean("notificationsVibrateEnabled", true)) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}

		return notification;
	}

	/**
	 * Changes the caller's intent in place: it sets a shared action, marks the intent as from a
	 * notification, and copies collapse_key (or "" when absent). It then wraps the intents in the
	 * content PendingIntent. The request code comes from the payload's item_id, not from the
	 * intent extras. For example, item_id "12345" gives request code 12345, while a payload
	 * without item_id, such as a post vote, gives 0.
	 */
	private NotificationCompat.Builder getBuilder(Map<String, String> data, Intent notificationIntent, String title,
												  String text, long when, int smallIcon, Bitmap icon,
												  Bitmap picture, Intent parentIntent, boolean useLargePicture) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		notificationIntent.setAction("com.elnovik.notification");
		notificationIntent.putExtra("from_notification", true);
		notificationIntent.putExtra("collapse_key", getString(data, "collapse_key", ""));
		long itemid = parseLong(data.get("item_id"), 0);
		Intent[] intents;
		if (parentIntent != null) {
			// getActivities treats the last intent as the top activity, so the target must come
			// after the parent.
			intents = new Intent[]{parentIntent, notificationIntent};
		} else {
			intents = new Intent[]{notificationIntent};
		}
		PendingIntent contentIntent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			// The request code is the item ID cut to int, or 0 when item_id is absent. Android
			// matches PendingIntents by request code and intent (action, component, data), not by
			// extras, so FLAG_UPDATE_CURRENT puts the new extras into a matching existing
			// PendingIntent. From API 31 a mutability flag is also required, hence FLAG_IMMUTABLE.
			contentIntent = PendingIntent.getActivities(this, (int) itemid, intents, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			contentIntent = PendingIntent.getActivities(this, (int) itemid, intents, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		// The ticker line is the app name and the body, separated by a newline.
		String ticker = getResources().getString(R.string.app_name);
		builder.setContentTitle(title)
				.setContentText(text)
				.setSmallIcon(smallIcon)
				.setLargeIcon(icon)
				.setChannelId(CHANNEL_ID)
				.setTicker(ticker + "\n" + text)
				.setContentIntent(contentIntent)
				.setWhen(when)
				//auto dismiss when the user clicks on the notification
				.setAutoCancel(true);
		// Only the article builder reaches this branch with a loaded picture. All other
		// notifications use BigTextStyle so that long bodies expand instead of being cut off.
		if (useLargePicture && picture != null) {
			NotificationCompat.BigPictureStyle bigPicture = new NotificationCompat.BigPictureStyle()
					.bigPicture(picture)
					.bigLargeIcon(icon)
					.setBigContentTitle(title).setSummaryText(text);
			builder.setStyle(bigPicture);
			String url = data.get("uri");
			// The share action appears only when the payload carries a "uri". ShareLogic builds
			// the share intent from the url, the body text and the item id.
			if (!TextUtils.isEmpty(url)) {
				EventParameter.from("Shared from", "Notification");
				EventParameter.from("Item type", "Article");
				EventParameter.from("Social Network", "By Share List(Uncertain)");
				Intent shareIntent = new ShareLogic(this, url, text, itemid).getShareItemIntent(true, new EventParameter[0]);

				PendingIntent shareContentIntent;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					shareContentIntent = PendingIntent.getActivity(this, (int) itemid, shareIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
					builder.addAction(R.drawable.ic_share, getString(R.string.action_share), shareContentIntent);
				} else {
					shareContentIntent = PendingIntent.getActivity(this, (int) itemid, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					builder.addAction(R.drawable.ic_share, getString(R.string.action_share), shareContentIntent);
				}
			}
			// Read Later is added to every big-picture notification, even without a uri, in which
			// case the uri extra is null. It starts SaveReadLaterService with the body as title,
			// the raw imageURL and the notification time.
			String imgUrl = getString(data, "imageURL", "");
			Intent readLater = new Intent(this, SaveReadLaterService.class);
			readLater.putExtra("title", text);
			readLater.putExtra("uri", url);
			readLater.putExtra("itemID", itemid);
			readLater.putExtra("imageURL", imgUrl);
			readLater.putExtra("when", when);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				PendingIntent readLaterPendingIntent = PendingIntent.getService(this, (int) itemid,
						readLater, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
				builder.addAction(R.drawable.ic_read_later_notification, getString(R.string.action_read_later), readLaterPendingIntent);
			} else {
				PendingIntent readLaterPendingIntent = PendingIntent.getService(this, (int) itemid,
						readLater, PendingIntent.FLAG_UPDATE_CURRENT);
				builder.addAction(R.drawable.ic_read_later_notification, getString(R.string.action_read_later), readLaterPendingIntent);
			}

		} else {
			NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
			bigText.bigText(text);
			builder.setStyle(bigText);
		}
		return builder;
	}

	/**
	 * Returns the default only for a missing key. An empty string is returned as it is. This
	 * overload differs from Context.getString only by its parameter types.
	 */
	private String getString(Map<String, String> data, String key, String defaultValue) {
		String str = data.get(key);
		if (str == null) {
			return defaultValue;
		}
		return str;
	}

	/**
	 * Skipped for a foreign-language locale, for a payload missing any follower identity field, or
	 * when no user is logged in. The tap opens FollowersFollowingActivity for the current user's
	 * identity. The follower's avatar is loaded synchronously before the notification is posted.
	 */
	private void generateUserFollowedMeNotification(RemoteMessage message) {
		Map<String, String> data = message.getData();

		if (LocaleManager.getInstance().isForeignLanguage()) {
			LogUtils.LOGIP(TAG, "Not supported for current language", TYPE_ANSWER_SELECTED);
			return;
		}

		// These fields were already required by isUserFollowedMeType, so this check matters only
		// if the type check changes.
		if (CommonUtilities.isAnyEmpty(new String[]{data.get("networkName"), data.get("userName"), data.get("displayName")})) {
			LogUtils.LOGIP(TAG, "Invalid notification payload for type %d, skipping notification", TYPE_USER_FOLLOWED_ME);
			return;
		}

		if (!CommentsManager.isLoggedIn()) {
			LogUtils.LOGIP(TAG, "User not logged in skipping notification of type %d", TYPE_USER_FOLLOWED_ME);
			return;
		}

		LoginIdentity me = CommentsManager.getCurrentUserIdentity();

		long when = getNotificationLong("time", data, 0);
		if (when == 0) when = System.currentTimeMillis();

		String title = getString(R.string.notification_user_followed_me_title);
		String text = getString(R.string.notification_user_followed_me, data.get("displayName"));

		Intent notificationIntent = new Intent(this, FollowersFollowingActivity.class);
		notificationIntent.putExtra("from_notification", true);
		notificationIntent.putExtra("notification_type", TYPE_USER_FOLLOWED_ME);
		notificationIntent.putExtra("bundle_isfollowing", false);
		// LoginIdentity is put into the intent as an extra, so it must be Parcelable or
		// Serializable for this putExtra call to compile.
		notificationIntent.putExtra("bundle_id", me);

		LoginIdentity follower = new LoginIdentity(data.get("userName"), data.get("networkName"), data.get("displayName"));
		Bitmap avatar = getUserAvatarBitmap(follower);

		// Using the hash of the follower's userName as the id gives each follower a separate
		// notification, and a repeat follow by the same user replaces the earlier one. Two
		// userNames with equal hashes share an id.
		int collapseKey = data.get("userName").hashCode();

		Notification notification = getNotification(data, notificationIntent, title, text, when,
				R.drawable.ic_notification_small, avatar);
		NotificationManager notificationManager = getNotificationManager();
		notificationManager.notify(collapseKey, notification);
	}

	/**
	 * Wraps the identity in a Comment and passes it to Glide as the load model. The call blocks
	 * until a 256 by 256 centre-cropped bitmap is ready. Any exception returns the empty_avatar
	 * bitmap, which is decoded before the attempt so it is always available.
	 */
	private Bitmap getUserAvatarBitmap(LoginIdentity follower) {
		Bitmap defaultAvatar;
		Comment requester = new Comment();
		requester.setAuthorNetwork(follower.networkName);
		requester.setAuthorNetworkID(follower.userName);
		requester.setDisplayName(follower.displayName);
		defaultAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.empty_avatar);
		try {
			return Glide.with(this)
					.load(requester)
					.asBitmap()
					.centerCrop()
					.into(256, 256)
					.get();
		}  catch(Exception e) {
			LogUtils.LOGI(TAG, "Error fetching follower avatar");
		}
		return defaultAvatar;
	}

	/**
	 * Skipped for a foreign-language locale, a missing field, a missing item_id, or an
	 * unrecognised comment_type. The type maps poll to 0, post to 1 and question to 2, and a
	 * question opens SoapboxQuestionActivity instead of SoapboxItemActivity. The title uses the
	 * mailbox, and the body uses the poster's display name and the raw comment_type. The author's
	 * avatar is the large icon.
	 */
	private void generateFollowedUserPostedNotification(RemoteMessage message) {
		Map<String, String> data = message.getData();

		if (LocaleManager.getInstance().isForeignLanguage()) {
			LogUtils.LOGIP(TAG, "Not supported for current language", TYPE_ANSWER_SELECTED);
			return;
		}

		if (CommonUtilities.isAnyEmpty(new String[]{data.get("mailbox"), data.get("networkName"), data.get("userName"),
				data.get("displayName"), data.get("comment_type")})) {
			LogUtils.LOGIP(TAG, "Invalid notification payload for type %d, skipping notification", TYPE_FOLLOWED_USER_POSTED);
			return;
		}

		// -1 marks a missing or non-numeric id.
		long itemId = getNotificationLong("item_id", data, -1);
		if(itemId == -1) {
			LogUtils.LOGIP(TAG, "Invalid soapbox entry id");
			return;
		}

		int soapboxEntryType = -1;
		if("poll".equals(data.get("comment_type"))) {
			soapboxEntryType = 0;
		} else if("question".equals(data.get("comment_type"))) {
			soapboxEntryType = 2;
		} else if("post".equals(data.get("comment_type"))) {
			soapboxEntryType = 1;
		}

		if(soapboxEntryType == -1) {
			//Unknown comment type
			LogUtils.LOGIP(TAG, "Unknown soapbox entry type for notification type %d", TYPE_FOLLOWED_USER_POSTED);
			return;
		}

		long when = getNotificationLong("time", data, 0);
		if (when == 0) when = System.currentTimeMillis();

		String mailbox = data.get("mailbox");
		String title = getString(R.string.notification_followed_user_posted_title, mailbox);
		String text = getString(R.string.notification_followed_user_posted, data.get("displayName"), data.get("comment_type"));

		Intent notificationIntent = new Intent(this, SoapboxItemActivity.class);
		if(soapboxEntryType == 2) {
			//question
			notificationIntent = new Intent(this, SoapboxQuestionActivity.class);
		}

		notificationIntent.putExtra("from_notification", true);
		notificationIntent.putExtra("notification_type", TYPE_FOLLOWED_USER_POSTED);
		notificationIntent.putExtra("bundle_sp_entry_type", soapboxEntryType);
		notificationIntent.putExtra("itemID", itemId);

		LoginIdentity followingLoginIdentity = new LoginIdentity(data.get("userName"), data.get("networkName"), data.get("displayName"));
		Bitmap avatar = getUserAvatarBitmap(followingLoginIdentity);

		// Long.hashCode is (int)(v ^ (v >>> 32)). For example, item 42 gets id 42, and item
		// 4294967296 (2^32) gets id 1.
		int collapseKey = Long.valueOf(itemId).hashCode();

		Notification notification = getNotification(data, notificationIntent, title, text, when,
				R.drawable.ic_notification_small, avatar);
		NotificationManager notificationManager = getNotificationManager();
		notificationManager.notify(collapseKey, notification);
	}

	/**
	 * Skipped for a foreign-language locale, or when question_answered, mailbox or a numeric
	 * question_id is missing. The tap opens SoapboxQuestionActivity with entry type 2. No large
	 * icon is set.
	 */
	private void generateQuestionAnsweredNotification(RemoteMessage message) {
		Map<String, String> data = message.getData();

		if (LocaleManager.getInstance().isForeignLanguage()) {
			LogUtils.LOGIP(TAG, "Not supported for current language", TYPE_ANSWER_SELECTED);
			return;
		}

		if (CommonUtilities.isAnyEmpty(new String[]{data.get("question_answered"), data.get("mailbox")})) {
			LogUtils.LOGIP(TAG, "Invalid notification payload for type %d, skipping notification", TYPE_QUESTION_ANSWERED);
			return;
		}

		long when = getNotificationLong("time", data, 0);
		if (when == 0) when = System.currentTimeMillis();

		long questionId = getNotificationLong("question_id", data, -1);
		if(questionId == -1) {
			LogUtils.LOGIP(TAG, "Invalid soapbox question id");
			return;
		}

		String title = getString(R.string.notification_question_answered_title, data.get("mailbox"));
		String text = getString(R.string.notification_question_answered_content, data.get("question_answered"));

		Intent notificationIntent = new Intent(this, SoapboxQuestionActivity.class);
		notificationIntent.putExtra("from_notification", true);
		notificationIntent.putExtra("notification_type", TYPE_QUESTION_ANSWERED);
		notificationIntent.putExtra("bundle_sp_entry_type", 2);
		notificationIntent.putExtra("itemID", questionId);

		// The id is the hash of a string such as "77_14". The answer-selected builder hashes
		// "77_15" for the same question, so the two notifications can be shown side by side.
		int collapseKey = String.valueOf(questionId).concat("_").concat(String.valueOf(TYPE_QUESTION_ANSWERED)).hashCode();

		Notification notification = getNotification(data, notificationIntent, title, text, when,
				R.drawable.ic_notification_small, null);
		NotificationManager notificationManager = getNotificationManager();
		notificationManager.notify(collapseKey, notification);
	}

	/**
	 * Same flow as the question-answered builder, with different strings and extras. mailbox is
	 * not checked again here because isAnswerSelectedType already requires it to be non-empty.
	 */
	private void generateAnswerSelectedNotification(RemoteMessage message) {
		Map<String, String> data = message.getData();

		if (LocaleManager.getInstance().isForeignLanguage()) {
			LogUtils.LOGIP(TAG, "Not supported for current language", TYPE_ANSWER_SELECTED);
			return;
		}

		if (CommonUtilities.isAnyEmpty(new String[]{data.get("answer_selected")})) {
			LogUtils.LOGIP(TAG, "Invalid notification payload for type %d, skipping notification", TYPE_ANSWER_SELECTED);
			return;
		}

		long when = getNotificationLong("time", data, 0);
		if (when == 0) when = System.currentTimeMillis();

		long questionId = getNotificationLong("question_id", data, -1);
		if(questionId == -1) {
			LogUtils.LOGIP(TAG, "Invalid soapbox question id");
			return;
		}

		String title = getString(R.string.notification_answer_selected_title, data.get("mailbox"));
		String text = getString(R.string.notification_answer_selected_content, data.get("answer_selected"));

		Intent notificationIntent = new Intent(this, SoapboxQuestionActivity.class);
		notificationIntent.putExtra("from_notification", true);
		notificationIntent.putExtra("notification_type", TYPE_ANSWER_SELECTED);
		notificationIntent.putExtra("bundle_sp_entry_type", 2);
		notificationIntent.putExtra("itemID", questionId);

		int collapseKey = String.valueOf(questionId).concat("_").concat(String.valueOf(TYPE_ANSWER_SELECTED)).hashCode();

		Notification notification = getNotification(data, notificationIntent, title, text, when,
				R.drawable.ic_notification_small, null);
		NotificationManager notificationManager = getNotificationManager();
		notificationManager.notify(collapseKey, notification);
	}

	private NotificationManager getNotificationManager() {
		return ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Returns the default when the key is missing or the value is not a base-10 int. For example,
	 * "12.5", "abc" and "3000000000" (above the int range) all give the default.
	 */
	private static int getNotificationInt(String key, Map<String, String> data, int defaultInt) {
		int intValue = defaultInt;

		String value = data.get(key);
		if (value != null) {
			try {
				intValue = Integer.parseInt(value);
			} catch (NumberFormatException ignored) {
				//Ignore
			}
		}

		return intValue;
	}

	/**
	 * Delegates to parseLong, so a missing or malformed value gives defaultLong.
	 */
	private static long getNotificationLong(String key, Map<String, String> data, long defaultLong) {
		return parseLong(data.get(key), defaultLong);
	}

	/**
	 * Values outside the long range or with non-digit characters throw NumberFormatException
	 * inside Long.parseLong and yield the default.
	 */
	private static long parseLong(String longString, long defaultLong) {
		long parsedLong = defaultLong;
		if (longString != null) {
			try {
				parsedLong = Long.parseLong(longString);
			} catch (NumberFormatException ignored) {
				//Ignore
			}
		}

		return parsedLong;
	}

	/**
	 * All three identity fields must be non-empty and collapse_key must equal "user_followed_me".
	 */
	private boolean isUserFollowedMeType(Map<String, String> data) {
		return !TextUtils.isEmpty(data.get("networkName"))
				&& !TextUtils.isEmpty(data.get("userName"))
				&& !TextUtils.isEmpty(data.get("displayName"))
				&& "user_followed_me".equals(data.get("collapse_key"));
	}

	/**
	 * item_id only has to be present here. Its numeric check happens later in the builder, which
	 * skips the notification when parsing gives -1.
	 */
	private boolean isFollowedUserPostedType(Map<String, String> data) {
		return !TextUtils.isEmpty(data.get("networkName"))
				&& !TextUtils.isEmpty(data.get("userName"))
				&& !TextUtils.isEmpty(data.get("displayName"))
				&& !TextUtils.isEmpty(data.get("comment_type"))
				&& data.containsKey("item_id")
				&& "followed_user_posted".equals(data.get("collapse_key"));
	}

	/**
	 * question_id only has to be non-empty here. A non-numeric value passes this check, then
	 * parses to -1 in the builder and is skipped.
	 */
	private boolean isQuestionAnsweredType(Map<String, String> data) {
		return !TextUtils.isEmpty(data.get("question_answered"))
				&& !TextUtils.isEmpty(data.get("mailbox"))
				&& !TextUtils.isEmpty(data.get("question_id"))
				&& "question_answered".equals(data.get("collapse_key"));
	}

	/**
	 * Needs question_id, mailbox, answer_selected and the "answer_selected" collapse_key.
	 */
	private boolean isAnswerSelectedType(Map<String, String> data) {
		return !TextUtils.isEmpty(data.get("question_id"))
				&& !TextUtils.isEmpty(data.get("mailbox"))
				&& !TextUtils.isEmpty(data.get("answer_selected"))
				&& "answer_selected".equals(data.get("collapse_key"));
	}

	//Notifications
	private static final String CHANNEL_ID = "channel_main";
	/**
	 * Returned when no rule matches. The dispatcher has no branch for it.
	 */
	private static int TYPE_UNKNOWN = -1;
	/**
	 * Several builders also use these values as notification ids or as "type" and
	 * "notification_type" extras, so changing a value changes both the replacement behaviour and
	 * what the opened activities receive.
	 */
	public static final int TYPE_ARTICLE = 0;
	public static final int TYPE_COMMENT_REPLY = 1;
	public static final int TYPE_COMMENT_VOTES = 2;
	public static final int TYPE_POPULAR_TAG = 3;
	public static final int TYPE_BADGE = 4;
	public static final int TYPE_MASSIVEINVITE_FRIEND_INSTALLED = 5;
	public static final int TYPE_MASSIVEINVITE_CHALLENGE_COMPLETED = 6;
	public static final int TYPE_POST_UPVOTED = 7;
	public static final int TYPE_POLL_OPTION_VOTED = 8;
	public static final int TYPE_POLL_CLOSED = 9;
	public static final int TYPE_POST_COMMENTED = 10;
	public static final int TYPE_USER_FOLLOWED_ME = 11;
	public static final int TYPE_FOLLOWED_USER_POSTED = 12;
	public static final int TYPE_QUESTION_ANSWERED = 14;
	public static final int TYPE_ANSWER_SELECTED = 15;

	/**
	 * Static, so it can run from any Context before any message arrives. It only acts on API 26+,
	 * where a notification posted to a channel that does not exist is not shown. Creating a
	 * channel with an id that already exists updates its name and description but keeps the
	 * importance the user set.
	 */
	public static void createNotificationChannel(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Build.VERSION_CODES.O = 26
			String name = context.getString(R.string.fcm_channel_name);
			String description = context.getString(R.string.fcm_channel_description);
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
			channel.setDescription(description);
			NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(channel);
			}
		}
	}

	/**
	 * Called when FCM issues a new token. The token is given to the Airbridge SDK, and
	 * RegisterNotificationIdTaskV7 runs with the application context rather than this service.
	 */
	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);
		Airbridge.registerPushToken(token);

		new RegisterNotificationIdTaskV7(getApplicationContext()).execute();
	}
}
