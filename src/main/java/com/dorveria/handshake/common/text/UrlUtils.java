package com.dorveria.handshake.common.text;

public final class UrlUtils {

    public static String withHttpScheme(String url) {
        if (url.startsWith("http://")) {
            return url;
        } else if (url.startsWith("https://")) {
            return url;
        } else {
            return "http://" + url;
        }
    }

}
