// Stand-in for the Facebook SDK's HttpMethod: only GET, the one the app's Graph requests use.
package com.facebook;

public enum HttpMethod {
    GET
}
