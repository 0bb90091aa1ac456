package com.zoho.livechat.android.modules.common.result;

/**
 * The outcome of a repository or use case call: the data on success, else the error (a
 * {@link Error} with the server's code and message, or any other throwable).
 */
public final class SalesIQResult<T> {
    /** An error the server answered with: its message and code. */
    public static final class Error extends Exception {
        private final Integer code;

        public Error(String message, Integer code) {
            super(message);
            this.code = code;
        }

        public Integer getCode() {
            return code;
        }
    }

    private final T data;
    private final Throwable error;

    private SalesIQResult(T data, Throwable error) {
        this.data = data;
        this.error = error;
    }

    public boolean isSuccess() {
        return error == null;
    }

    public T getData() {
        return data;
    }

    public Throwable getError() {
        return error;
    }

    public static <T> SalesIQResult<T> success(T data) {
        return new SalesIQResult<>(data, null);
    }

    public static <T> SalesIQResult<T> emptySuccess() {
        return new SalesIQResult<>(null, null);
    }

    public static <T> SalesIQResult<T> error(Error error) {
        return new SalesIQResult<>(null, error);
    }

    public static <T> SalesIQResult<T> failure(Throwable throwable) {
        return new SalesIQResult<>(null, throwable);
    }

    /** A failure whose cause is also logged. */
    public static <T> SalesIQResult<T> fromThrowable(Throwable throwable) {
        com.zoho.livechat.android.utils.LiveChatUtil.log(throwable);
        return new SalesIQResult<>(null, throwable);
    }
}
