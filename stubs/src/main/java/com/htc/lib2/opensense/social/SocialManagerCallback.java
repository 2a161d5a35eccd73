/*
 * Stand-in for the callback of a request to the vendor's social-network service.
 */
package com.htc.lib2.opensense.social;

public interface SocialManagerCallback<V> {

    void run(SocialManagerFuture<V> future);
}
