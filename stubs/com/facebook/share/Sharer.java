/*
 * Stand-in for the Facebook SDK's Sharer: its Result is what a successful share hands back (the id
 * of the post made).
 */
package com.facebook.share;

public interface Sharer {

    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        @Override
        public String toString() {
            return "Sharer.Result{postId='" + postId + "'}";
        }
    }
}
