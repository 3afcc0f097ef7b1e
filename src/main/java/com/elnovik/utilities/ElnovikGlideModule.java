/*
 * Glide calls registerComponents at setup, mapping each of three model classes to a factory whose
 * loaders yield InputStreams; applyOptions leaves every default in place. The Photo and
 * VideoThumbnail loaders extend BaseGlideUrlLoader, so each only turns its model into a URL string
 * and Glide's own URL loading does the fetch. The Comment loader hands each request to a
 * CommentAvatarFetcher, passing along one OkHttpClient held by its factory.
 */
package com.elnovik.utilities;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.elnovik.model.Comment;
import com.elnovik.model.Photo;
import com.elnovik.model.VideoThumbnail;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * Registers the app's own Glide models: an article Photo and a VideoThumbnail load from their
 * image URL, a Comment loads its author's avatar. Declared in the manifest's meta-data.
 */
public class ElnovikGlideModule implements com.bumptech.glide.module.GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // Each call ties a model class to the factory Glide uses whenever an image is requested
        // with an object of that class.
        glide.register(Photo.class, InputStream.class, new PhotoLoader.Factory());
        glide.register(Comment.class, InputStream.class, new CommentAvatarLoader.Factory());
        glide.register(VideoThumbnail.class, InputStream.class, new VideoThumbnailLoader.Factory());
    }

    static class PhotoLoader extends BaseGlideUrlLoader<Photo> {

        PhotoLoader(Context context) {
            super(context);
        }

        @Override
        protected String getUrl(Photo photo, int width, int height) {
            // An empty URL gives no fetcher, so Glide shows the placeholder
            return photo.getImageUrl();
        }

        static class Factory implements ModelLoaderFactory<Photo, InputStream> {
            @Override
            public ModelLoader<Photo, InputStream> build(Context context, GenericLoaderFactory factories) {
                // A fresh loader each time Glide asks; the factory keeps no per-loader state, so
                // teardown has nothing to release.
                return new PhotoLoader(context);
            }

            @Override
            public void teardown() {
            }
        }
    }

    static class VideoThumbnailLoader extends BaseGlideUrlLoader<VideoThumbnail> {

        VideoThumbnailLoader(Context context) {
            super(context);
        }

        @Override
        protected String getUrl(VideoThumbnail thumbnail, int width, int height) {
            // No video URL gives no image URL, the same outcome as an empty photo URL.
            if (thumbnail.getVideoUrl() == null) {
                return null;
            }
            // A watch link carries the video code as "v", a short or embed link as its last segment
            Uri uri = Uri.parse(thumbnail.getVideoUrl());
            String videoCode = uri.getQueryParameter("v");
            if (videoCode == null) {
                videoCode = uri.getLastPathSegment();
            }
            // The width and height Glide passes in are not used, so every size requested gets the
            // same thumbnail URL.
            return ImageLoader.getYoutubeImageUrl(videoCode);
        }

        static class Factory implements ModelLoaderFactory<VideoThumbnail, InputStream> {
            @Override
            public ModelLoader<VideoThumbnail, InputStream> build(Context context, GenericLoaderFactory factories) {
                return new VideoThumbnailLoader(context);
            }

            @Override
            public void teardown() {
            }
        }
    }

    static class CommentAvatarLoader implements StreamModelLoader<Comment> {

        private final Context context;
        private final OkHttpClient client;

        /**
         * The client comes from the factory, so each loader it builds uses that same instance.
         */
        CommentAvatarLoader(Context context, OkHttpClient client) {
            this.context = context;
            this.client = client;
        }

        @Override
        public DataFetcher<InputStream> getResourceFetcher(Comment comment, int width, int height) {
            // A new fetcher for each request, given the comment itself; width and height are not
            // passed on to it.
            return new CommentAvatarFetcher(context, comment, client);
        }

        static class Factory implements ModelLoaderFactory<Comment, InputStream> {
            // One client for all avatar loads, so they share its connection pool
            private final OkHttpClient client = new OkHttpClient();

            @Override
            public ModelLoader<Comment, InputStream> build(Context context, GenericLoaderFactory factories) {
                return new CommentAvatarLoader(context, client);
            }

            @Override
            public void teardown() {
            }
        }
    }
}
