/*
 * Covers how ImageLoader turns stored image names into URLs and sizes, how LargestImageFromCluster
 * picks an item's image, and how CommentAvatarFetcher supplies avatar bytes. Setup fixes the
 * current locale, whose image host plus the image_base_path string forms the expected prefix of
 * every URL. Names carry their size as _width_height before the extension, and that part is
 * removed from the URL. Avatar tests compare whole byte streams and check that cleanup closes the
 * stream.
 */
package com.elnovik.utilities;

import android.app.Application;

import com.bumptech.glide.Priority;
import com.elnovik.FeedTestSupport;
import com.elnovik.R;
import com.elnovik.locale.AppLocale;
import com.elnovik.locale.LocaleManager;
import com.elnovik.model.Comment;
import com.elnovik.model.RelatedItems;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

/**
 * Native graphics mode lets image and resource code run real graphics rather than Robolectric's
 * default.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest {

    private Application app;
    private String base;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The third argument is the host later expected at the start of every image URL.
        LocaleManager.getInstance().setCurrentLocale(new AppLocale("en", LocaleManager.MAIN_SUBSYSTEM, "http://img.example"));
        base = "http://img.example" + app.getString(R.string.image_base_path);
    }

    @Test
    public void imageUrlAndResolutionComeFromTheName() {
        // "abc_640_480.jpg" becomes base + "abc.jpg", and its size reads as 640 by 480.
        assertEquals(base + "abc.jpg", ImageLoader.getImageUrl("abc_640_480.jpg"));
        assertArrayEquals(new int[]{640, 480}, ImageLoader.getImageResolution("abc_640_480.jpg"));

        assertNull(ImageLoader.getImageUrl("None"));
        // Without the size part or without the extension, the size reads as -1, -1.
        assertArrayEquals(new int[]{-1, -1}, ImageLoader.getImageResolution("abc.jpg"));
        assertArrayEquals(new int[]{-1, -1}, ImageLoader.getImageResolution("abc_640_480"));
    }

    @Test
    public void theLargestImageIsTheLastNameOnlyOnHighMemoryDevices() {
        RelatedItems item = new RelatedItems();
        item.uri = "http://news.example/1";
        item.moreImageNames = Arrays.asList("small_320_240.jpg", "large_1280_960.jpg");
        new ImageLoader(app);
        LargestImageFromCluster.ImageDetails details = new LargestImageFromCluster().getLargestImageFromItem(item);

        // The pick depends on ImageLoader.canDisplayLargeImages(), so either answer is accepted:
        // the last name (1280 wide) or the first (320 wide).
        String expected = ImageLoader.canDisplayLargeImages() ? "large.jpg" : "small.jpg";
        assertEquals(base + expected, details.getImageUrl());
        assertEquals(ImageLoader.canDisplayLargeImages() ? 1280 : 320, details.getWidth());
    }

    @Test
    public void withoutImageNamesTheThumbnailIsUsedAndAYoutubeVideoGetsItsLargeFrame() {
        RelatedItems video = new RelatedItems();
        video.uri = "https://www.youtube.com/watch?v=abc";
        video.durationSeconds = 90;
        video.thumbnailUrl = "https://img.youtube.com/vi/abc/default.jpg";
        LargestImageFromCluster.ImageDetails details = new LargestImageFromCluster().getLargestImageFromItem(video);
        // A video with no image names keeps its thumbnail's path but takes frame 0.jpg, with width
        // 0.
        assertEquals("https://img.youtube.com/vi/abc/0.jpg", details.getImageUrl());
        assertEquals(0, details.getWidth());

        RelatedItems none = new RelatedItems();
        none.uri = "http://news.example/2";
        none.thumbnailUrl = "None";
        // A "None" thumbnail and a null thumbnail both leave width -1.
        assertEquals(-1, new LargestImageFromCluster().getLargestImageFromItem(none).getWidth());

        video.thumbnailUrl = null;
        assertEquals(-1, new LargestImageFromCluster().getLargestImageFromItem(video).getWidth());
    }

    @Test
    public void anAuthorOutsideFacebookGetsTheEmptyAvatar() throws Exception {
        Comment comment = new Comment();
        comment.setAuthorNetwork("Google");
        comment.setAuthorNetworkID("g-17");
        CommentAvatarFetcher fetcher = new CommentAvatarFetcher(app, comment, null);

        // The fetcher's id is the author's network id.
        assertEquals("g-17", fetcher.getId());
        try (InputStream avatar = fetcher.loadData(Priority.NORMAL);
             InputStream empty = app.getResources().openRawResource(R.drawable.emptyavatar)) {
            // An author on any network but Facebook gets the bytes of the emptyavatar drawable.
            assertArrayEquals(empty.readAllBytes(), avatar.readAllBytes());
        }
    }

    @Test
    public void aFacebookAuthorsAvatarComesFromTheBackend() throws Exception {
        // Resets the test backend so the avatar comes from its stored file.
        FeedTestSupport.reset();
        Comment comment = new Comment();
        comment.setAuthorNetwork("Facebook");
        comment.setAuthorNetworkID("100000000000001");
        try (InputStream avatar = new CommentAvatarFetcher(app, comment, null).loadData(Priority.NORMAL);
             InputStream stored = getClass().getResourceAsStream("/backend/avatars/100000000000001.png")) {
            assertArrayEquals(stored.readAllBytes(), avatar.readAllBytes());
        }
        // Glide's cleanup closes the stream it was handed
        CommentAvatarFetcher fetcher = new CommentAvatarFetcher(app, comment, null);
        InputStream unread = fetcher.loadData(Priority.NORMAL);
        fetcher.cleanup();
        // Reading after cleanup throws, so cleanup closed the stream it returned.
        assertThrows(IOException.class, unread::read);
    }
}
