package com.daltedex.smartdialer_oem_module.dex.element;

import com.daltedex.smartdialer.communication.ISurveyInfo;

/** The survey prompt of a caller, as the core hands it to the host. */
public class SurveyInfo implements ISurveyInfo {

    private final String mName;
    private final String mClassify;

    public SurveyInfo(String name, String classify) {
        mName = name;
        mClassify = classify;
    }

    public String getName() {
        return mName;
    }

    public String getClassify() {
        return mClassify;
    }
}
