/*
 * Describes a failed request by an error code, a message and a timestamp, with a constant for each
 * known code and a static factory per code. Only ofTimestamp keeps a caller-given timestamp; every
 * other factory stores zero, and all of them leave the message empty.
 */
package com.cmcm.livelock.download.core;

public class ApiError {
    private int code;
    private String message;
    private long timestamp;

    public static final int ERR_INVALID_TIMESTAMP = 10000;
    public static final int ERR_NETWORK_ERROR = 20004;
    public static final int ERR_INTERNAL_SERVER_ERROR = 20005;
    public static final int ERR_CLIENT_SIDE_PARSE_ERROR = 21001;
    public static final int ERR_EMPTY_RESPONSE = 21002;


    /**
     * Chains to the full constructor with an empty message, so objects built this way report ""
     * rather than null from getMessage.
     */
    public ApiError(final long timestamp, final int code) {
        this(timestamp, code, "");
    }

    public ApiError(final long timestamp, final int code, final String message) {
        this.timestamp = timestamp;
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public static ApiError ofTimestamp(final long timestamp) {
        return new ApiError(timestamp, ERR_INVALID_TIMESTAMP);
    }

    public static ApiError networkError() {
        return new ApiError(0, ERR_NETWORK_ERROR);
    }

    public static ApiError serverError() {
        return new ApiError(0, ERR_INTERNAL_SERVER_ERROR);
    }

    public static ApiError parseError() {
        return new ApiError(0, ERR_CLIENT_SIDE_PARSE_ERROR);
    }

    public static ApiError emptyResponse() {
        return new ApiError(0, ERR_EMPTY_RESPONSE);
    }

}
