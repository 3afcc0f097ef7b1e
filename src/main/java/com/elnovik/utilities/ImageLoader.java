/*
 * Loads article photos, video thumbnails and commenter avatars into views through Glide, and
 * derives image URLs and sizes from image names. Each instance builds three reusable request
 * builders, one per model type, all center-cropped and caching source data on disk. The load
 * methods set the placeholder, crop, listener and model on these shared builders, then either call
 * into() or return the builder for the caller to finish. Constructing an instance also refreshes
 * the static large-image flag read by canDisplayLargeImages and by LargestImageFromCluster.
 */
package com.elnovik.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.Profile;
import com.elnovik.R;
import com.elnovik.extras.ElnoVikApplication;
import com.elnovik.locale.LocaleManager;
import com.elnovik.model.Badge;
import com.elnovik.model.Comment;
import com.elnovik.model.ElnovikConfig;
import com.elnovik.model.Photo;
import com.elnovik.model.VideoThumbnail;
import com.elnovik.social.CommentsManager;
import com.elnovik.social.SocialManager;
import com.elnovik.social.UserProfileManager;
import com.elnovik.views.CommentAvatarDrawable;

public class ImageLoader {
    private static String TAG = "ImageLoader";

    public static final int PRE_LOAD_COUNT = 3;

    private final BitmapRequestBuilder<Comment, Bitmap> mGlideAvatarRequest;
    private final DrawableRequestBuilder<Photo> mGlideModelRequest;
    private final BitmapRequestBuilder<VideoThumbnail, Bitmap> glideVideoThumbnailRequest;

    private final CenterCrop mCenterCrop;
    private final TopCrop mTopCrop;
    /**
     * Static, so every caller sees the value set by the most recently constructed instance.
     */
    private static boolean canDisplayLargeImages;
    /**
     * -1 means no custom placeholder, in which case the listener variant of loadImage leaves the
     * builder's placeholder as it is.
     */
    private int mPlaceHolderResId = -1;
    /**
     * Chooses TopCrop over CenterCrop in the loads that take no explicit crop flag. Starts from
     * the application-wide setting.
     */
    private boolean mCropToTop;

    public ImageLoader(Context context) {
        canDisplayLargeImages = UIUtils.isHighMemoryClass(context);
        mCenterCrop = new CenterCrop(Glide.get(context).getBitmapPool());
        mTopCrop = new TopCrop(context, canDisplayLargeImages);
        mCropToTop = ElnoVikApplication.isCropToTop();

        mGlideModelRequest = Glide.with(context).from(Photo.class)
                .transform(new BitmapTransformation[]{mCenterCrop})
                .diskCacheStrategy(DiskCacheStrategy.SOURCE);
        // Avatars show emptyavatar while the request is pending.
        mGlideAvatarRequest = Glide.with(context).from(Comment.class).asBitmap()
                .placeholder(R.drawable.emptyavatar)
                .transform(new BitmapTransformation[]{mCenterCrop})
                .diskCacheStrategy(DiskCacheStrategy.SOURCE);

        glideVideoThumbnailRequest = Glide.with(context).from(VideoThumbnail.class).asBitmap()
                .transform(new BitmapTransformation[]{mCenterCrop})
                .diskCacheStrategy(DiskCacheStrategy.SOURCE);

        LogUtils.LOGI(TAG, "canDisplayLargeImages = " + canDisplayLargeImages);
    }

    /**
     * Each overload runs the base constructor first, so the value given here overrides the default
     * set there.
     */
    public ImageLoader(Context context, int mPlaceHolderResId) {
        this(context);
        this.mPlaceHolderResId = mPlaceHolderResId;
    }

    public ImageLoader(Context context, boolean cropToTop) {
        this(context);
        mCropToTop = cropToTop;
    }

    public ImageLoader(Context context, int mPlaceHolderResId, boolean cropToTop) {
        this(context);
        this.mPlaceHolderResId = mPlaceHolderResId;
        mCropToTop = cropToTop;
    }

    /**
     * Starts an asynchronous image download to the specified ImageView.
     *
     * @param photo the image to load
     * @param view the imageView that will display the image
     * @param crop apply top-crop to image
     * @param listener request listeners
     */
    public void loadImage(final Photo photo, ImageView view, boolean crop, final RequestListener listener) {
        // The placeholder, load, transform and listener calls act on the shared builder field, and
        // their return values are not kept. Whatever they set stays on that builder when later
        // calls on this instance use it.
        if (mPlaceHolderResId != -1) {
            mGlideModelRequest.placeholder(mPlaceHolderResId);
        }
        // crop selects TopCrop, otherwise CenterCrop, replacing the center crop set in the
        // constructor.
        mGlideModelRequest.load(photo).transform(new BitmapTransformation[]{crop ? mTopCrop : mCenterCrop});
        if (listener != null) {
            mGlideModelRequest.listener(listener);
        }
        mGlideModelRequest.dontAnimate().into(view);
    }

    public void loadImage(Photo photo, int classType, ImageView imageView) {
        // Always uses gradient_placeholder, and crops by the instance's mCropToTop flag instead of
        // a per-call choice.
        mGlideModelRequest.placeholder(R.drawable.gradient_placeholder).load(photo).
                transform(new BitmapTransformation[]{mCropToTop ? mTopCrop : mCenterCrop}).into(imageView);
    }

    public DrawableRequestBuilder<Photo> loadImage(Photo photo) {
        // With a null photo, only the placeholder is set and no model is loaded by this call. The
        // caller decides what to do with the returned builder.
        if (photo == null) {
            return mGlideModelRequest.placeholder(R.drawable.gradient_placeholder);
        }
        return mGlideModelRequest.placeholder(R.drawable.gradient_placeholder).
                transform(new BitmapTransformation[]{mCropToTop ? mTopCrop : mCenterCrop}).
                load(photo);
    }

    public BitmapRequestBuilder<VideoThumbnail, Bitmap> loadVideoThumbnail(VideoThumbnail videoThumbnail) {
        if (videoThumbnail == null) {
            return glideVideoThumbnailRequest.placeholder(R.drawable.gradient_placeholder);
        }
        return glideVideoThumbnailRequest.placeholder(R.drawable.gradient_placeholder).transform(new BitmapTransformation[]{mCenterCrop}).load(videoThumbnail);
    }

    public void loadAvatar(ImageView avatar, final Comment comment, final boolean applyAppBadge) {
        mGlideAvatarRequest.load(comment).listener(new RequestListener<Comment, Bitmap>() {
            @Override
            public boolean onException(Exception e, Comment model, Target<Bitmap> target, boolean isFirstResource) {
                // Returning false leaves failures to Glide's default handling.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Comment model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // Without applyAppBadge, false lets Glide set the bitmap itself. With it, the
                // listener places a CommentAvatarDrawable on the view and returns true so that
                // Glide does not overwrite it.
                if (applyAppBadge) {
                    Badge badge = comment.getReaderBadge();
                    Context context = avatar.getContext();
                    BitmapDrawable avatarDrawable = new BitmapDrawable(context.getResources(), resource);
                    // The primary color is the background unless the reader has a badge, in which
                    // case the color of the badge's subsystem replaces it.
                    int backgroundColor = context.getResources().getColor(R.color.primary);
                    Drawable badgeDrawable = null;
                    if (badge != null) {
                        String subsystem = badge.subsystem;
                        // An empty badge subsystem is treated as root.
                        if (TextUtils.isEmpty(subsystem)) subsystem = "root";
                        UserProfileManager manager = UserProfileManager.getInstance(context);
                        backgroundColor = manager.getColorOfSystem(subsystem);
                        int badgeResId = manager.getAppIconResourceId(subsystem);
                        // A resource id of 0 means the subsystem has no icon, so the avatar is
                        // composed without a badge drawable.
                        if (badgeResId != 0) {
                            badgeDrawable = context.getResources().getDrawable(badgeResId);
                        }
                    }
                    CommentAvatarDrawable finalDrawable = new CommentAvatarDrawable(context, avatarDrawable, badgeDrawable, backgroundColor);
                    avatar.setImageDrawable(finalDrawable);
                    return true;
                }
                return false;
            }
        }).dontAnimate().into(avatar);
    }

    public void loadAvatar(ImageView avatar, Comment comment) {
        loadAvatar(avatar, comment, false);
    }

    public void loadUserAvatar(ImageView userAvatar, String network, String networkId) {
        // Avatar requests take a Comment as their model, so a Comment holding only the author
        // network and id is built for this user.
        Comment fakeComment = new Comment();
        fakeComment.setAuthorNetwork(network);
        fakeComment.setAuthorNetworkID(networkId);
        loadAvatar(userAvatar, fakeComment);
    }

    public GenericRequestBuilder loadPhoto(Photo photo) {
        return null;
    }

    public void loadUserAvatar(ImageView userAvatar) {

        if (userAvatar == null) {
            return;
        }
        Comment fakeComment = new Comment();
        // When not logged in, the empty Comment is still loaded. For Facebook without a current
        // profile, or Google without a user id, the method returns without starting any load and
        // leaves the view as it was. Any other network gets only the network name.
        if (CommentsManager.isLoggedIn()) {
            String networkName = CommentsManager.getNetworkName();
            fakeComment.setAuthorNetwork(networkName);
            if (networkName.equals("Facebook")) {
                if (SocialManager.getInstance().isFacebookLoggedIn() && (Profile.getCurrentProfile() != null)) {
                    fakeComment.setAuthorNetworkID(Profile.getCurrentProfile().getId());
                } else {
                    return;
                }
            } else if (networkName.equals("Google")) {
                String userId = SocialManager.getInstance().getGoogleSocial().getUserId();
                if (TextUtils.isEmpty(userId)) {
                    return;
                }
                fakeComment.setAuthorNetworkID(userId);
            }
        }
        loadAvatar(userAvatar, fakeComment);
    }

    public static int[] getImageResolution(String imageName) {
        int[] resolution = new int[2];
        resolution[0] = -1;
        resolution[1] = -1;
        try {
            // Expects names like abc_640_480.jpg. The text before the first dot is split on
            // underscores, and fields 1 and 2 are read as width and height, giving [640, 480]. An
            // empty name, None, a name without a dot, or non-numeric fields leave -1. abc_640.jpg
            // gives [640, -1], because the width is stored before the missing height fails.
            if (!TextUtils.isEmpty(imageName) && !imageName.equalsIgnoreCase("None")) {
                String strResolution = imageName.substring(0, imageName.indexOf("."));
                String[] imageDetails = strResolution.split("_");
                resolution[0] = Integer.parseInt(imageDetails[1]);
                resolution[1] = Integer.parseInt(imageDetails[2]);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "Could not parse image resolution");
        }

        return resolution;
    }

    public static String getImageUrl(String imageName) {
        // The URL is the current locale's static content host, plus the configured base path, plus
        // the name up to its first underscore, plus the text after the first dot as the extension.
        // For example, abc_640_480.jpg becomes host + path + abc.jpg. The name must contain a dot,
        // because index 1 of the split is read.
        if (imageName != null && !imageName.equalsIgnoreCase("None")) {

            ElnovikConfig config = ElnoVikApplication.getinstance().config;
            String imageUrl = LocaleManager.getInstance().getCurrentLocale().getStaticContentHost()
                    + config.getAppConfig().getImageBasePath() + imageName.split("_")[0];

            String imagetype = imageName.split("\\.")[1];
            imageUrl = imageUrl + "." + imagetype;
            return imageUrl;
        } else
            return null;
    }

    public static boolean canDisplayLargeImages() {
        return canDisplayLargeImages;
    }

    public static String getYoutubeImageUrl(String videoCode) {
        // The video code is inserted unchanged at %1$s.
        return String.format("https://img.youtube.com/vi/%1$s/0.jpg", videoCode);
    }
}
