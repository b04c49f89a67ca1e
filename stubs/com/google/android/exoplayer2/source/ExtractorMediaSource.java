/*
 * Stand-in for ExoPlayer's ExtractorMediaSource factory
 * (com.google.android.exoplayer2.source.ExtractorMediaSource), removed from ExoPlayer before
 * 2.14.2, the version on the class path: hands on to ProgressiveMediaSource.Factory.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource {

    private ExtractorMediaSource() {
    }

    public static final class Factory {
        private final ProgressiveMediaSource.Factory factory;

        public Factory(DataSource.Factory dataSourceFactory) {
            factory = new ProgressiveMediaSource.Factory(dataSourceFactory);
        }

        public Factory setExtractorsFactory(ExtractorsFactory extractorsFactory) {
            factory.setExtractorsFactory(extractorsFactory);
            return this;
        }

        /**
         * Returns the MediaSource that ProgressiveMediaSource builds, whereas ExoPlayer's own
         * ExtractorMediaSource.Factory returned an ExtractorMediaSource.
         */
        public MediaSource createMediaSource(Uri uri) {
            return factory.createMediaSource(MediaItem.fromUri(uri));
        }
    }
}
