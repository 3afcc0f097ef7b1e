package com.elnovik.features.soapbox.api;

import com.elnovik.connection.BaseResponse;
import com.elnovik.features.soapbox.SoapboxPoll;

import java.util.ArrayList;

/**
 * The server's answer to a poll vote or result request: the poll and its votes per option.
 */
public class PollResultResponse extends BaseResponse {

    public SoapboxPoll poll;
    public ArrayList<Integer> votes;
}
