/*
 * Runs a two-step tutorial screen for smart search. Step 0 shows a single tips text with Skip and
 * Next; step 1 swaps in a layout of example hints, hides Skip and turns Next into Finish. onCreate
 * builds the views once through initViews, which also fills the hint texts, and then updateDisplay
 * applies the current step. Each Next tap advances currentStep and calls updateDisplay again,
 * until a tap on the last step finishes the activity. Highlighted words in the hints take
 * BaseSmartSearchList's span color, or a fixed color when the customization flag is on.
 */
package com.htc.htcdialer;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.htc.htcdialer.customization.DialerWrapCustomizationManager;
import com.htc.htcdialer.customization.DialerWrapCustomizationReader;
import com.htc.htcdialer.util.ResourceUtils;
import com.htc.htcdialer.widget.ThemeActivity;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarText;

public class AddressSmartSearchActivity  extends ThemeActivity {

    private Button mSkipButton = null;
    private Button mNextButton = null;
    private TextView mTipsView = null;
    private LinearLayout mTipsLayout = null;
    
    private ProgressBar mProgressBar = null;
    private ActionBarText mActionBarText = null;
    private ActionBarExt mActionBar = null;
    
    /**
     * Tutorial step, 0 or 1; only the Next listener changes it, and updateDisplay ignores any
     * other value.
     */
    private int currentStep = 0;
    /**
     * Read once when the class loads from the dialer customization reader, defaulting to false;
     * when true, both HTML hints use a fixed font color instead of the span color.
     */
    public final static boolean CUSTOMIZED_HINT_FONT_COLOR = 
            DialerWrapCustomizationReader.readBoolean(DialerWrapCustomizationManager.getDialerReader(), "customizedHintFontColor", false);
    /**
     * Created lazily in setSmartSearchHintTextColor and shared by all six hint button texts.
     */
    private ForegroundColorSpan fgColor;
    
    @Override 
    protected void onCreate(Bundle savedInstanceState) {
        
        // Reset before anything else, so a recreated activity always starts again at the first
        // step.
        currentStep = 0;
        super.onCreate(savedInstanceState);
        getTheme().applyStyle(R.style.HTCSkin, true);
        // The action bar feature has to be requested before setContentView, because Android
        // rejects feature requests once content is set.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.specific_address_smart_search);
        initViews();
        // Must follow initViews, because updateDisplay returns early while any of its views is
        // still null.
        updateDisplay();
    }
    
    private void initViews() {
        mTipsView = (TextView) findViewById(R.id.tips_text);
        mTipsLayout = (LinearLayout) findViewById(R.id.tips_layout);
        initTipLayoutText();
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        // Half-filled for step 0; updateDisplay fills it to 100 on step 1.
        mProgressBar.setProgress(50);
        mSkipButton = (Button) findViewById(R.id.ok_button);
        if (mSkipButton != null) {
            mSkipButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    finish();
                }
            });
        }
        mNextButton = (Button) findViewById(R.id.cancel_button);
        if (mNextButton != null) {
            mNextButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // From step 0 this moves to step 1; from step 1 the same button acts as Finish
                    // and closes the activity.
                    if (currentStep < 1) {
                        currentStep++;
                        updateDisplay();
                    } else {
                        finish();
                    }
                }
            });
        }
        
        mActionBar = new ActionBarExt(this, getActionBar());
        // The action bar background depends on orientation, so it is chosen from the current
        // configuration here and chosen again in onConfigurationChanged.
        if (null != getResources() && null != getResources().getConfiguration()) {
            ResourceUtils.switchActionBarBackground(this, mActionBar, getResources().getConfiguration().orientation);
        }
        mActionBarText = new ActionBarText(this);
        mActionBarText.setPrimaryText(R.string.address_search_activity_title);
        mActionBarText.setVisibility(View.VISIBLE);
        mActionBar.getCustomContainer().addCenterView(mActionBarText);
    }
    
    private void initTipLayoutText() {
        int fontColor = BaseSmartSearchList.getBackgroundSpanColor(getBaseContext());
        // Keeps hex digits 2 to 8, dropping the alpha byte: 0xFF3388CC gives "ff3388cc" and then
        // "3388cc". This needs an eight-digit string, so the alpha must be at least 0x10, or
        // substring throws.
        String hexFontColor = Integer.toHexString(fontColor).substring(2, 8);
        // Builds text of the form hint2_1 "number example" hint2_2, with the example wrapped in a
        // font tag that Html.fromHtml turns into a colored span.
        StringBuilder hint2 = new StringBuilder();
        hint2.append(getString(R.string.smart_search_hint2_1));
        hint2.append(" \"");
        if (CUSTOMIZED_HINT_FONT_COLOR) {
            hint2.append("<font color = \"#FF6600\">");
        } else {
            hint2.append("<font color = \"#" + hexFontColor + "\">");
        }
        hint2.append(getString(R.string.smart_search_hint_number));
        hint2.append("</font>");
        hint2.append("\" ");
        hint2.append(getString(R.string.smart_search_hint2_2));
        Spanned spannedString = Html.fromHtml(hint2.toString());
        TextView textView = (TextView) findViewById(R.id.hint2);
        textView.setText(spannedString);
      
        // Same pattern as hint2, with the name example highlighted instead of the number example.
        StringBuilder hint3 = new StringBuilder();
        hint3.append(getString(R.string.smart_search_hint3_1));
        hint3.append(" \"");
        if (CUSTOMIZED_HINT_FONT_COLOR) {
            hint3.append("<font color = \"#FF6600\">");
        } else {
            hint3.append("<font color = \"#" + hexFontColor + "\">");
        }
        hint3.append(getString(R.string.smart_search_hint_name));
        hint3.append("</font>");
        hint3.append("\" ");
        hint3.append(getString(R.string.smart_search_hint3_2));

    
        spannedString = Html.fromHtml(hint3.toString());
        TextView textView1 = (TextView) findViewById(R.id.hint3);
        textView1.setText(spannedString);
        setSmartSearchHintTextColor();
    }
    
    /**
     * Colors one character in each of six example button labels: the first character for the three
     * number buttons, and for the three name buttons the position read from integer resources.
     */
    private void setSmartSearchHintTextColor(){
        Resources res = this.getResources();
        if (res != null) {
            if(fgColor == null) {
                fgColor = new ForegroundColorSpan(BaseSmartSearchList.getBackgroundSpanColor(getBaseContext()));
            }

            setHintButtonText(
                    (TextView)findViewById(R.id.text_number_btn_0),
                    getString(R.string.hint_btn_text_number_0_0),
                    0,fgColor);
           
            setHintButtonText(
                    (TextView)findViewById(R.id.text_number_btn_1),
                    getString(R.string.hint_btn_text_number_0_1),
                    0,fgColor);
           
            setHintButtonText(
                    (TextView)findViewById(R.id.text_number_btn_2),
                    getString(R.string.hint_btn_text_number_0_2),
                    0,fgColor);
            
            setHintButtonText(
                    (TextView)findViewById(R.id.text_name_btn_0),
                    getString(R.string.hint_btn_text_name_1_0),
                    res.getInteger(R.integer.hint_btn_text_name_index_0),fgColor);
           
            setHintButtonText(
                    (TextView)findViewById(R.id.text_name_btn_1),
                    getString(R.string.hint_btn_text_name_1_1),
                    res.getInteger(R.integer.hint_btn_text_name_index_1),fgColor);
           
            setHintButtonText(
                    (TextView)findViewById(R.id.text_name_btn_2),
                    getString(R.string.hint_btn_text_name_1_2),
                    res.getInteger(R.integer.hint_btn_text_name_index_2),fgColor);
           
        }
         
    }
    
    /**
     * Wraps the string in a SpannableString and colors the single character at index, so index
     * must be below the string length or setSpan throws. A null view or string is skipped
     * silently.
     */
    private void setHintButtonText(TextView textView, String string, int index,ForegroundColorSpan fgColor){
        if (textView != null && string != null) {
            SpannableString ss = new SpannableString(string);
            ss.setSpan(fgColor, index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(ss);
        }
    }
    
    /**
     * Shows step 0 or step 1; any other step value leaves the views as they are.
     */
    private void updateDisplay() {
        if (mSkipButton == null || mSkipButton == null || mNextButton == null || mTipsView == null 
            || mTipsLayout == null || mProgressBar == null)
            return;
        if (currentStep == 0) {
            mSkipButton.setText(R.string.tip_button_text_skip);
            mSkipButton.setVisibility(View.VISIBLE);
            mNextButton.setText(R.string.tip_button_text_next);
            mTipsView.setVisibility(View.VISIBLE);
            mTipsLayout.setVisibility(View.GONE);
            
        } else if (currentStep == 1) {
            // Hidden on the last step, since Next then finishes the activity.
            mSkipButton.setVisibility(View.GONE);
            mNextButton.setText(R.string.tip_button_text_finish);
            mTipsView.setVisibility(View.GONE);
            mTipsLayout.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(100);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        if (null != newConfig) {
            ResourceUtils.switchActionBarBackground(this, mActionBar, newConfig.orientation);
        }
    }
}
