/*
 * Subclasses DialerService without adding any members.
 */
package com.htc.htcdialer;

public class DialerService2 extends DialerService {
}
