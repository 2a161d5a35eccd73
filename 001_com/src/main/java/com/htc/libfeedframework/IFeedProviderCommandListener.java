/*
 * Handles a command sent by a provider and returns its result Bundle synchronously.
 */
package com.htc.libfeedframework;

import android.os.Bundle;

public interface IFeedProviderCommandListener {

	Bundle onProviderCommand(final FeedProvider feedProvider, final int nCommandId, final Bundle bundleCommandArgument);
}
