/*
 * Defines callbacks that a list adapter adds on top of ILinearExpandableListAdapter: name
 * patterns, link-friend entry clicks carrying a string map, the active user row id, linked and
 * login state, and the empty and login views with their click handlers.
 */
package com.htc.contacts.widget;

import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;

public interface ISNBaseListAdapter extends ILinearExpandableListAdapter{
	public List<String> getNamePattern();

	public void onLinkFriendEntryClick(HashMap<String,String> item);

	public long getActiveUserRowId();
	
	public boolean isLinked();

	public void onEmptyViewClick(View v);
	
	public View getEmptyView(View convertView, ViewGroup parent);

	public boolean isClientLogin();
	
	public View getLoginView(View convertView, ViewGroup parent);

	public void onLoginViewClick(View v);

	public void launchLinkFriend();
}
