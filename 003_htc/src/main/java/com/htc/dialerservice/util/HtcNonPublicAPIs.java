/*
 * Reads two hidden static int fields of PhoneNumberUtils by reflection and caches them, using -1
 * to mark a field as not yet read. getMinMatch falls back to 7 when MIN_MATCH cannot be read.
 * getHtcMinMatch falls back to whatever getMinMatch returned when HTC_MIN_MATCH cannot be read, so
 * both always return a usable length.
 */
package com.htc.dialerservice.util;

import android.telephony.PhoneNumberUtils;

import java.lang.reflect.Field;

public class HtcNonPublicAPIs
{
    /**
     * Reads the hidden min match fields of {@link PhoneNumberUtils} by reflection.
     */
    public static class HtcWrapPhoneNumberUtils
    {
        private static final String LOG_TAG = "HtcNonPublicAPIs";

	/**
	 * -1 means not read yet. A field whose real value is -1 therefore never counts as cached and
	 * is read again on every call.
	 */
	private static int MIN_MATCH = -1;
	private static int HTC_MIN_MATCH = -1;

        private static Class sPhoneNumberUtilsClass = PhoneNumberUtils.class;

        public static int getHtcMinMatch()
        {
            // getMinMatch runs before the cache check on every call so its value is ready as the
            // fallback. After its own first read, it only returns its cached value.
            final int defValue = getMinMatch();

            if (-1 == HTC_MIN_MATCH)
            {
                Field minmatchField = null;
                try
                {
                    if (null != sPhoneNumberUtilsClass)
		    {
			minmatchField = sPhoneNumberUtilsClass.getDeclaredField("HTC_MIN_MATCH");
		    }
                }
                catch (NoSuchFieldException e)
                {
                    android.util.Log.e(LOG_TAG, "", e);
                }
                catch (Exception e)
                {
                    android.util.Log.e(LOG_TAG, "", e);
                }

                if (null != minmatchField)
                {
                    // setAccessible lets getInt read the field even if it is private, and
                    // getInt(null) works because the field is static. Any failure is logged and
                    // falls through to the fallback below.
                    minmatchField.setAccessible(true);
                    try
                    {
                        HTC_MIN_MATCH = minmatchField.getInt(null);
                        return HTC_MIN_MATCH;
                    }
                    catch (IllegalAccessException e)
                    {
                        android.util.Log.e(LOG_TAG, "", e);
                    }
                    catch (IllegalArgumentException e)
                    {
                        android.util.Log.e(LOG_TAG, "", e);
                    }
                    catch (Exception e)
                    {
                        android.util.Log.e(LOG_TAG, "", e);
                    }
                }

                // Reached only when the field was missing or unreadable. Caching the fallback
                // keeps later calls from repeating the reflection.
                HTC_MIN_MATCH = defValue;
            }

            return HTC_MIN_MATCH;
        }

	public static int getMinMatch()
	{
            // 7 is the value cached and returned when reflection yields no MIN_MATCH value.
            final int defValue = 7;

            if (-1 == MIN_MATCH)
            {
                Field minmatchField = null;
                try
                {
                    if (null != sPhoneNumberUtilsClass)
		    {
			minmatchField = sPhoneNumberUtilsClass.getDeclaredField("MIN_MATCH");
		    }
                }
                catch (NoSuchFieldException e)
                {
                    android.util.Log.e(LOG_TAG, "", e);
                }
                catch (Exception e)
                {
                    android.util.Log.e(LOG_TAG, "", e);
                }

                if (null != minmatchField)
                {
                    minmatchField.setAccessible(true);
                    try
                    {
                        MIN_MATCH = minmatchField.getInt(null);
                        return MIN_MATCH;
                    }
		    catch (IllegalAccessException e)
		    {
			android.util.Log.e(LOG_TAG, "", e);
		    }
                    catch (IllegalArgumentException e)
                    {
                        android.util.Log.e(LOG_TAG, "", e);
                    }
                    catch (Exception e)
                    {
                        android.util.Log.e(LOG_TAG, "", e);
                    }
                }

                MIN_MATCH = defValue;
            }

            return MIN_MATCH;
	}
    }
}
