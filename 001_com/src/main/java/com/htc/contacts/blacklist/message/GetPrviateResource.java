/*
 * Reads the ids of framework-private smiley drawables and two strings once from an array resource
 * named "zzzhtc_message_res_array" in the "android" package, and stores them in public static
 * fields. getAllOfFrameworkPrivateResource must be called before the fields are read; until then
 * they are 0.
 */
package com.htc.contacts.blacklist.message;

import android.content.res.Resources;
import android.content.res.TypedArray;

public class GetPrviateResource {
	private final static String TAG="GetPrviateResource";
	/**
	 * Set only after a successful load, so later calls skip the lookup and return 0.
	 */
	public static boolean res_init = false;
	public static int drawable_emo_im_happy;
	public static int drawable_emo_im_winking;
	public static int drawable_emo_im_sad;
	public static int drawable_emo_im_crying;
	public static int drawable_emo_im_yelling;
	public static int drawable_emo_im_tongue_sticking_out;
	public static int drawable_emo_im_money_mouth;
	public static int drawable_emo_im_kissing;
	public static int drawable_emo_im_surprised;
	public static int drawable_emo_im_cool;
	public static int drawable_emo_im_foot_in_mouth;
	public static int drawable_emo_im_embarrassed;
	public static int drawable_emo_im_angel;
	public static int drawable_emo_im_undecided;
	public static int drawable_emo_im_lips_are_sealed;
	public static int drawable_emo_im_laughing;
	public static int drawable_emo_im_wtf;
	
	public static int string_fast_scroll_alphabet;
	public static int string_low_memory;
	
public static synchronized int getAllOfFrameworkPrivateResource(Resources resources){
		
		// Synchronized together with res_init, so concurrent callers load the array only once.
		if(res_init == false){
			final int ArrayID = resources.getIdentifier("zzzhtc_message_res_array","array","android");
			// Returns -1 when the framework has no such array; res_init stays false, so the next
			// call tries again.
			if(ArrayID==0) 
				return -1;
			LogTag.v(TAG,"GetPrviateResource","getAllOfFrameworkPrivateResource begin");
			// Each field is read from a fixed index in the array; a missing entry gives the
			// default 0.
			TypedArray array  = resources.obtainTypedArray(ArrayID);
	
			string_low_memory						=array.getResourceId( 0,0);
			string_fast_scroll_alphabet				=array.getResourceId( 1,0);
			drawable_emo_im_happy					=array.getResourceId(12,0);
			drawable_emo_im_winking					=array.getResourceId(13,0);
			drawable_emo_im_sad		 				=array.getResourceId(14,0);
			drawable_emo_im_crying		 			=array.getResourceId(15,0);
			drawable_emo_im_yelling 				=array.getResourceId(16,0);
			drawable_emo_im_tongue_sticking_out 	=array.getResourceId(17,0);
			drawable_emo_im_money_mouth	 			=array.getResourceId(18,0);
			drawable_emo_im_kissing	  	 			=array.getResourceId(19,0);
			drawable_emo_im_surprised	 			=array.getResourceId(20,0);
			drawable_emo_im_cool  					=array.getResourceId(21,0);
			drawable_emo_im_foot_in_mouth 	 		=array.getResourceId(22,0);
			drawable_emo_im_embarrassed 			=array.getResourceId(23,0);
			drawable_emo_im_angel 			 		=array.getResourceId(24,0);
			drawable_emo_im_undecided 				=array.getResourceId(25,0);
			drawable_emo_im_lips_are_sealed 		=array.getResourceId(26,0);
			drawable_emo_im_laughing 	   			=array.getResourceId(27,0);
			drawable_emo_im_wtf 					=array.getResourceId(28,0);

			// The TypedArray is recycled right after the ids are copied, and it is not used after
			// this point.
			array.recycle();
			res_init = true;
			LogTag.v(TAG,"GetPrviateResource","getAllOfFrameworkPrivateResource success");
		}
		return 0;
	}
}
