/*
 * Lets each request choose how a response body becomes data.
 */
package com.calvolix.videodownloader.volley;

/**
 * A parser that a request hands its response body to; the parser itself is then delivered.
 */
public interface IParsable {

    void parse(String inResponse);
}
