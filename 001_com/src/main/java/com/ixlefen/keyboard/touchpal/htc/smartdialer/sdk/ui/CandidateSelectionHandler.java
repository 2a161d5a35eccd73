/*
 * Reacts to a tap on a handwriting candidate: it clears the engine's pending input, commits the
 * tapped candidate's text looked up through the bar, and hides the bar. The paging callbacks do
 * nothing.
 */
package com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.ui;

import android.view.View;

import com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.engine.Candidate;
import com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.engine.SmartDialerEngine;

/**
 * 手写候选通知类
 */
class CandidateSelectionHandler implements CandidateListener
{

    final CandidateHWBar bar;

    CandidateSelectionHandler(CandidateHWBar bar)
    {
        this.bar = bar;
    }

    @Override
    public void onNextPage()
    {}

    @Override
    public void onCandidateSelected(int index)
    {
        // Without an initialized engine the tap is ignored and the bar stays visible.
        if (!SmartDialerEngine.isInitialized())
        {
            return;
        }

        // 选中候选字之后，发送给引擎
        SmartDialerEngine.getInstance().discardPending();

        // An index with no candidate still clears pending input and hides the bar, but commits
        // nothing.
        Candidate candidate = bar.getCandidate(index);
        if (candidate != null)
        {
            SmartDialerEngine.getInstance().commitText(candidate.getText());
        }

        bar.setVisibility(View.GONE);
    }

    @Override
    public void onPrevPage()
    {}

}
