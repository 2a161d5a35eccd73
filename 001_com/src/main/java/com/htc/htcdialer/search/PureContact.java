/*
 * Contact id and name, held in public mutable fields.
 */
package com.htc.htcdialer.search;

public class PureContact {
    public long id = 0;
    public String name = null;

    public PureContact(long pid, String name) {
        id = pid;
        this.name = name;
    }
}
