/*
 * Empty interface that declares no constants or methods for implementers to inherit.
 */
package com.htc.engine.facebook.param;

public interface AlbumCons {
}
