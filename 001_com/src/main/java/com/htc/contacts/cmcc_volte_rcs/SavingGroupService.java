/*
 * Creates a contact group from an intent and records its ids in the call log. The extras carry a
 * group name ("GN"), a time ("DATE") and contact ids as strings ("INFO_LIST"). It inserts a group
 * with those contacts through GroupEntity, looks up every group id with that name, and writes them
 * into VOICEMAIL_URI of the call-log rows whose DATE equals the time.
 */
package com.htc.contacts.cmcc_volte_rcs;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.TextUtils;
import android.util.Log;

import com.htc.contacts.group.GroupEntity;
import com.htc.contacts.util.FeatureUtil;

import java.util.ArrayList;

public class SavingGroupService extends IntentService {

	private static final String TAG = "SavingGroupService";
	private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

	public SavingGroupService() {
		super(TAG);

		if (DEBUG) Log.d(TAG, "SavingGroupService");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (DEBUG) Log.d(TAG, "onDestroy");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (null != intent) {
			Bundle data = intent.getExtras();
			if (null != data) {
				Context context = getApplicationContext();
				if (null != context) {
					ContentResolver cr = context.getContentResolver();
			        String groupName = data.getString("GN");
			        long time = data.getLong("DATE");
			        ArrayList<String> list = data.getStringArrayList("INFO_LIST");
			        ArrayList<Long> contactIdList = new ArrayList<Long>();
			        // Each entry must be a decimal contact id, because Long.parseLong throws on
			        // anything else.
			        for (String id : list) {
			            contactIdList.add(Long.parseLong(id));
			        }
			        boolean result = GroupEntity.insertNewGroup(context, contactIdList, groupName);
			        if (result) {
			            ArrayList<Long> groupIdList = new ArrayList<Long>();
			            // All groups sharing the name are collected, not just the one inserted, so
			            // duplicates by name all end up in the stored list.
			            Cursor cursor = GroupEntity.queryGroupId(cr, groupName);
			            if (null != cursor) {
			                if (cursor.moveToFirst()) {
			                    do {
			                        long id = cursor.getLong(0);
			                        if (id > 0) {
			                            groupIdList.add(id);
			                        }
			                    } while (cursor.moveToNext());
			                }
			                cursor.close();
			            }

			            if (groupIdList.size() > 0) {
			                StringBuilder sb = new StringBuilder();
			                // Ids are joined with ';', e.g. ids 12 and 15 give "12;15".
			                sb.append(TextUtils.join(";", groupIdList));
			                String idList = sb.toString();
			                ContentValues newValues = new ContentValues();
			                newValues.put(CallLog.Calls.VOICEMAIL_URI, idList);
			                // Only call-log rows whose DATE exactly equals the millisecond value
			                // from the extras are updated; if none match, nothing changes.
			                String selection = CallLog.Calls.DATE + " = " + time;
			                cr.update(CallLog.Calls.CONTENT_URI, newValues, selection, null);
			            }
			        }
				}
			}
		}
	}
}
