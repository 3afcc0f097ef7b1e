package com.elnovik.features.soapbox;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnovik.model.LoginIdentity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A community entry (post, poll, question, tip or answer): the fields every type has, and the
 * images found in its text.
 */
public abstract class SoapboxEntry implements Parcelable {

    // A "Tip:" or "Tip -" prefix of a tip's title, which the title shown leaves out
    public static final String TIP_PREFIX_REGEX = "^\\s*[Tt][Ii][Pp]\\s*[:\\-]\\s*";

    // <img ... src="..."> tags, and plain image links written into the text
    private static final Pattern IMG_TAG = Pattern.compile("<img[^>]*\\ssrc\\s*=\\s*[\"']([^\"']+)[\"']",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern IMAGE_LINK = Pattern.compile("(?<![\"'=])\\bhttps?://\\S+?\\.(?:jpe?g|png|gif|webp)\\b",
            Pattern.CASE_INSENSITIVE);

    public String mailbox;
    // Who wrote it, as the backend sends it
    public LoginIdentity author;
    public int commentsCount;
    public int totalVotes;

    protected List<String> images = new ArrayList<>();

    public SoapboxEntry() {
    }

    protected SoapboxEntry(Parcel in) {
        this.mailbox = in.readString();
        this.commentsCount = in.readInt();
        this.totalVotes = in.readInt();
        this.images = in.createStringArrayList();
    }

    public abstract long getID();

    public abstract String getNamedType();

    public abstract String getTitle();

    public abstract int getCommentType();

    public abstract int getType();

    /**
     * Types with a text override this to look for images in it.
     */
    public void extractImages() {
    }

    /**
     * Replaces the entry's images with those found in the text, in order, each once.
     */
    protected void extractImages(String html) {
        List<String> found = new ArrayList<>();
        if (html != null) {
            Matcher tags = IMG_TAG.matcher(html);
            while (tags.find()) {
                if (!found.contains(tags.group(1))) {
                    found.add(tags.group(1));
                }
            }
            Matcher links = IMAGE_LINK.matcher(html);
            while (links.find()) {
                if (!found.contains(links.group())) {
                    found.add(links.group());
                }
            }
        }
        images = found;
    }

    public List<String> getImages() {
        return images;
    }

    public String getBody() {
        return null;
    }

    public boolean isEditable() {
        return true;
    }

    /**
     * Copies the common fields; the image list is copied, not shared.
     */
    public void copy(SoapboxEntry other) {
        this.mailbox = other.mailbox;
        this.commentsCount = other.commentsCount;
        this.totalVotes = other.totalVotes;
        this.images = other.images != null ? new ArrayList<>(other.images) : new ArrayList<String>();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.mailbox);
        parcel.writeInt(this.commentsCount);
        parcel.writeInt(this.totalVotes);
        parcel.writeStringList(this.images);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
