package com.daltedex.phoneassist.service;

import org.xmlpull.v1.XmlPullParser;

/**
 * The config's strategy element: how often (days) and on which connection (1 Wi-Fi, 2 mobile,
 * 3 any, 4 Wi-Fi or mobile after a long wait, 5 as for checks) the assistant checks for a new config
 * and uploads statistics, and the quiet days between two toasts of a kind (-1 never shows them).
 */
public class GlobalStrategy {

    public float checkInterval;
    public int checkConnection;
    public float uploadInterval;
    public int uploadConnection;
    public int toolbarQuietDays;
    public int statusbarQuietDays;
    public int startupQuietDays;

    public GlobalStrategy(XmlPullParser parser) {
        checkInterval = floatAttr(parser, "checkInterval", 1);
        checkConnection = intAttr(parser, "checkConnection", 4);
        uploadInterval = floatAttr(parser, "uploadInterval", -1);
        uploadConnection = intAttr(parser, "uploadConnection", 5);
        toolbarQuietDays = intAttr(parser, "toolbarQuietDays", 0);
        statusbarQuietDays = intAttr(parser, "statusbarQuietDays", 0);
        startupQuietDays = intAttr(parser, "startupQuietDays", 0);
    }

    static int intAttr(XmlPullParser parser, String name, int def) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? def : Integer.parseInt(value);
    }

    static float floatAttr(XmlPullParser parser, String name, float def) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? def : Float.parseFloat(value);
    }
}
