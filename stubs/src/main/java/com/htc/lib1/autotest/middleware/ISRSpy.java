/*
 * Stand-in for the vendor test-automation middleware's spy: an object whose public methods a test
 * may query, listed by getMethodList.
 */
package com.htc.lib1.autotest.middleware;

public interface ISRSpy {

    String[] getMethodList();
}
