/*
 * Collects named lists of strings, integers and bundles from several sources, then copies them
 * into an Intent as array-list extras, one extra per key. Call clearAllData between uses so lists
 * from one collection do not carry into the next.
 */
package com.htc.contacts.picker.widget;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

public class CollectDataStructure{
	private HashMap<String, ArrayList<String>> mStringData = new HashMap<String, ArrayList<String>>();
	private HashMap<String, ArrayList<Integer>> mIntegerData = new HashMap<String, ArrayList<Integer>>();
	private HashMap<String, ArrayList<Bundle>> mBundleData = new HashMap<String, ArrayList<Bundle>>();
	
	public void clearAllData(){
		mStringData.clear();
		mIntegerData.clear();
		mBundleData.clear();
	}
	
	/**
	 * On the first add for a key, the caller's list itself is stored. Later adds for that key
	 * append into that same list, so the caller sees the growth.
	 */
	public void addStringData(String key, ArrayList<String> data){
		if(mStringData.containsKey(key)){
			ArrayList<String> tempData = mStringData.get(key);
			tempData.addAll(data);
		}else{
			mStringData.put(key, data);
		}
	}
	
	/**
	 * Each key becomes one extra, and an extra already present under that key is replaced.
	 */
	public void setIntentStringData(Intent intent){
		for(String key : mStringData.keySet()){
			intent.putStringArrayListExtra(key, mStringData.get(key));
		}
	}
	
	public void addBundleData(String key, ArrayList<Bundle> data){
		if(mBundleData.containsKey(key)){
			ArrayList<Bundle> tempData = mBundleData.get(key);
			tempData.addAll(data);
		}else{
			mBundleData.put(key, data);
		}
	}
	
	public void setIntentBundleData(Intent intent){
		for(String key : mBundleData.keySet()){
			intent.putParcelableArrayListExtra(key, mBundleData.get(key));
		}
	}

	public void addIntegerData(String key, ArrayList<Integer> value){
		if(mIntegerData.containsKey(key)){
			ArrayList<Integer> tempValue = mIntegerData.get(key);
			tempValue.addAll(value);
		}else{
			mIntegerData.put(key, value);
		}
	}
	
	public void setIntentIntegerData(Intent intent){
		for(String key : mIntegerData.keySet()){
			intent.putIntegerArrayListExtra(key, mIntegerData.get(key));
		}
	}
	
	
}
