/*
 * A rating of a given type with JSON parameters, tracked through ITracking.
 */
package com.daltedex.smartdialer.communication;

import com.daltedex.phoneservice.ITracking;

import org.json.JSONObject;

public interface IGrade extends ITracking {

    String getType();

    JSONObject getParams();

    float getRating();

}
