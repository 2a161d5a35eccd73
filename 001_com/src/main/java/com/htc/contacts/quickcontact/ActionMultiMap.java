/*
 * Groups actions under their MIME type key, creating each key's list on the first put and
 * appending later actions in insertion order.
 */
package com.htc.contacts.quickcontact;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionMultiMap extends HashMap<String, ArrayList<Action>> {

    public void put(String mimeType, Action info) {
        ArrayList<Action> collectList = get(mimeType);
        if (collectList == null) {
            collectList = new ArrayList<Action>();
            put(mimeType, collectList);
        }

        collectList.add(info);
    }
}
