/*
 * Shows a list of discount entries taken from VisualKeyboardManager.getDiscountInfo() and runs an
 * entry's action when it is tapped. onCreate reads a preference flag and uses either the platform
 * action bar or a custom title bar from the layout. It then builds one row per entry, each with
 * the same picture and that entry's title, and binds the rows through a SimpleAdapter. The
 * title-bar text and the action-bar up button both close the activity.
 */
package com.daltedex.smartdialer.visualkeyboard;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.daltedex.smartdialer.utils.PrefUtil;
import com.daltedex.smartdialer.utils.ResUtil;
import com.daltedex.smartdialer_oem_module.sdk.element.ExtraService;

import java.util.ArrayList;
import java.util.HashMap;

public class DiscountInfoActivity extends Activity{
	private ListView discountList;
	private ExtraService[] discountInfo;
	private String[] infos;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean hasActionBar = PrefUtil.getKeyBoolean("ENABLE_ACTIONBAR");
		if (!hasActionBar) {
			// requestWindowFeature has to run before setContentView, because the platform rejects
			// window features once content has been added.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(ResUtil.getLayoutId(this, "specific_daltedex_activity_discountinfo"));
		if (!hasActionBar) {
			View titlebar = findViewById(getResources().getIdentifier(
					"titlebar", "id", getPackageName()));
			// The custom title bar is only made visible in this mode; with the action bar it keeps
			// its layout visibility.
			titlebar.setVisibility(View.VISIBLE);
		}
		
		ActionBar ab = null;
		if (hasActionBar) {
			ab = getActionBar();
			// The up arrow comes back as android.R.id.home, which onOptionsItemSelected turns into
			// finish().
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowHomeEnabled(false);
		}
		
		if (hasActionBar) {
			ab.setTitle(" 优惠活动");
		} else {
			final TextView titleText = (TextView) findViewById(getResources()
					.getIdentifier("titlebar_text", "id", getPackageName()));
			titleText.setText(" 优惠活动");
			titleText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		
		discountInfo = VisualKeyboardManager.getDiscountInfo();
		// infos is a parallel array: infos[i] is the title of discountInfo[i]. An empty discount
		// array gives an empty list.
		infos = new String[discountInfo.length];
		for(int i = 0; i < discountInfo.length; i++)
			infos[i] = discountInfo[i].getTitle();
		
		int infoId = ResUtil.getResouceId(this, "discount_info", "id");
		int imageId = ResUtil.getResouceId(this, "discount_image", "id");
		int textId = ResUtil.getResouceId(this, "discount_text", "id");
		discountList = (ListView)findViewById(infoId);
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String,Object>>();
		for(int i=0;i<discountInfo.length;++i) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Every row gets the same drawable; only the text differs between entries.
			map.put("discount_image", ResUtil.getDrawableId(this, "daltedex_discount_listitem_pic"));
			map.put("discount_text",
					infos[i]);
			data.add(map);
		}
		
		// The key array and the id array pair up by position, so "discount_text" fills textId and
		// "discount_image" fills imageId; SimpleAdapter treats the Integer drawable id as an image
		// resource for the ImageView.
		SimpleAdapter adapter = new SimpleAdapter(this, data, 
				ResUtil.getLayoutId(this, "specific_daltedex_activity_discount_item"),
				new String[]{"discount_text", "discount_image"}, new int[]{textId, imageId});
		discountList.setAdapter(adapter);
		
		discountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				view.setSelected(true);
				// position can index discountInfo directly because the rows were built one per
				// entry in array order.
				discountInfo[position].doAction(14);
			}
		});
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for the home item, since it has been handled by finishing; every other item
		// defers to the superclass result.
		boolean isSetting = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			isSetting = true;
			break;
		default:
			isSetting = super.onOptionsItemSelected(item);
		}
		
		return isSetting;
	}
}
