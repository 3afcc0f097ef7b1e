/*
 * Describes one request to the soapbox API: the named entity type, an optional vote action and
 * topic, and an optional JSON body. Static factories are the only way to build it, and each maps
 * an entry type code to its name through namedTypeOf. createPoll, createPost, createQuestion,
 * createQuestionAnswer and the edit builders also assemble the JSON payload. Callers then read the
 * pieces through the getters, with the topic gated by an application flag.
 */
package com.elnovik.features.soapbox.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.elnovik.extras.ElnoVikApplication;

import java.util.ArrayList;

public class SoapboxApiHelper {

    public static final String NAMED_TYPE_POLL = "poll";
    public static final String NAMED_TYPE_POST = "post";
    public static final String NAMED_TYPE_ANSWER = "answer";
    public static final String NAMED_TYPE_QUESTION = "question";

    private static final String ACTION_UP_VOTE = "up_vote";
    private static final String ACTION_DOWN_VOTE = "down_vote";

    private int type;

    private String topic;
    private String action;
    private String namedType;

    /**
     * Null for the create, delete, report and vote helpers; set only by the builders that carry a
     * payload.
     */
    private JsonObject jsonObject;

    private SoapboxApiHelper(int type) {
        this.type = type;
    }

    public JsonObject getJsonObject() {
        return jsonObject;
    }

    public String getNamedType() {
        return namedType;
    }

    public String getAction() {
        return action;
    }

    /**
     * create, delete and report all build the same helper with no action or body; which operation
     * it is does not get recorded here.
     */
    public static SoapboxApiHelper create(int type) {
        return createWithoutAction(type);
    }

    public static SoapboxApiHelper delete(int type) {
        return createWithoutAction(type);
    }

    public static SoapboxApiHelper report(int type) {
        return createWithoutAction(type);
    }

    public static SoapboxApiHelper createWithoutAction(int type) {
        SoapboxApiHelper helper = new SoapboxApiHelper(type);
        helper.namedType = namedTypeOf(type);
        return helper;
    }

    /**
     * Unlike the other factories, this one stores the topic and an action: up_vote when upVote is
     * true, down_vote otherwise.
     */
    public static SoapboxApiHelper vote(int type, boolean upVote, String topic) {
        SoapboxApiHelper helper = new SoapboxApiHelper(type);

        helper.topic = topic;

        helper.namedType = namedTypeOf(type);
        helper.action = upVote ? ACTION_UP_VOTE : ACTION_DOWN_VOTE;

        return helper;
    }

    // entry type codes: 0 poll, 2 question, 4 answer, anything else a post
    private static String namedTypeOf(int type) {
        // Example: type 6 matches no case and yields "post", as does type 1.
        switch (type) {
            case 0:
                return NAMED_TYPE_POLL;
            case 2:
                return NAMED_TYPE_QUESTION;
            case 4:
                return NAMED_TYPE_ANSWER;
        }
        return NAMED_TYPE_POST;
    }

    public static SoapboxApiHelper createPoll(JsonObject author, String title, ArrayList<String> options, long expirationDate) {
        // Resulting body: {"poll": {"title", "expirationDate", "options": [...]}, "author":
        // author}; options must be non-null because the loop iterates it directly.
        SoapboxApiHelper helper = createWithoutAction(0);

        helper.jsonObject = new JsonObject();

        JsonObject poll = new JsonObject();
        JsonArray optionsArray = new JsonArray();
        for (String option : options) {
            optionsArray.add(option);
        }
        poll.addProperty("title", title);
        poll.addProperty("expirationDate", expirationDate);
        poll.add("options", optionsArray);

        helper.jsonObject.add(NAMED_TYPE_POLL, poll);
        helper.jsonObject.add("author", author);

        return helper;
    }

    public static SoapboxApiHelper createPost(JsonObject author, String title, String body) {
        // Body has the shape {"post": {"title", "body"}, "author": author}.
        SoapboxApiHelper helper = createWithoutAction(1);

        helper.jsonObject = new JsonObject();

        JsonObject post = new JsonObject();
        post.addProperty("title", title);
        post.addProperty("body", body);

        helper.jsonObject.add(NAMED_TYPE_POST, post);
        helper.jsonObject.add("author", author);

        return helper;
    }

    public static SoapboxApiHelper createQuestion(JsonObject author, String title, String body) {
        SoapboxApiHelper helper = createWithoutAction(2);

        helper.jsonObject = new JsonObject();
        helper.jsonObject.add("author", author);

        JsonObject question = new JsonObject();
        question.addProperty("title", title);
        question.addProperty("body", body);

        helper.jsonObject.add(NAMED_TYPE_QUESTION, question);

        return helper;
    }

    public static SoapboxApiHelper createQuestionAnswer(JsonObject author, String answer) {
        SoapboxApiHelper helper = createWithoutAction(4);

        // Unlike the other builders, the answer text sits at the top level next to author instead
        // of inside a nested object: {"answer": answer, "author": author}.
        JsonObject jsonAnswer = new JsonObject();

        jsonAnswer.addProperty(NAMED_TYPE_ANSWER, answer);
        jsonAnswer.add("author", author);

        helper.jsonObject = jsonAnswer;

        return helper;
    }

    /**
     * Edits send the same payload and type as creation; this helper holds nothing that marks the
     * request as an edit.
     */
    public static SoapboxApiHelper editQuestion(JsonObject author, String title, String body) {
        return createQuestion(author, title, body);
    }

    public static SoapboxApiHelper editPost(JsonObject author, String title, String body) {
        return createPost(author, title, body);
    }

    public static SoapboxApiHelper editAnswer(JsonObject author, String answer) {
        return createQuestionAnswer(author, answer);
    }

    /**
     * The topic stored by vote is hidden unless ElnoVikApplication.supportTopics is set.
     * Otherwise this always returns null.
     */
    public String getTopic() {
        if (ElnoVikApplication.supportTopics) {
            return topic;
        }
        return null;
    }
}
