/*
 * Unchecked exception carrying the server's result code and message. The message is also passed to
 * the superclass, so getMessage returns it.
 */
package com.calrino.convert;

/**
 * 统一的异常处理类
 */
public class ApiException extends RuntimeException {
    // 自定义异常
    private String errorCode;
    private String errorMessage;

    public ApiException(String errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        // Example output: ApiException{mErrorCode=01, mErrorMessage='text'}.
        return "ApiException{" +
                "mErrorCode=" + errorCode +
                ", mErrorMessage='" + errorMessage + '\'' +
                '}';
    }
}
