/*
 * Stand-in for the vendor test-automation middleware's entry point: a view that hands out its
 * controller.
 */
package com.htc.lib1.autotest.middleware;

public interface ISREntry {

    CSRController getSRController();
}
