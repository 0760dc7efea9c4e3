// Stand-in for the clientj library's shaded copy of org.json: hands on to Android's own org.json.
package com.melsatra.clientj.shade.org.json;

public class JSONArray extends org.json.JSONArray {
}
