package com.htc.libmosaicview;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.ref.WeakReference;

/**
 * Hands out cached system typefaces, creating each style again only after its cached instance has
 * been collected.
 */
class FontHelper {
	
	public static final String SANS_SERIF = "sans-serif";
	public static final String SANS_SERIF_LIGHT = "sans-serif-light";
	public static final String SANS_SERIF_CONDENSED = "sans-serif-condensed";
	
	/**
	 * Weak references let a cached typeface be reclaimed once nothing else holds it; each getter
	 * checks for that and rebuilds.
	 */
	private static WeakReference<Typeface> s_RobotoRegularFontRef;
	private static WeakReference<Typeface> s_RobotoCondFontRef;
	private static WeakReference<Typeface> s_RobotoCondBoldFontRef;
	private static WeakReference<Typeface> s_RobotoLightFontRef;
	
	public static Typeface getRobotoRegularFontface(Context context){
		Typeface tf = null;
		if (s_RobotoRegularFontRef != null) {
			tf = s_RobotoRegularFontRef.get();
			if (tf != null)
				return tf;
		}
		// Built from a family name and style, so the Context argument is not needed to create it.
		tf = Typeface.create(SANS_SERIF, Typeface.NORMAL);
		s_RobotoRegularFontRef = new WeakReference<Typeface>(tf);
		
		return tf;
	}
	
	public static Typeface getRobotoCondFontface(Context context){
		Typeface tf = null;
		if (s_RobotoCondFontRef != null) {
			tf = s_RobotoCondFontRef.get();
			if (tf != null)
				return tf;
		}
		
		tf = Typeface.create(SANS_SERIF_CONDENSED, Typeface.NORMAL);
		s_RobotoCondFontRef = new WeakReference<Typeface>(tf);
		
		return tf;
	}
	
	public static Typeface getRobotoCondBoldFontface(Context context){
		Typeface tf = null;
		if (s_RobotoCondBoldFontRef != null) {
			tf = s_RobotoCondBoldFontRef.get();
			if (tf != null)
				return tf;
		}
		
		tf = Typeface.create(SANS_SERIF_CONDENSED, Typeface.BOLD);
		s_RobotoCondBoldFontRef = new WeakReference<Typeface>(tf);
		
		return tf;
	}
	
	public static Typeface getRobotoLightFontface(Context context){
		Typeface tf = null;
		if (s_RobotoLightFontRef != null) {
			tf = s_RobotoLightFontRef.get();
			if (tf != null)
				return tf;
		}
		
		tf = Typeface.create(SANS_SERIF_LIGHT, Typeface.NORMAL);
		s_RobotoLightFontRef = new WeakReference<Typeface>(tf);
		
		return tf;
	}
}
