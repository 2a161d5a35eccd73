/*
 * Receives the command id and the result Bundle when a command finishes.
 */
package com.htc.libfeedframework;

import android.os.Bundle;

public interface IFeedCommandCallback {

    void onCommandComplete(final int commandId, final Bundle bundleReturn);
}
