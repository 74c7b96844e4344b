/*
 * Stand-in for the Facebook SDK's GraphResponse: the answer of a Graph API request, whose JSON the
 * stand-in GraphRequest hands to its callback directly.
 */
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
