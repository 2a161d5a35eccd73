/*
 * Shows a help page of dialing steps under a titled action bar. onCreate builds the action bar and
 * sets the layout. onResume looks up five separators and five text views and fills them from
 * string resources. The four step-2 separators share one label and differ only in their body text.
 * The action bar background follows orientation, both when the activity is created and when its
 * configuration changes.
 */
package com.htc.htcdialer;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.TextView;

import com.htc.htcdialer.util.ResourceUtils;
import com.htc.htcdialer.widget.ThemeActivity;
import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarText;
import com.htc.lib1.cc.widget.HtcListItemSeparator;

public class HomeDialingHelpActivity extends ThemeActivity{

	
	/**
	 * Body texts: step1 for step one and step2_1 to step2_4 for four variants of step two, each
	 * paired with the separator of the same suffix.
	 */
	private TextView step1, step2_1, step2_2, step2_3, step2_4;
	private HtcListItemSeparator separatorStep1, separatorStep2_1, separatorStep2_2, separatorStep2_3, separatorStep2_4;
	ActionBarText actionBarText;
	private ActionBarExt mActionBar = null;
	private ActionBarContainer actionBarContainer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The wrapper's custom container receives the centered title text.
		mActionBar = new ActionBarExt(this, getActionBar());
		if (this.getResources() != null && this.getResources().getConfiguration() != null) {
			ResourceUtils.switchActionBarBackground(this, mActionBar, this.getResources().getConfiguration().orientation);
		}

		actionBarContainer = mActionBar.getCustomContainer();

		actionBarText = new ActionBarText(this);
		actionBarText.setPrimaryText(R.string.esurfing_dialing_help);
		actionBarContainer.addCenterView(actionBarText);

		// findView in onResume reads views from this layout, so the layout must be set before the
		// first resume.
		this.setContentView(R.layout.specific_home_dialing_help_layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The views are looked up again on every resume, and each lookup replaces the earlier
		// references.
		findView();
		separatorStep1.setText(0, R.string.esurfing_dialing_step1);
		step1.setText(R.string.esurfing_dialing_step1_info);
		
		// The same step-2 header is reused for all four variants; only the info text below each
		// one changes.
		separatorStep2_1.setText(0, R.string.esurfing_dialing_step2);
		step2_1.setText(R.string.esurfing_dialing_step2_info_86);
		
		separatorStep2_2.setText(0, R.string.esurfing_dialing_step2);
		step2_2.setText(R.string.esurfing_dialing_step2_info_133);
		
		separatorStep2_3.setText(0, R.string.esurfing_dialing_step2);
		step2_3.setText(R.string.esurfing_dialing_step2_info_country);
		
		separatorStep2_4.setText(0, R.string.esurfing_dialing_step2);
		step2_4.setText(R.string.esurfing_dialing_step2_info_local);
	}
	
	/**
	 * Each separator pairs with the text view whose id adds "_info", such as step2_3 and
	 * step2_3_info; an id missing from the layout leaves a null field, and the setText in onResume
	 * then throws a NullPointerException.
	 */
	private void findView(){
		separatorStep1 = (HtcListItemSeparator) findViewById(R.id.step1);
		step1 = (TextView) findViewById(R.id.step1_info);
		
		separatorStep2_1 = (HtcListItemSeparator) findViewById(R.id.step2_1);
		step2_1 = (TextView) findViewById(R.id.step2_1_info);
		
		separatorStep2_2 = (HtcListItemSeparator) findViewById(R.id.step2_2);
		step2_2 = (TextView) findViewById(R.id.step2_2_info);
		
		separatorStep2_3 = (HtcListItemSeparator) findViewById(R.id.step2_3);
		step2_3 = (TextView) findViewById(R.id.step2_3_info);
		
		separatorStep2_4 = (HtcListItemSeparator) findViewById(R.id.step2_4);
		step2_4 = (TextView) findViewById(R.id.step2_4_info);
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(newConfig != null) {
			// Reapplies the background for the new orientation, using the mActionBar created in
			// onCreate.
			ResourceUtils.switchActionBarBackground(this, mActionBar, newConfig.orientation);
		}
	}
	

}
