/*
 * Value holder for the parts of a scheme URL; every field is final, set once in the constructor
 * and only read through getters. toString prints all of them for logs. The parameter map is kept
 * as the caller passed it, so later changes to that map show through getParameter.
 */
package com.galvivo.core;

import java.util.Map;

/** A URL that a web page opens with a scheme the SDK handles itself, split into its parts. */
public class Scheme {
    private final String scheme;
    private final String host;
    private final String path;
    private final Map<String, String> parameter;
    private final String url;

    public Scheme(String scheme, String host, String path, Map<String, String> parameter, String url) {
        this.scheme = scheme;
        this.host = host;
        this.path = path;
        this.parameter = parameter;
        this.url = url;
    }

    public String getScheme() { return scheme; }

    public String getHost() { return host; }

    public String getPath() { return path; }

    public Map<String, String> getParameter() { return parameter; }

    public String getUrl() { return url; }

    @Override
    public String toString() {
        return "Scheme{scheme=" + scheme + ", host=" + host + ", path=" + path + ", parameter=" + parameter + ", url=" + url + "}";
    }
}
