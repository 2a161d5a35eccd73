/*
 * Handwriting engine contract: connect, recognize stroke arrays, then disconnect.
 */
package com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.engine;

public interface HandwriteRecognizer {

    boolean connect();

    int recognize(short[] strokes);

    void disconnect();

}
