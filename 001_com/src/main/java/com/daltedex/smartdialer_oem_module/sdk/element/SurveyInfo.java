/*
 * Holds a name and its classification string.
 */
package com.daltedex.smartdialer_oem_module.sdk.element;

public class SurveyInfo {
    private String mName;
    private String mClassify;

    public SurveyInfo(String name, String classify) {
        mName = name;
        mClassify = classify;
    }

    public String getClassify() {
        return mClassify;
    }

    public String getName() {
        return mName;
    }

}
