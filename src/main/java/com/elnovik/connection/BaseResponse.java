package com.elnovik.connection;

/**
 * Base of the server's JSON answers: the error text the server sent, and the code the app maps
 * it to (ErrorCodeMapper) for BaseErrorHandler.
 */
public class BaseResponse {

    public String error;
    public int errorCode;
}
