/*
 * Glide data fetcher that opens an avatar image stream for a comment's author. For Facebook
 * comments, it asks the Facebook social network for the URL matching the author's network ID and
 * streams from it. Other comments get the bundled empty avatar resource. The opened stream is kept
 * so Glide's cleanup or cancel can close it, and the author's network ID is the fetcher's ID.
 */
package com.elnovik.utilities;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.elnovik.R;
import com.elnovik.model.Comment;
import com.elnovik.social.SocialManager;
import com.elnovik.social.SocialNetwork;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import okhttp3.OkHttpClient;

public class CommentAvatarFetcher implements DataFetcher<InputStream> {
	private SocialNetwork socialNetwork;
	private Comment comment;
	private final Context context;
	private final OkHttpClient client;
	InputStream input;

	CommentAvatarFetcher(Context context, Comment comment, OkHttpClient client) {
		this.comment = comment;
		this.client = client;
		this.context = context.getApplicationContext();
	}

	@Override
	public InputStream loadData(Priority priority) throws Exception {
		String profileURL = "";
		InputStream inputStream = null;

		if (comment.isFacebook()) {
			socialNetwork = SocialManager.getInstance().getFacebookSocial();
			profileURL = socialNetwork.getAvatarURL(comment.getAuthorNetworkID());
		} else {
			inputStream = context.getResources().openRawResource(R.drawable.emptyavatar);
		}

		// The stream is kept in input, so cleanup and cancel close it.
		if (!TextUtils.isEmpty(profileURL)) {
            input = (new URL(profileURL)).openStream();
            return input;
		}
		// A Facebook comment whose avatar URL is empty reaches here with inputStream still null,
		// so null is returned.
		input = inputStream;
		return input;
	}

	@Override
	public void cleanup() {
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		input = null;
	}

	@Override
	public String getId() {
		return String.valueOf(comment.getAuthorNetworkID());
	}

	@Override
	public void cancel() {
		// Closes the stream but leaves input set, so a later cleanup closes it again.
		if (input != null) {
			try {
				input.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
