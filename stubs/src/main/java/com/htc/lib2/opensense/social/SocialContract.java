/*
 * Stand-in for the contract of the vendor's social-network stream provider: the URI of the
 * activity stream of given posters (pairs of poster id and account type).
 */
package com.htc.lib2.opensense.social;

import android.net.Uri;
import android.util.Pair;

import java.util.List;

public class SocialContract {

    public static final String AUTHORITY = "com.htc.lib2.opensense.social";

    public static class Stream {

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/stream");

        public static Uri buildUriWithPosterAndAccType(List<Pair<String, String>> posters, boolean allPosts) {
            Uri.Builder builder = CONTENT_URI.buildUpon();
            for (Pair<String, String> poster : posters) {
                builder.appendQueryParameter("poster", poster.first + "," + poster.second);
            }
            builder.appendQueryParameter("all", String.valueOf(allPosts));
            return builder.build();
        }
    }
}
