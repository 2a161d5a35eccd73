/*
 * Stand-in for the answer of a request to the vendor's social-network service, as handed to a
 * SocialManagerCallback.
 */
package com.htc.lib2.opensense.social;

public interface SocialManagerFuture<V> {

    V getResult();
}
