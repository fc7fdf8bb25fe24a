// Stand-in for the Facebook Android SDK (sign-in and share service, not served for androidx): share result type.
package com.facebook.share;

public interface Sharer {
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
