/*
 * Stand-in for the resource ids of the device's framework package com.htc: only the id that the
 * contacts picker uses, with the value that its dialog switch (ContactListSearchFragment.showCreateDialog)
 * matches.
 */
package com.htc;

public final class R {
    public static final class id {
        public static final int dialog_error_over_max_number_limit = 15790081;
    }
}
