package com.galtenor.assetsonly.base;

/**
 * An HTTP answer: the status code (-1 when no answer came) and the body, never null.
 */
public class HttpResponse {
    public int statusCode;
    public String content;

    public HttpResponse(int statusCode, String content) {
        this.statusCode = statusCode;
        this.content = content;
    }
}
