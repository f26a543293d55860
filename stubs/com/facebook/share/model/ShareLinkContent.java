/*
 * Keeps only the link, unlike the SDK's content, which carries more share fields.
 */
package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's link content: the link to share.
 */
public final class ShareLinkContent {

    private final Uri link;

    private ShareLinkContent(Uri link) {
        this.link = link;
    }

    public Uri getContentUrl() {
        return link;
    }

    public static class Builder {

        private Uri link;

        public Builder setContentUrl(Uri link) {
            this.link = link;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(link);
        }
    }
}
