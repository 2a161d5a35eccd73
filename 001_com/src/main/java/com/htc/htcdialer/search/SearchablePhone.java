/*
 * Phone record used by search.
 */
package com.htc.htcdialer.search;

import android.text.TextUtils;

public class SearchablePhone {
    public long id = 0;
    public int type = 0;
    public String number = null;
    public String number_group_id = null;

    public SearchablePhone(long id, int type, String number, String groupid) {
        this.id = id;
        this.type = type;
        // Null and empty numbers both become null, so readers need only a null check.
        this.number = TextUtils.isEmpty(number) ? null : number;
        this.number_group_id = groupid;
    }
}
