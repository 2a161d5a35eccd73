/*
 * Classify and name of a survey, returned by ICallerIdDetail.getSurvey.
 */
package com.daltedex.smartdialer.communication;

public interface ISurveyInfo {

    String getClassify();

    String getName();

}
