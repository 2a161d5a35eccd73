/*
 * Turns a rating string such as "4.7 / 5" into a row of inline star images, and formats the
 * distance from the device's current fix to a given location. The rating path splits on "/",
 * rescales the ratio to five stars, and hands each whole or half star to appendImage, which adds
 * it as an image span. The distance path gets a fix from getLastKnownLocation and picks miles or
 * feet for a US locale, kilometres or meters otherwise. The methods share no state other than
 * MAX_RATING.
 */
package com.htc.launcher.homeutil;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import java.util.List;
import java.util.Locale;

public class TextUtil {

    private static final String LOG_TAG = TextUtil.class.getSimpleName();
    /**
     * Number of stars a full score maps to; the parsed ratio is multiplied by it.
     */
    private static float MAX_RATING = 5.0f;

    @SuppressWarnings("javadoc")
    public static CharSequence parseRating(Context context,
            String rating,
            int starPoint,
            int halfStarPoint) {
        // Scale 1.0 keeps each star at its drawable's intrinsic size.
        return parseRating(context, rating, starPoint, halfStarPoint, 1.0f);
    }

    /**
     * Parse rating and show as stars.
     * <p>
     * The format is like: 4.7 / 5. The "/" is required.
     */
    public static CharSequence parseRating(Context context,
            String rating,
            int starPoint,
            int halfStarPoint,
            float scale) {
        if (TextUtils.isEmpty(rating)) {
            return "";
        }
        // Only the first two pieces are read, and text with no "/" yields one piece and an empty
        // result.
        String[] array = rating.split("/");
        if (array.length > 1) {
            float score;
            try {
                // Example: "4.7 / 5" gives 5 * 4.7 / 5 = 4.7, and "8/10" gives 4.0.
                score = (MAX_RATING * Float.parseFloat(array[0])) / Float.parseFloat(array[1]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return "";
            }
            // Each Drawable instance is reused for every star it draws, and appendImage sets the
            // same bounds on it each time.
            Drawable starDrawable = context.getResources().getDrawable(starPoint);
            Drawable halfStarDrawable = context.getResources().getDrawable(halfStarPoint);
            SpannableStringBuilder sb = new SpannableStringBuilder("");
            // Truncation yields the full stars: 4.7 gives 4 stars and a 0.7 remainder, which adds
            // one half star, while 4.4 gives 4 stars only.
            int n = (int) score;
            for (int i=0; i<n; i++) {
                appendImage(sb, starDrawable, scale);
            }
            float half = score - n;
            if (half >= 0.5f) {
                appendImage(sb, halfStarDrawable, scale);
            }
            return sb;
        }
        return "";
    }

    /**
     * Appends the placeholder text "[img]" covered entirely by an ImageSpan, so the drawable is
     * shown in place of those characters; bounds are intrinsic size times scale, e.g. 24 px at 0.5
     * becomes 12 px.
     */
    private static CharSequence appendImage(Editable sb, Drawable drawable, float scale) {
        String front = "[img]";
        SpannableString ss = new SpannableString(front);
        drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * scale), (int) (drawable.getIntrinsicHeight() * scale));
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        ss.setSpan(span, 0, front.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return sb.append(ss);
    }

    /**
     * Scans every provider's last fix, and a fix replaces the current best if it is newer or
     * reports a smaller accuracy radius, so the result depends on provider order. Returns null
     * when no provider has a fix.
     */
    private static Location getLastKnownLocation(Context context) {
        LocationManager locMgr = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locMgr.getAllProviders();
        Location bestLocation = null;
        // These start values let the first non-null fix win.
        float bestAccuracy = Float.MAX_VALUE;
        long bestTime = 0;
        for (String provider : providers) {
            Location location = locMgr.getLastKnownLocation(provider);
            if (location != null) {
                float accuracy = location.getAccuracy();
                long time = location.getTime();
                if (bestTime < time || accuracy < bestAccuracy) {
                    bestLocation = location;
                    bestTime = time;
                    bestAccuracy = accuracy;
                }
            }
        }
        return bestLocation;
    }

    @SuppressWarnings("javadoc")
    public static String getDistanceString(Context context, Location location) {
        // One context serves both for resources and for the location service.
        return getDistanceString(context, location, context);
    }

    /**
     * Display the distance between current location and the passed-in location.
     * <p>
     * if country is in US, then using miles or feet as unit, otherwise using km or meters.
     */
    public static String getDistanceString(Context context, Location location, Context sysContext) {
        // Stays empty when the coordinates are invalid or no current fix exists.
        String distanceString = "";
        Resources res = context.getResources();
        Locale currentLocale = res.getConfiguration().locale;
        // Coordinates are treated as absent unless latitude and longitude lie within their valid
        // ranges, so out-of-range or NaN values return an empty string.
        if (!(Math.abs(location.getLatitude()) <= 90 && Math.abs(location.getLongitude()) <= 180)) {
            // no location
            return distanceString;
        }
        // The location service comes from sysContext, while strings and locale come from context.
        Location currentLocation = getLastKnownLocation(sysContext);
        if (currentLocation == null) {
            return distanceString;
        }
        float distance = currentLocation.distanceTo(location);
        // Compares three-letter country codes, so only a locale whose country is the US gets
        // imperial units.
        if (currentLocale.getISO3Country().equalsIgnoreCase(Locale.US.getISO3Country())) {
            // USA
            if (distance > 160.9f) {
                distanceString = String.format("%.2f "+res.getString(R.string.unit_miles), distance/1609.344f);
            } else {
                distanceString = String.format("%.1f "+res.getString(R.string.unit_feet), distance*3.28084f);
            }
        } else {
            // not USA
            if (distance >= 1000f) {
                distanceString = String.format("%.2f "+res.getString(R.string.unit_km), distance/1000f);
            } else {
                distanceString = String.format("%.1f "+res.getString(R.string.unit_meter), distance);
            }
        }
        return distanceString;
    }

}
