/*
 * Models a tip, an entry with post-like content: title, body, preview text and an id kept in
 * postID. Its title is shown with a leading tip prefix removed, and copy exchanges content with
 * posts the same way SoapboxPost does.
 */
package com.elnovik.features.soapbox;

import android.text.TextUtils;

public class SoapboxTip extends SoapboxEntry {

    public String title;

    public String body;

    public String previewText;

    public long postID;

    @Override
    public long getID() {
        return this.postID;
    }

    @Override
    public String getNamedType() {
        return "Tip";
    }

    @Override
    public String getTitle() {
        // Null or empty titles are returned as they are, so replaceFirst only runs on real text
        // and removes just the first TIP_PREFIX_REGEX match.
        return !TextUtils.isEmpty(this.title) ? this.title.replaceFirst(TIP_PREFIX_REGEX, "") : this.title;
    }

    @Override
    public int getCommentType() {
        return 1;
    }

    @Override
    public int getType() {
        // Type 6 is not among namedTypeOf's special codes, so API requests name it a post.
        return 6;
    }

    @Override
    public void extractImages() {
        if (!TextUtils.isEmpty(body)) {
            extractImages(body);
        } else {
            extractImages(previewText);
        }
    }

    @Override
    public String getBody() {
        return this.body;
    }

    @Override
    public void copy(SoapboxEntry other) {
        super.copy(other);
        this.postID = other.getID();
        this.body = other.getBody();

        if (other instanceof SoapboxTip) {
            if (!TextUtils.isEmpty(this.body)) {
                this.previewText = ((SoapboxTip) other).body;
            } else {
                this.previewText = ((SoapboxTip) other).previewText;
            }
        } else if (other instanceof SoapboxPost) {
            if (!TextUtils.isEmpty(this.body)) {
                this.previewText = ((SoapboxPost) other).body;
            } else {
                this.previewText = ((SoapboxPost) other).previewText;
            }
        }
    }
}
