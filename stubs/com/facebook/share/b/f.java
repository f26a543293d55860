package com.facebook.share.b;

import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's link content: the link to share.
 */
public final class f {

    private final Uri link;

    private f(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }

    public static class a {

        private Uri link;

        public a a(Uri link) {
            this.link = link;
            return this;
        }

        public f a() {
            return new f(link);
        }
    }
}
