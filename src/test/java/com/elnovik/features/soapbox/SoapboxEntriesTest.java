/*
 * Tests the soapbox entry models, request builders and error mapping without a network. Entries
 * are written to a Parcel and read back through their CREATOR, or copied field by field between
 * entry types. Image URLs are extracted from an entry's body, or from its preview when there is no
 * body. SoapboxApiHelper's JSON bodies are compared as exact strings, and ErrorCodeMapper is fed
 * BaseResponse objects to see which server error texts become which codes.
 */
package com.elnovik.features.soapbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnovik.connection.BaseResponse;
import com.elnovik.features.soapbox.api.ErrorCodeMapper;
import com.elnovik.features.soapbox.api.SoapboxApiHelper;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SoapboxEntriesTest {

    /**
     * Writes the entry, rewinds the parcel to position 0 and reads a new instance with the given
     * creator; without the rewind the creator would start reading at the end of the written data.
     */
    private static <T extends SoapboxEntry> T roundTrip(T entry, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        entry.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void pollSurvivesParcelAndCopy() {
        SoapboxPoll poll = new SoapboxPoll();
        poll.pollID = 3;
        poll.mailbox = "sports";
        poll.totalVotes = 10;
        poll.options = new ArrayList<>(Arrays.asList("Reds", "Blues"));
        poll.pollResult = new PollResult();
        poll.pollResult.votes = new ArrayList<>(Arrays.asList(6, 4));

        SoapboxPoll copy = new SoapboxPoll();
        // Copies from the parceled poll, so the asserted fields must survive both writeToParcel
        // and copy.
        copy.copy(roundTrip(poll, SoapboxPoll.CREATOR));
        assertEquals(3, copy.getID());
        assertEquals("sports", copy.mailbox);
        assertEquals(10, copy.totalVotes);
        assertEquals(Arrays.asList(6, 4), copy.pollResult.votes);
        // A poll with no expiration set reports no expiration data, while an expirationDate of 0
        // counts as already expired.
        assertFalse(copy.hasExpirationData());
        copy.expirationDate = 0;
        assertTrue(copy.isPollExpired());

        SoapboxTip tip = new SoapboxTip();
        tip.postID = 8;
        tip.mailbox = "tips";
        tip.previewText = "Short";
        SoapboxPost post = new SoapboxPost();
        // copy also works across entry types: a post takes the tip's id, mailbox and preview text.
        post.copy(tip);
        assertEquals(8, post.getID());
        assertEquals("tips", post.mailbox);
        assertEquals("Short", post.getPreviewText());
    }

    @Test
    public void imagesComeFromTheBodyElseThePreview() {
        SoapboxPost post = new SoapboxPost();
        // The body has a.jpg twice, once in a double-quoted img tag with another attribute and
        // once single-quoted, plus a bare b.png URL; the result lists each URL once, in order of
        // first appearance.
        post.body = "<img class=\"x\" src=\"http://img.test/a.jpg\"> and http://img.test/b.png, <img src='http://img.test/a.jpg'>";
        post.extractImages();
        assertEquals(Arrays.asList("http://img.test/a.jpg", "http://img.test/b.png"), post.getImages());

        SoapboxQuestion question = new SoapboxQuestion();
        // A question with no body takes its images from previewText, and the upper-case JPEG
        // extension is still matched.
        question.previewText = "see https://img.test/c.JPEG";
        question.extractImages();
        SoapboxQuestion parceled = roundTrip(question, SoapboxQuestion.CREATOR);
        assertEquals(Arrays.asList("https://img.test/c.JPEG"), parceled.getImages());
        // The image list survives parceling but previewText comes back null.
        assertNull(parceled.previewText);
    }

    @Test
    public void requestBodies() {
        JsonObject author = new JsonObject();
        author.addProperty("userName", "ann");
        // Key order in the poll body is fixed as title, expirationDate, options, with author after
        // poll, because the whole JSON string is compared.
        SoapboxApiHelper poll = SoapboxApiHelper.createPoll(author, "Best?", new ArrayList<>(Arrays.asList("A", "B")), 99L);
        assertEquals("{\"poll\":{\"title\":\"Best?\",\"expirationDate\":99,\"options\":[\"A\",\"B\"]},\"author\":{\"userName\":\"ann\"}}",
                poll.getJsonObject().toString());
        assertEquals("{\"answer\":\"Yes\",\"author\":{\"userName\":\"ann\"}}",
                SoapboxApiHelper.editAnswer(author, "Yes").getJsonObject().toString());
        // A vote request built from these arguments is named "post".
        assertEquals("post", SoapboxApiHelper.vote(6, false, "Sports").getNamedType());
    }

    /**
     * Runs a response carrying the given error text and errorCode 42 through the mapper and
     * returns the resulting code.
     */
    private static int codeOf(String error) throws Exception {
        BaseResponse response = new BaseResponse();
        response.error = error;
        response.errorCode = 42;
        return new ErrorCodeMapper<BaseResponse>().apply(response).errorCode;
    }

    @Test
    public void serverErrorTextsBecomeCodes() throws Exception {
        // A longer text starting with the open-poll message still maps to 9, but the bad-words
        // text with a trailing "!" maps to -1, so the matching differs by message; a null error
        // leaves the response's own 42.
        assertEquals(9, codeOf("Poll is still open for votes until noon"));
        assertEquals(6, codeOf("Body contains bad words"));
        assertEquals(-1, codeOf("Body contains bad words!"));
        assertEquals(8, codeOf("Can't vote twice"));
        assertEquals(42, codeOf(null));
    }
}
