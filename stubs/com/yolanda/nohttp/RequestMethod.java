/*
 * Stand-in for NoHttp (com.yolanda.nohttp), which no registry here serves: a small working
 * replacement written from the app's callers.
 */
package com.yolanda.nohttp;

public enum RequestMethod {
    GET, POST
}
