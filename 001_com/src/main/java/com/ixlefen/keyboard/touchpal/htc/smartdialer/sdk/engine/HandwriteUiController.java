/*
 * Builds the handwriting panel and binds its writing view and candidate bar to an ObserverList
 * while the panel is shown. show registers both views, resets the writing view and displays the
 * panel at an anchor. hide unregisters them, hides the candidate bar and dismisses the panel.
 */
package com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.engine;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.ui.CandidateHWBar;
import com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.ui.HandWritingPanel;
import com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.ui.HandWritingView;

/**
 * Handwrite UI initialization and screen control.
 */
public class HandwriteUiController {

    private HandWritingPanel factory;

    private HandWritingView writer;
    private CandidateHWBar cw;

    private ObserverList mediator;

    public HandwriteUiController(ObserverList listenerList, Context context) {
        mediator = listenerList;

        // bootstrap the ui
        factory = new HandWritingPanel(context);

        // look up the writing view and the candidate bar
        writer = (HandWritingView)factory.findPanelView(HandWritingPanel.HANDWRITING_PANEL_ID);
        // Both casts throw ClassCastException if the panel returns another view type for these
        // ids.
        cw = (CandidateHWBar)factory.findPanelView(HandWritingPanel.CANDIDATES_ID);
    }

    public void hide() {
        if (mediator != null) {
            mediator.removeListener(writer);
            mediator.removeListener(cw);
        }

        if (cw != null) {
            cw.setVisibility(View.GONE);
        }

        if (factory != null) {
            factory.dismiss();
        }
    }

    public void show(View anchor, Bundle state) {
        if (mediator != null) {
            // ObserverList.addListener immediately calls onStateChanged with the current results,
            // so each view is synced before it is cleared and shown.
            mediator.addListener(writer);
            mediator.addListener(cw);
        }
        if (writer != null) {
            writer.loadConfig();
            writer.clearStrokes();
        }

        if (factory != null) {
            factory.showAtLocation(anchor, state);
        }
    }


}
