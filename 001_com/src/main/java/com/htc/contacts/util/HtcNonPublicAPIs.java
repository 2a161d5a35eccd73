/*
 * Wraps hidden platform members through reflection so the app runs whether or not they exist. Each
 * nested class resolves its targets once in a static initializer and stores null when a lookup
 * fails, and each public method checks for null before using them. Phone numbers are compared with
 * the vendor htc_compare method when it is present, otherwise with the public
 * PhoneNumberUtils.compare. For list views, a page-scroll method is invoked and the private
 * fast-scroller field is read or replaced; when lookup failed, these calls do nothing or return
 * null.
 */
package com.htc.contacts.util;

import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.widget.AbsListView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressWarnings ({"unchecked","rawtypes"})
public class HtcNonPublicAPIs {
    public static class HtcWrapPhoneNumberUtils {
        private final static String TAG = "HtcPhoneNumberUtils";
        private final static String PhoneNumberUtilsClassName = "android.telephony.PhoneNumberUtils";
        private final static String HtcCompareMethodName = "htc_compare";

        private final static Class sPhoneNumberUtilsClass;

        private final static Method sHtcCompareMethod;
        private final static Method sAndroidCompareMethod;

        static {
            // Lookups go into locals first because a static final field must be assigned exactly
            // once, which assignment inside a try block with a catch path would not guarantee.
            Class phoneNumberUtilsClassTemp = null;
            sAndroidCompareMethod = null;
            try{
                phoneNumberUtilsClassTemp = Class.forName(PhoneNumberUtilsClassName);
            }catch (ClassNotFoundException e) {
                Log.v(TAG, "Load class " + PhoneNumberUtilsClassName + ":" + e);
            }
            
            sPhoneNumberUtilsClass = phoneNumberUtilsClassTemp;
            
            Method compareMethodTemp = null;
            if(sPhoneNumberUtilsClass != null) {
                try{
                    // Matches only a declared method taking exactly two Strings; it is invoked
                    // below with a null receiver, which works only for a static method.
                    compareMethodTemp = sPhoneNumberUtilsClass.getDeclaredMethod(HtcCompareMethodName, String.class, String.class);
                }catch (NoSuchMethodException e) {
                    Log.v(TAG, "get Method " + HtcCompareMethodName + ":" + e);
                }
            }
                
            sHtcCompareMethod = compareMethodTemp;
        }
        
        
        public static boolean htc_compare(String oldNumber, String newNumber){
            boolean ret = false;
            // Reflective failures are swallowed and leave false; the public fallback runs only
            // when the method was not found, not when calling it fails.
            if(sHtcCompareMethod != null){
                try{
                    Object result = sHtcCompareMethod.invoke(null, oldNumber, newNumber);
                    // A result that is not a Boolean also leaves ret false.
                    if(result != null && result instanceof Boolean){
                        ret = (Boolean)result;
                    }
                }catch ( IllegalAccessException e ) {
                } catch ( IllegalArgumentException e ) {
                } catch ( InvocationTargetException e ) {
                }
            }else {
                // Fall back to the public comparison when the HTC method is unavailable
                ret = PhoneNumberUtils.compare(oldNumber,newNumber);
            }
            
            return ret;
        }
        
    }
    
    public static class AbsListViewAPIs {
        private final static String TAG = "HtcListViewUtils";
        private final static String ENABLE_PAGE_SCROLL_METHOED_NAME = "enablePageScroll";
        private final static String FASTSCROLLER_FIELD_NAME = "mFastScroll";
        
        private final static Method  mEnablePageScroll;
        private final static Field   mFastScrollerField;
        
        static {
            Method enablePageScrollMethod = null;
            Field fastScrollerField = null;
            try{
                // Looks up a no-argument method; it is not made accessible, so invoke succeeds
                // only if normal Java access rules already allow the call.
                enablePageScrollMethod = AbsListView.class.getDeclaredMethod(ENABLE_PAGE_SCROLL_METHOED_NAME);
            }catch (NoSuchMethodException e ) {
                Log.v(TAG, "NoSuchMethodException:" + ENABLE_PAGE_SCROLL_METHOED_NAME);
            }
            
            try{
                fastScrollerField = AbsListView.class.getDeclaredField(FASTSCROLLER_FIELD_NAME);
                if(fastScrollerField != null){
                    // Needed so the private field can be read and written by the getter and setter
                    // below.
                    fastScrollerField.setAccessible(true);
                }
            }catch( NoSuchFieldException e ){
                Log.v(TAG, "NoSuchFieldException:" + FASTSCROLLER_FIELD_NAME );
            }
            
            mEnablePageScroll = enablePageScrollMethod;
            mFastScrollerField = fastScrollerField;
        }
        
        
        public static void enableListViewPageSroll(AbsListView listview) {
            // A null list view or a missing method makes this a no-op; invocation errors are
            // logged and otherwise ignored.
            if(listview!=null && mEnablePageScroll!=null){
                try {
                    mEnablePageScroll.invoke(listview);
                } catch (IllegalAccessException e ) {
                    Log.v(TAG, "IllegalAccessException:" + ENABLE_PAGE_SCROLL_METHOED_NAME + ";" + e);
                } catch (IllegalArgumentException e ) {
                    Log.v(TAG, "IllegalArgumentException:" + ENABLE_PAGE_SCROLL_METHOED_NAME + ";" +  e);
                } catch (InvocationTargetException e ) {
                    Log.v(TAG, "InvocationTargetException:" + ENABLE_PAGE_SCROLL_METHOED_NAME + ";" + e);
                }
            }
        }
        
        public static Object getHtcListViewFastScroller(AbsListView listView){
            if(mFastScrollerField != null){
                try {
                    // Returns the field's current value as a plain Object, since its type is not
                    // referenced here; null comes back when the field is missing or access fails.
                    return mFastScrollerField.get(listView);
                } catch (IllegalAccessException e ) {
                    Log.v(TAG, "IllegalAccessException:" + FASTSCROLLER_FIELD_NAME + ";" + e);
                } catch (IllegalArgumentException e ) {
                    Log.v(TAG, "IllegalArgumentException:" + FASTSCROLLER_FIELD_NAME + ";" +  e);
                } 
                
            }
            return null;
        }
        
        public static void setHtcListViewFastScroller(AbsListView listView , Object object){
            if(mFastScrollerField != null){
                try {
                    // Replaces the list view's fast scroller with the given object; a value of the
                    // wrong type raises IllegalArgumentException, which is only logged.
                    mFastScrollerField.set(listView,object);
                } catch (IllegalAccessException e ) {
                    Log.v(TAG, "IllegalAccessException:" + FASTSCROLLER_FIELD_NAME + ";" +  e);
                } catch (IllegalArgumentException e ) {
                    Log.v(TAG, "IllegalArgumentException:" + FASTSCROLLER_FIELD_NAME + ";" + e);
                }
            }
        }
    }
}
