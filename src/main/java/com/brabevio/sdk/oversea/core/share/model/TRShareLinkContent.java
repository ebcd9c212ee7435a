/*
 * Share content holding a single link; build() copies the builder's link into a new instance, so
 * later setLinkUri calls do not change objects already built.
 */
package com.brabevio.sdk.oversea.core.share.model;

import android.net.Uri;

/**
 * A link to share, built with TRShareLinkContent.Builder.
 */
public class TRShareLinkContent {
    private Uri linkUri;

    private TRShareLinkContent(Builder builder) {
        this.linkUri = builder.linkUri;
    }

    public Uri getLinkUri() {
        return linkUri;
    }

    public static class Builder {
        private Uri linkUri;

        public Builder setLinkUri(Uri linkUri) {
            this.linkUri = linkUri;
            return this;
        }

        public TRShareLinkContent build() {
            return new TRShareLinkContent(this);
        }
    }
}
