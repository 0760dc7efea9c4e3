/*
 * Abstraction for one HTTP call: given a URI, return the response with a String body or throw
 * UnirestException.
 */
package com.melsatra.clientj.webapi.httpclient;

import com.melsatra.clientj.shade.com.mashape.unirest.http.HttpResponse;
import com.melsatra.clientj.shade.com.mashape.unirest.http.exceptions.UnirestException;

public interface UnirestExecutable {

    HttpResponse<String> execute (String uri) throws UnirestException;

}
