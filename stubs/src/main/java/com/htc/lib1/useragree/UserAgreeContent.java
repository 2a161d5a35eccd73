/*
 * Stand-in for the text of the vendor's user-agreement dialog: its title and message.
 */
package com.htc.lib1.useragree;

public class UserAgreeContent {

    public String title;
    public String message;

    public UserAgreeContent(String title) {
        this.title = title;
    }
}
