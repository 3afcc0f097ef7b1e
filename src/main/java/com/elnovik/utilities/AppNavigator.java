/*
 * Static helpers that build explicit Intents for the soapbox compose, detail, comments, profile
 * and follower screens, and start them from a caller's activity or fragment. Each method packs its
 * arguments into string-keyed extras that the target screen reads, so keys such as itemID, mailbox
 * and parent_id must match on both sides. Compose and detail launches use startActivityForResult
 * with request codes 6 and 8, so the caller's onActivityResult sees them; the other launches
 * return no result.
 */
package com.elnovik.utilities;

import android.app.Activity;
import android.content.Intent;

import com.elnovik.BaseActivity;
import com.elnovik.CommentsListActivity;
import com.elnovik.ComposeSoapboxAnswerActivity;
import com.elnovik.ComposeSoapboxEntryActivity;
import com.elnovik.FollowersFollowingActivity;
import com.elnovik.SoapboxItemActivity;
import com.elnovik.SoapboxQuestionActivity;
import com.elnovik.features.soapbox.SoapboxAnswer;
import com.elnovik.features.soapbox.SoapboxEntry;
import com.elnovik.fragments.BaseFragment;
import com.elnovik.model.LoginIdentity;

public class AppNavigator {

    /**
     * Routes by entry type. Any type other than 4 goes to the general compose screen with the
     * entry's type and ID. Type 4 must be a SoapboxAnswer instance, since it is cast, and opens
     * the answer composer instead, dropping the mailboxes.
     */
    public static void startSoapboxCompose( BaseActivity activity, SoapboxEntry item, String... mailboxes) {

        // Type 4 is an answer
        if (item.getType() != 4) {
            startSoapboxCompose(activity, item.getType(), item.getID(), mailboxes);
        } else {
            SoapboxAnswer answer = (SoapboxAnswer) item;
            startAnswerComposeActivity(activity, answer.questionID, answer.answerID);
        }
    }

    public static void startSoapboxCompose(BaseActivity activity, int soapboxType, long itemId,
                                           String... mailboxes) {

        Intent intent = new Intent(activity, ComposeSoapboxEntryActivity.class);

        intent.putExtra("itemID", itemId);
        intent.putExtra("bundle_sp_entry_type", soapboxType);
        // The varargs are stored as a String array under mailbox, while startComposeActivity
        // stores a single String under the same key, so the compose screen can receive either
        // form.
        intent.putExtra("mailbox", mailboxes);

        // Request code 6 is shared with startComposeActivity, so the caller cannot tell the two
        // launches apart by code alone.
        activity.startActivityForResult(intent, 6);
    }

    public static void startComposeActivity(BaseFragment fragment, String mailbox) {
        Intent intent = new Intent(fragment.getContext(), ComposeSoapboxEntryActivity.class);
        intent.putExtra("mailbox", mailbox);
        fragment.startActivityForResult(intent, 6);
    }

    public static void startAnswerComposeActivity(BaseActivity activity, long questionID,
                                                  long answerID) {
        Intent intent = new Intent(activity, ComposeSoapboxAnswerActivity.class);
        intent.putExtra("parent_id", questionID);

        // An answerID of zero or below leaves itemID out, so the composer gets only the parent
        // question; a positive ID such as 42 is passed as itemID.
        if (answerID > 0)
            intent.putExtra("itemID", answerID);

        // Started without a result, unlike the entry composer, so no request code reaches the
        // caller.
        activity.startActivity(intent);
    }

    public static void startCommentsActivity(Activity activity, long itemID, long parentID,
                                             int commentType) {

        Intent intent = new Intent(activity, CommentsListActivity.class);

        intent.putExtra("itemID", itemID);
        intent.putExtra("parent_id", parentID);
        intent.putExtra("bundle_comment_type", commentType);

        activity.startActivity(intent);
    }

    public static void startDetailedSoapbox(BaseActivity activity, SoapboxEntry soapboxEntry,
                                            boolean addCommentsIfQuestion) {

        // Opens with no comment targeted (-1).
        startDetailedSoapbox(activity, soapboxEntry.getID(), soapboxEntry.getType(), -1, addCommentsIfQuestion,
                soapboxEntry.mailbox);
    }

    public static void startDetailedSoapbox(BaseActivity activity, long itemId, int soapboxType,
                                            long commentID, boolean addCommentsIfQuestion, String mailbox) {

        // Type 2 is a question
        Class<?> cls = (soapboxType == 2) ?
                SoapboxQuestionActivity.class : SoapboxItemActivity.class;

        Intent intent = new Intent(activity, cls);

        intent.putExtra("itemID", itemId);
        intent.putExtra("mailbox", mailbox);
        intent.putExtra("bundle_sp_entry_type", soapboxType);
        intent.putExtra("bundle_scroll_comments", addCommentsIfQuestion);
        intent.putExtra("bundle_comment_id", commentID);

        // Both target screens return under request code 8; commentID is -1 when opened through the
        // shorter overload.
        activity.startActivityForResult(intent, 8);
    }

    public static void startUserProfile(BaseActivity activity) {
        activity.startActivity(CommonUtilities.generateUserProfileIntent(activity));
    }

    public static void startUserProfile(BaseActivity activity, LoginIdentity identity) {

        // Reads userName, networkName and displayName from the identity, so a null identity throws
        // here.
        activity.startActivity(CommonUtilities.generateUserProfileIntent(activity, identity.userName,
                identity.networkName, identity.displayName));
    }

    public static void startFollowersActivity(BaseActivity previousActivity, LoginIdentity identity) {
        Intent intent = new Intent(previousActivity, FollowersFollowingActivity.class);
        // The follower and following launches differ only in bundle_isfollowing: false here, true
        // in startFollowingActivity. Both pass the whole identity under bundle_id.
        intent.putExtra("bundle_isfollowing", false);
        intent.putExtra("bundle_id", identity);

        previousActivity.startActivity(intent);
    }

    public static void startFollowingActivity(BaseActivity previousActivity, LoginIdentity identity) {
        Intent intent = new Intent(previousActivity, FollowersFollowingActivity.class);
        intent.putExtra("bundle_isfollowing", true);
        intent.putExtra("bundle_id", identity);

        previousActivity.startActivity(intent);
    }
}
