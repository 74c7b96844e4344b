/*
 * Describes an API failure with its own code, message and exception text, each set through chained
 * setters that return this. getJsonException builds one tagged with JSONExceptionCode, and
 * getString turns any Throwable into its printed stack trace.
 */
package com.valderia.core.func.analysis.exception;

import com.IPublic;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The type Api exception.
 */
public class ApiException extends Exception implements IPublic {
    private static final int JSONExceptionCode = 601;

    /**
     * Gets json exception.
     *
     * @param msg       the msg
     * @param exception the exception
     * @return the json exception
     */
    public static ApiException getJsonException(String msg, String exception) {
        return new ApiException().setCode(ApiException.JSONExceptionCode).setMsg(msg).setException(exception);
    }

    /**
     * Gets string.
     *
     * @param t the t
     * @return the string
     */
    public static String getString(Throwable t) {
        // A null throwable yields the fixed text "null throwable" instead of throwing.
        if (t == null)
            return "null throwable";
        StringWriter errors = new StringWriter();
        // printStackTrace writes the full trace, including any causes, into the StringWriter.
        t.printStackTrace(new PrintWriter(errors));
        return errors.toString();
    }

    private int code;
    private String msg;
    private String exception;

    public ApiException() {
        // No detail message is passed, so getMessage stays null and the text lives in msg instead.
        super();
    }


    public int getCode() {
        return code;
    }

    public ApiException setCode(int code) {
        this.code = code;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public ApiException setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public String getException() {
        return exception;
    }

    public ApiException setException(String exception) {
        this.exception = exception;
        return this;
    }

    public static int getJSONExceptionCode() {
        return JSONExceptionCode;
    }
}
