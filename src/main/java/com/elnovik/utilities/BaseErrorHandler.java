/*
 * Turns comment and voting error codes into feedback on a fragment activity: a terms dialog, a
 * jump to the user profile, or a short Snackbar. onError first hides the progress indicator on the
 * bottom input view, then picks one branch by code. Codes with no branch get only that progress
 * reset.
 */
package com.elnovik.utilities;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;
import com.elnovik.BaseActivity;
import com.elnovik.R;
import com.elnovik.fragments.CommentTOSDialog;
import com.elnovik.social.CommentsManager;
import com.elnovik.views.BottomInputView;

public class BaseErrorHandler {
	protected final FragmentActivity activity;
	private final View view;

	public BaseErrorHandler(FragmentActivity activity) {
		this(activity, null);
	}

	public BaseErrorHandler(FragmentActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	public void onError(int error, Object... extra) {
		// Snackbars attach to the view given at construction, or to the window's decor view when
		// that view is null.
		View anchor = view != null ? view : activity.getWindow().getDecorView();
		// The bottom_input view may be missing or may not be a BottomInputView; the resulting null
		// access or bad cast throws inside the try and is ignored.
		try {
			((BottomInputView) activity.findViewById(R.id.bottom_input)).showProgress(false);
		} catch (Exception e) {
			// Nothing
		}
		FragmentManager fm = activity.getSupportFragmentManager();
		if (error == CommentsManager.ERROR_TOS) {

			new CommentTOSDialog().show(fm, "tos");

		} else if (error == CommentsManager.ERROR_LOGIN) {

			// ERROR_LOGIN needs the activity to be a BaseActivity, or the cast throws.
			AppNavigator.startUserProfile((BaseActivity) activity);

		} else if (error == CommentsManager.ERROR_BANNED) {

			// ERROR_BANNED needs the ban time as a Long in extra[0]. Calling with no extra throws, and a
			// non-Long value shows nothing.
			Object banTime = extra[0];
			if (banTime != null && banTime instanceof Long) {
				String time = DateTimeUtil.getBanTime((Long) banTime);
				Snackbar.make(anchor, activity.getString(R.string.banned, time), Snackbar.LENGTH_SHORT).show();
			}

		} else if (error == CommentsManager.ERROR_BAD_WORDS) {

			Snackbar.make(anchor, activity.getString(R.string.error_bad_words), Snackbar.LENGTH_SHORT).show();
		} else if (error == CommentsManager.ERROR_UNKNOWN) {

			Snackbar.make(anchor, R.string.error_try_again_later, Snackbar.LENGTH_SHORT).show();
		} else if (error == 7) {

			// Codes 7 and 8 are compared as plain numbers, not CommentsManager constants, and show
			// the self-vote and double-vote messages.
			Snackbar.make(anchor, R.string.error_cannot_vote_self_post, Snackbar.LENGTH_SHORT)
					.show();
		} else if (error == 8) {

			Snackbar.make(anchor, R.string.error_cannot_vote_twice, Snackbar.LENGTH_SHORT).show();
		}
	}

}
