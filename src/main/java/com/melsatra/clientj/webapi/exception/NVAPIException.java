package com.melsatra.clientj.webapi.exception;

/**
 * A failed cloud call. The error code is the one the server sent in its JSON error body
 * {"code": int, "message": str}, or CODE_NETWORK when no answer came back.
 */
public class NVAPIException extends Exception {
    private static final long serialVersionUID = 1L;

    /** No answer: I/O failure, timeout, unreadable reply. */
    public static final int CODE_NETWORK        = -1;
    /** Any other server-side failure (also used when the error body cannot be read). */
    public static final int CODE_GENERIC        = 1000;
    public static final int CODE_UNKNOWN_USER   = 1001;
    public static final int CODE_WRONG_PASSWORD = 1002;
    public static final int CODE_NAME_TAKEN     = 1003;
    /** The user token is missing, unknown or expired. */
    public static final int CODE_INVALID_TOKEN  = 1004;
    public static final int CODE_NOT_FOUND      = 1005;
    public static final int CODE_FORBIDDEN      = 1006;

    private final int errorCode;

    public NVAPIException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
