package com.elnovik.tasks;

import com.elnovik.connection.BaseResponse;
import com.elnovik.model.UserEngagement;

import java.util.List;

/**
 * Data of the notifications tab; DataManager keeps the last answer.
 */
public class GetNotificationDataTask {

    /**
     * The server's answer: the user's engagements, newest first.
     */
    public static class NotificationsResponse extends BaseResponse {
        public List<UserEngagement> engagements;
    }
}
