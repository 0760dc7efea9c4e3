// Stand-in for the clientj library's shaded Unirest UnirestException: only the type that
// UnirestExecutable's signature names.
package com.melsatra.clientj.shade.com.mashape.unirest.http.exceptions;

public class UnirestException extends Exception {
    private static final long serialVersionUID = 1L;
}
