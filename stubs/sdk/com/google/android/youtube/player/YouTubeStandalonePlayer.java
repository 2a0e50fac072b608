// Stand-in for com.google.android.youtube.player.YouTubeStandalonePlayer (YouTube Android Player
// API, not served): the intent opens the video's web page (ACTION_VIEW), so any browser plays it.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeStandalonePlayer {
    private static final String EXTRA_RESULT = "initialization_result";

    private YouTubeStandalonePlayer() { }

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
            int timeMillis, boolean autoplay, boolean lightboxMode) {
        Uri uri = Uri.parse("https://www.youtube.com/watch").buildUpon()
                .appendQueryParameter("v", videoId)
                .appendQueryParameter("t", (timeMillis / 1000) + "s")
                .build();
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /** The result a failed player returned; UNKNOWN_ERROR when it carries none. */
    public static YouTubeInitializationResult getReturnedInitializationResult(Intent intent) {
        String name = intent == null ? null : intent.getStringExtra(EXTRA_RESULT);
        if (name == null) return YouTubeInitializationResult.UNKNOWN_ERROR;
        try {
            return YouTubeInitializationResult.valueOf(name);
        } catch (IllegalArgumentException e) {
            return YouTubeInitializationResult.UNKNOWN_ERROR;
        }
    }
}
