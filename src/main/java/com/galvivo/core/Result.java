package com.galvivo.core;

/** Transport result of a request: code 0 when the server answered, otherwise what went wrong. */
public class Result {
    private final int code;
    private final String message;

    public Result() {
        this(0, "");
    }

    public Result(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() { return code; }

    public String getMessage() { return message; }

    public boolean isSuccess() { return code == 0; }

    public boolean isFailure() { return !isSuccess(); }

    @Override
    public String toString() {
        return "Result{code=" + code + ", message=" + message + "}";
    }
}
