// Stand-in for the clientj library's shaded Unirest HttpResponse: only the type that
// UnirestExecutable's signature names.
package com.melsatra.clientj.shade.com.mashape.unirest.http;

public class HttpResponse<T> {
}
