/*
 * Wraps non-public Android framework classes, methods and fields behind static helpers, grouped
 * into nested classes by the framework type they reach. Most reflective groups resolve their
 * Class, Method or Field handles once in a static initializer and leave a handle null when its
 * lookup fails. Most public helpers check those handles before invoking, and turn reflection
 * failures into a log entry plus a fallback: false, -1, null, an empty list or the caller's
 * default. Other nested classes only hold mirrored constant names and values, and
 * PhoneNumberUtilsUtils adds pure string helpers for dial strings. Some helpers chain:
 * UserManagerUtils.isManagedUser feeds getUserHandle into getUserInfo and UserInfoUtils,
 * ActivityThreadUtils walks from the current activity thread to its application thread, and
 * CountryDetectorUtils produces the object CountryUtils reads.
 */
package com.htc.contacts.util;

import android.app.AppOpsManager;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.UserHandle;
import android.os.UserManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;

import com.htc.contactssub.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

/**
 * @exclude
 * @hide
 * This class contains regular java or android api to hide undocumented android api.
 */

public class AndroidUndocumentedAPIs {

	/**
	 * Tag used only by the outer LOGE and LOGW helpers; the nested classes that call Log directly
	 * use their own TAG constants.
	 */
	private static final String TAG = "AndroidUndocumentedAPIs";
	
	/**
	 * Writes only when FeatureUtil.DEBUG_FLAG is set, so reflection failures reported through LOGE
	 * leave no log output when that flag is off.
	 */
	private static void LOGE(String msg, Throwable tr) {
		if (FeatureUtil.DEBUG_FLAG) Log.e(TAG, msg, tr);
	}
    /**
     * Gated by the same FeatureUtil.DEBUG_FLAG check as LOGE and written at the same Log.e level,
     * so output from LOGW and LOGE differs only in the message passed in.
     */
    private static void LOGW(String msg, Throwable tr) {
        if (FeatureUtil.DEBUG_FLAG) Log.e(TAG, msg, tr);
    }
	
	//---------------------------------
	//android.content.Context
	//---------------------------------
	
	public static class ContextUtils {
		/**
		 * ContextUtils resolves Context.startServiceAsUser(Intent, UserHandle) once at class load
		 * and shares the handle across all callers. If the lookup fails the handle stays null, and
		 * startServiceAsUser then does nothing.
		 */
		private static final String TAG = "ContextUtils";
		private static final String STARTSERVICEASUSER_METHOD_NAME = "startServiceAsUser";	
		private static Method mStartServiceAsUser_METHOD = null;
		
		static {
			try {
				// getMethod finds only public methods, though it also searches superclasses; the
				// parameter types must match exactly for the lookup to succeed.
				mStartServiceAsUser_METHOD = Context.class.getMethod(
						STARTSERVICEASUSER_METHOD_NAME, Intent.class, UserHandle.class);
			} catch (NoSuchMethodException e) {
				Log.v(TAG, "NoSuchMethodException", e);
			} catch (Exception e) {
				Log.v(TAG, "initial Method:" + STARTSERVICEASUSER_METHOD_NAME, e);
			}
		}
		/**
		 * Does nothing unless the intent, user, context and resolved method are all non-null. Any
		 * reflective failure, including an exception thrown inside the started call and wrapped in
		 * InvocationTargetException, is logged at verbose level and swallowed, so callers cannot
		 * tell whether the start was requested.
		 */
		public static void startServiceAsUser(Context context, Intent _intent, UserHandle _user) {	
			try {
				if (	(_intent != null)
						&& (_user != null)
						&& (context != null)
						&& (mStartServiceAsUser_METHOD != null)
				) {
					// The return value of the reflected call is discarded.
					mStartServiceAsUser_METHOD.invoke(context, _intent, _user);
				}
			} catch (IllegalAccessException e) {
				Log.v(TAG, "invoke " + STARTSERVICEASUSER_METHOD_NAME, e);
			} catch (IllegalArgumentException e) {
				Log.v(TAG, "invoke " + STARTSERVICEASUSER_METHOD_NAME, e);
			} catch (InvocationTargetException e) {
				Log.v(TAG, "invoke " + STARTSERVICEASUSER_METHOD_NAME, e);
			} catch (Exception e) {
				Log.v(TAG, "invoke " + STARTSERVICEASUSER_METHOD_NAME, e);
			}		
		}
	}	
	
	//---------------------------------
	//android.widget.AbsListView
	//---------------------------------	
	/**
	 * <p>
	 * Sets the "mMaximumVelocity" field of AbsListView, which has no public setter.
	 * </p>
	 */	
	
	public static class AbsListViewUtils {
		private static final String TAG = "AbsListViewUtils";
		private static final String ON_MAXIMUM_VELOCITY_FIELD_NAME = "mMaximumVelocity";
		
		/**
		 * Handle to AbsListView's non-public velocity field, resolved once; while it is null,
		 * setMaximumVelocity returns at once.
		 */
		private static Field mFieldmMaximumVelocity = null;

		static { 
			try {
				// getDeclaredField searches AbsListView itself, so the field must be declared
				// there rather than inherited from a superclass.
				mFieldmMaximumVelocity = AbsListView.class.getDeclaredField(ON_MAXIMUM_VELOCITY_FIELD_NAME);
			} catch (NoSuchFieldException e) {
				Log.v(TAG, "NoSuchFieldException:" + ON_MAXIMUM_VELOCITY_FIELD_NAME, e);
			} catch (Exception e) {
				Log.v(TAG, ON_MAXIMUM_VELOCITY_FIELD_NAME, e); 
			}
		} 

		/**
		 * A null list view, a negative velocity or an unresolved field makes the call return
		 * without logging; zero passes the check and is written as is.
		 */
		public static void setMaximumVelocity(AbsListView _listview, int maximum_velocity) {	
			if(_listview == null	|| maximum_velocity < 0 || mFieldmMaximumVelocity == null) {
				return;
			}
			try {
				Field field = mFieldmMaximumVelocity;
				// The field was found with getDeclaredField and is not public, so access is
				// enabled here on every call before setInt, rather than once in the static block.
				field.setAccessible(true);
				field.setInt(_listview, maximum_velocity);	
				
			} catch (IllegalAccessException e) {
				Log.v(TAG, "IllegalAccessException", e); 
			} catch (Exception e) {
				Log.v(TAG, "set int", e); 
			}
		}		
	}
	
	//---------------------------------
	//android.content.pm.PackageManager
	//---------------------------------  
	public static class PackageManagerUtils {
		/**
		 * PackageManagerUtils resolves two groups of calls once. The permission-listener add and
		 * remove methods are found on the package manager implementation class, and the
		 * cross-profile intent filter methods are found on PackageManager itself. Each helper logs
		 * failures at verbose level and returns nothing.
		 */
		private static final String TAG = "PackageManagerUtils";
		private static final String ADD_PERMISSION_CHANGED_LISTENER_METHOD_NAME = "addOnPermissionsChangeListener";
		private static final String REMOVE_PERMISSION_CHANGED_LISTENER_METHOD_NAME = "removeOnPermissionsChangeListener";
		private static final String PERMISSION_CHANGED_LISTENER_CLASS_NAME = "android.content.pm.PackageManager$OnPermissionsChangedListener";
		private static final String APPLICATION_PACKAGE_MANAGER_CLASS_NAME = "android.app.ApplicationPackageManager";
		private static final String API_ADD_CROSS_PROFILE_INTENT_FILTER = "addCrossProfileIntentFilter";
		private static final String API_CLEAR_CROSS_PROFILE_INTENT_FILTER = "clearCrossProfileIntentFilters";

		/**
		 * Public, so code outside this class can use the loaded listener interface. It is null
		 * when the interface cannot be loaded, and then neither listener method is looked up.
		 */
		public static Class mPermissionChangeListenerClass = null;
		/**
		 * The concrete package manager class; both listener methods are resolved on it rather than
		 * on the abstract PackageManager.
		 */
		private static Class mApplicationPackageManagerClass = null;
		private static Method mAddOnPermissionsChangeListenerMethod = null;
		private static Method mRemoveOnPermissionsChangeListenerMethod = null;
		private static Method mAddCrossProfileIntentFilter = null;
		private static Method mClearCrossProfileIntentFilters = null;

		static {
			try {
				// The '$' binary name is required for Class.forName to load a nested type.
				mPermissionChangeListenerClass = Class.forName(PERMISSION_CHANGED_LISTENER_CLASS_NAME);
			} catch (ClassNotFoundException e) {
				Log.v(TAG, "load class:" + PERMISSION_CHANGED_LISTENER_CLASS_NAME
						+ " from name:", e); 
			}
			try {
				mApplicationPackageManagerClass = Class.forName(APPLICATION_PACKAGE_MANAGER_CLASS_NAME);
			} catch (ClassNotFoundException e) {
				Log.v(TAG, "load class:" + APPLICATION_PACKAGE_MANAGER_CLASS_NAME
						+ " from name:", e); 
			}
			try {
				// Both classes are needed here: the interface is the parameter type, and the
				// implementation class is where the methods are searched.
				if(mPermissionChangeListenerClass != null &&
						mApplicationPackageManagerClass != null) {
					// Both lookups share one try block. If the add lookup throws, the remove
					// lookup is never attempted and both handles stay null. If only the remove
					// lookup fails, the add handle is kept.
					mAddOnPermissionsChangeListenerMethod = mApplicationPackageManagerClass.getMethod(ADD_PERMISSION_CHANGED_LISTENER_METHOD_NAME
							, mPermissionChangeListenerClass);
					mRemoveOnPermissionsChangeListenerMethod = mApplicationPackageManagerClass.getMethod(REMOVE_PERMISSION_CHANGED_LISTENER_METHOD_NAME
							, mPermissionChangeListenerClass);
				}
			} catch (NoSuchMethodException e) {
				Log.v(TAG, "NoSuchMethodException", e); 
			} catch (Exception e) {
				Log.v(TAG, "initial Method:" + ADD_PERMISSION_CHANGED_LISTENER_METHOD_NAME, e); 
			}
			try {
					// The resolved signature is (IntentFilter, int, int, int), matching the
					// filter, source user, target user and flags that addCrossProfileIntentFilter
					// passes. Only NoSuchMethodException is caught for this lookup.
					mAddCrossProfileIntentFilter =
						PackageManager.class.getMethod(API_ADD_CROSS_PROFILE_INTENT_FILTER,
							IntentFilter.class, int.class, int.class, int.class);
			} catch (NoSuchMethodException e) {
				Log.v(TAG, "get PackageManager." + API_ADD_CROSS_PROFILE_INTENT_FILTER + " method:" + e);
			}
			try {
				mClearCrossProfileIntentFilters =
						PackageManager.class.getMethod(API_CLEAR_CROSS_PROFILE_INTENT_FILTER,
								int.class);
			} catch (NoSuchMethodException e) {
				Log.v(TAG, "get PackageManager.clearCrossProfileIntentFilter method:" + e);
			}
		}

		/**
		 * Registers the given object with the context's package manager and returns quietly when
		 * either argument is null. The object must implement the interface held in
		 * mPermissionChangeListenerClass; otherwise invoke throws IllegalArgumentException, which
		 * is logged and swallowed.
		 */
		public static void addOnPermissionsChangeListener( Context context, Object permission_changed_listener) {	
			if(permission_changed_listener == null 
					|| context == null) {
				return;
			}
			// invoke needs a receiver that is an instance of the class the method was resolved on.
			// A package manager of any other type also ends in a logged IllegalArgumentException.
			PackageManager packagemanager = context.getPackageManager();
			if(packagemanager != null) {
				try {
					if (mAddOnPermissionsChangeListenerMethod != null) {
						// Skipped silently when the method could not be resolved at class load.
						mAddOnPermissionsChangeListenerMethod.invoke(packagemanager, permission_changed_listener);
					}
				} catch (IllegalAccessException e) {
					Log.v(TAG, "invoke " + ADD_PERMISSION_CHANGED_LISTENER_METHOD_NAME + ":" + e); 
				} catch (IllegalArgumentException e) {
					Log.v(TAG, "invoke " + ADD_PERMISSION_CHANGED_LISTENER_METHOD_NAME + ":" + e); 
				} catch (InvocationTargetException e) {
					Log.v(TAG, "invoke " + ADD_PERMISSION_CHANGED_LISTENER_METHOD_NAME + ":" + e); 
				} catch (Exception e) {
					Log.v(TAG, "invoke " + ADD_PERMISSION_CHANGED_LISTENER_METHOD_NAME + ":" + e); 
				}
			}
		}

		/**
		 * Counterpart to addOnPermissionsChangeListener, called with the same object instance that
		 * was added. Null arguments make it return before any logging.
		 */
		public static void removeOnPermissionsChangeListener( Context context, Object permission_changed_listener) {	
			if(permission_changed_listener == null 
					|| context == null) {
				return;
			}
			PackageManager packagemanager = context.getPackageManager();
			try {
				// Logged before the package manager and handle checks, so this line appears even
				// when nothing is removed.
				Log.v(TAG, "Remove onPermissionChangeListener");
				if(packagemanager != null && mRemoveOnPermissionsChangeListenerMethod != null) {
					mRemoveOnPermissionsChangeListenerMethod.invoke(packagemanager, permission_changed_listener);
				}
			} catch (IllegalAccessException e) {
				Log.v(TAG, "invoke " + REMOVE_PERMISSION_CHANGED_LISTENER_METHOD_NAME + ":" + e); 
			} catch (IllegalArgumentException e) {
				Log.v(TAG, "invoke " + REMOVE_PERMISSION_CHANGED_LISTENER_METHOD_NAME + ":" + e); 
			} catch (InvocationTargetException e) {
				Log.v(TAG, "invoke " + REMOVE_PERMISSION_CHANGED_LISTENER_METHOD_NAME + ":" + e); 
			} catch (Exception e) {
				Log.v(TAG, "invoke " + REMOVE_PERMISSION_CHANGED_LISTENER_METHOD_NAME + ":" + e); 
			}
		}
		/**
		 * The three ints are autoboxed to fit the (IntentFilter, int, int, int) signature resolved
		 * at class load. Only the three reflective exception types are caught, and each is logged
		 * at verbose level.
		 */
		public static void addCrossProfileIntentFilter(PackageManager packageManager, IntentFilter filter, int sourceUserId, int targetUserId, int flags) {
			try {
				mAddCrossProfileIntentFilter.invoke(packageManager, filter, sourceUserId, targetUserId, flags);
			} catch (IllegalAccessException e) {
				Log.v(TAG, "invoke " + API_ADD_CROSS_PROFILE_INTENT_FILTER + " method:", e);
			} catch (IllegalArgumentException e) {
				Log.v(TAG, "invoke " + API_ADD_CROSS_PROFILE_INTENT_FILTER + " method:", e);
			} catch (InvocationTargetException e) {
				Log.v(TAG, "invoke " + API_ADD_CROSS_PROFILE_INTENT_FILTER + " method:", e);
			}
		}
		/**
		 * Clears the cross-profile filters registered for sourceUserId through the handle resolved
		 * at class load. As in addCrossProfileIntentFilter, only the three reflective exception
		 * types are caught.
		 */
		public static void clearCrossProfileIntentFilter(PackageManager packageManager, int sourceUserId) {
			try {
				mClearCrossProfileIntentFilters.invoke(packageManager, sourceUserId);
			} catch (IllegalAccessException e) {
				Log.v(TAG, "invoke clearCrossProfileIntentFilter method:", e);
			} catch (IllegalArgumentException e) {
				Log.v(TAG, "invoke clearCrossProfileIntentFilter method:", e);
			} catch (InvocationTargetException e) {
				Log.v(TAG, "invoke clearCrossProfileIntentFilter method:", e);
			}
		}
	}
	
	//---------------------------------
	//android.os.UserHandle
	//---------------------------------	
	public static class UserHandleUtils{
		/**
		 * Special user ids mirrored from the framework. isOwnerUser below compares against 0
		 * directly rather than through USER_OWNER.
		 */
		public static final int USER_NULL = -10000;
		public static final int USER_OWNER = 0;
	}
	
	/**
	 * UserInfoUtils resolves the framework UserInfo class, two of its no-argument methods and its
	 * id field once. UserInfo objects are passed around as plain Object because the class is only
	 * reachable here through reflection.
	 */
	public static class UserInfoUtils{
		public static final String UserInfoClassName = "android.content.pm.UserInfo";
		private static final String IsManagedProfileMethodName = "isManagedProfile";
		private static final String getUserHandleMethodName = "getUserHandle";
		private static final String ID = "id";
		
		/**
		 * Each handle stays null when its own lookup fails. The method and field lookups are
		 * attempted only after the class has loaded, and each lookup has its own try, so one
		 * failure does not block the others.
		 */
		private static Class sUserInfoClass;
		private static Method sIsManagedProfileMethod;
		private static Method sGetUserHandleMethod;
		private static Field sId;
		
		static {
			try {
				sUserInfoClass = Class.forName(UserInfoClassName);
			} catch (ClassNotFoundException e) {
				LOGW("UserInfoUtils", e);
			}
			if(sUserInfoClass != null){
				try {
					sIsManagedProfileMethod = sUserInfoClass.getMethod(IsManagedProfileMethodName);}
				catch(NoSuchMethodException e)
				{LOGW("getMethod: ", e);}
				
				try {
					sGetUserHandleMethod = sUserInfoClass.getMethod(getUserHandleMethodName);}
				catch(NoSuchMethodException e)
				{LOGW("getMethod: ", e);}
				
				try {
					// getDeclaredField also reaches a field that is not public; getId enables
					// access before reading it.
					sId = sUserInfoClass.getDeclaredField(ID);
				}
				catch(NoSuchFieldException e)
				{LOGW("getField: ", e);}
			}		
		}
		/**
		 * Returns null when the UserInfo class could not be loaded. UserManagerUtils.isManagedUser
		 * uses the result to type-check the object it gets back from getUserInfo.
		 */
		public static Class getUserInfoClass(){
			return sUserInfoClass;
		}
		/**
		 * Returns false when the class, the method or the argument is missing. It throws
		 * IllegalAccessException when the argument is not a UserInfo, and lets the reflective
		 * exceptions from invoke reach the caller.
		 */
		public static boolean isManagedProfile(final Object UserInfo) throws IllegalAccessException, InvocationTargetException {
			boolean res = false;
			if (sUserInfoClass != null && sIsManagedProfileMethod != null && UserInfo != null) {
				if(sUserInfoClass.isInstance(UserInfo)){
					// Passing (Object[]) null calls the no-argument method. A result that is not a
					// Boolean leaves the answer false.
					Object object = sIsManagedProfileMethod.invoke(UserInfo, (Object[]) null);
					if (object != null && object instanceof Boolean) {
						res = (Boolean) object;
					}
				}
				else
				{
					throw new IllegalAccessException("parameter is not UserInfo instance");
				}
			}
			return res;
		}
		
		/**
		 * Returns -1 when the field could not be resolved or reading it raises
		 * IllegalAccessException. The argument is not type-checked before getInt.
		 */
		public static int getId(final Object UserInfo){
			if (sId != null) {
				// Access is enabled on each call because the handle came from getDeclaredField.
				sId.setAccessible(true);
				try {
					return sId.getInt(UserInfo);
				} catch (IllegalAccessException e) {
					LOGW("getInt: ", e);
				}
			}
			return -1;
		}
		
		/**
		 * Returns null when the method or argument is missing, or when the call fails for any
		 * reason. That includes a result that is not a UserHandle, since the ClassCastException
		 * falls into the last catch.
		 */
		public static UserHandle getUserHandle(final Object userInfo){
			if (sGetUserHandleMethod != null && userInfo != null) {
				try {
					return (UserHandle)sGetUserHandleMethod.invoke(userInfo, (Object[]) null);
				} catch (IllegalAccessException e) {
					LOGW("getUserHandle: ", e);
				} catch (InvocationTargetException e) {
					LOGW("getUserHandle: ", e);
				} catch (Exception e){
					LOGW("getUserHandle: ", e);
				}
			}
			return null;
		}
	}

	/**
	 * UserManagerUtils resolves four UserManager methods once, each in its own try so that one
	 * missing method does not disable the others. Its helpers return a fallback value on failure
	 * instead of throwing.
	 */
	public static class UserManagerUtils{
		private static final String GetUserHandleMethodName = "getUserHandle";
		private static final String GetUserInfoMethodName = "getUserInfo";
		private static final String GETUSERS = "getUsers";
		private static final String GETPROFILEPARENT = "getProfileParent";
		
		private static Method sGetUserHandleMethod;
		private static Method sGetUserInfoMethod;
		private static Method sGetUsersMethod;
		private static Method sGetUserProfileParentMethod;
		
		static {
			try {
				// getUserHandle and isOwnerUser both use this handle, and both unbox its Integer
				// result.
				sGetUserHandleMethod = UserManager.class.getMethod(GetUserHandleMethodName);
			} catch (NoSuchMethodException e) {
				LOGE("", e);
			}
			try {
				sGetUserInfoMethod = UserManager.class.getMethod(GetUserInfoMethodName, int.class);
			} catch (NoSuchMethodException e) {
				LOGE("", e);
			}
			try {
				sGetUsersMethod = UserManager.class.getMethod(GETUSERS);
			} catch (NoSuchMethodException e) {
				LOGE("", e);
			}
			try {
				sGetUserProfileParentMethod = UserManager.class.getMethod(GETPROFILEPARENT, int.class);
			} catch (NoSuchMethodException e) {
				LOGE("", e);
			}
		}
		
		/**
		 * Returns -1 when the method or manager is missing, when the result is null, or when one
		 * of the caught exceptions occurs. From isManagedUser, this -1 is passed straight into
		 * getUserInfo.
		 */
		public static int getUserHandle(final UserManager userManager){
			int userHandle = -1;
			if (sGetUserHandleMethod != null && userManager != null) {
				try {
					Integer obj = (Integer)sGetUserHandleMethod.invoke(userManager, (Object[]) null);
					if (obj != null) {
						userHandle = (int)obj;
					}
				} catch (IllegalAccessException e) {
					LOGE("", e);
				} catch (IllegalArgumentException e) {
					LOGE("", e);
				} catch (InvocationTargetException e) {
					LOGE("", e);
				}
			}
			return userHandle;
		}
		
		/**
		 * Returns the UserInfo for id as an Object for use with UserInfoUtils. It returns null
		 * when the method is missing or one of the three caught exceptions occurs.
		 */
		public static Object getUserInfo(final UserManager userManager, final int id){	
			Object object = null;
			if (sGetUserInfoMethod != null) {
				try {
					object = sGetUserInfoMethod.invoke(userManager, id);
				} catch (IllegalAccessException e) {
					LOGW("getUserInfo", e);
				} catch (IllegalArgumentException e) {
					LOGW("getUserInfo", e);
				} catch (InvocationTargetException e) {
					LOGW("getUserInfo", e);
				}	
			}
			return object;
		}
		
		/**
		 * A failed lookup counts as the owner. failure stays true when the method or manager is
		 * missing, the result is null, or a caught exception occurs, and the method then returns
		 * true. For example, user id 0 gives true, user id 10 gives false, and a failed call gives
		 * true.
		 */
		public static boolean isOwnerUser(final UserManager userManager){
			int userHandle = -1;
			boolean failure = true;
			if (sGetUserHandleMethod != null && userManager != null) {
				try {
					Integer obj = (Integer)sGetUserHandleMethod.invoke(userManager, (Object[]) null);
					if (obj != null) {
						userHandle = (int)obj;
						failure = false;
					}
				} catch (IllegalAccessException e) {
				} catch (IllegalArgumentException e) {
				} catch (InvocationTargetException e) {
				}
			}
			return (failure == true || userHandle == 0) ? true : false;
		}
		
		/**
		 * Chains getUserHandle, getUserInfo and UserInfoUtils.isManagedProfile, and any broken
		 * link yields false. If getUserHandle fails, -1 is passed to getUserInfo, and the answer
		 * is false unless that call returns a UserInfo object.
		 */
		public static boolean isManagedUser(final UserManager userManager){
			final int curUserHandle = getUserHandle(userManager);
			final Object userInfo = getUserInfo(userManager, curUserHandle);
			final Class userInfoClass = UserInfoUtils.getUserInfoClass();
			boolean result = false;
			// Checking isInstance here means isManagedProfile's own not-a-UserInfo exception
			// cannot come from this call site. Only failures from the reflective invoke reach the
			// catches below.
			if(userInfo != null && userInfoClass != null && userInfoClass.isInstance(userInfo)){
				try {
					result = UserInfoUtils.isManagedProfile(userInfo);
				} catch (IllegalAccessException e) {
					LOGW("isManagedUser", e);
				} catch (InvocationTargetException e) {
					LOGW("isManagedUser", e);
				}
			}
			return result;
		}
		
		/**
		 * Returns the framework's user list as plain Objects, which UserInfoUtils can then read.
		 * When the manager or method is missing, or the call throws one of the caught exceptions,
		 * the empty list created up front is returned instead.
		 */
		public static ArrayList<Object> getUsers(final UserManager userManager){
			// A capacity of 2 is only a sizing hint; on the failure paths this list is returned
			// empty.
			ArrayList<Object> infos = new ArrayList<Object>(2);
			if (userManager != null && sGetUsersMethod != null) {
				try {
					Object obj = sGetUsersMethod.invoke(userManager, (Object[]) null);	
					infos = (ArrayList<Object>)obj;
				} catch (IllegalAccessException e) {
					LOGW("getUsers", e);
				} catch (InvocationTargetException e) {
					LOGW("getUsers", e);
				}
			}
			return infos;
		}
		
		/**
		 * Returns the parent UserInfo of the given profile user as an Object. It returns null when
		 * the method is missing or one of the two caught exceptions occurs.
		 */
		public static Object getProfileParent(final UserManager userManager, int userId){
			Object object = null;
			if (sGetUserProfileParentMethod != null) {
				try {
					object = sGetUserProfileParentMethod.invoke(userManager, userId);
				} catch (IllegalAccessException e) {
					LOGW("getProfileParent", e);
				} catch (InvocationTargetException e) {
					LOGW("getProfileParent", e);
				}
			}
			return object;
		}
		
	}

	//---------------------------------
	//android.telephony.SubscriptionManager
	//---------------------------------
	private static Class getSubIdType() {
	    // Single place that fixes the parameter type for subscription-id lookups.
	    // SubscriptionManagerUtils and TelephonyManagerUtils both resolve their subId-taking
	    // methods with it, which is why their helpers narrow long ids to int before invoking.
	    return int.class;
	}
    /**
     * SubscriptionManagerUtils resolves three SubscriptionManager methods once. Its helpers take
     * long ids but narrow them to int, because the methods were resolved with int parameters.
     * Failures are swallowed without logging, and each helper returns its fallback.
     */
    public static class SubscriptionManagerUtils {
        private static final String SubscriptionManagerClassName = "android.telephony.SubscriptionManager";
        private static final String GetSlotIdMethodName = "getSlotId";
        private static final String GetSubIdMethodName = "getSubId";
        private static final String IsActiveSubIdMethodName = "isActiveSubId";
        private static Class sSubscriptionManagerUtilClass;
        private static Method sGetSlotIdMethod;
        private static Method sGGetSubIdMethod;
        private static Method sIsActiveSubIdMethod;
        static {
            try {
                // If the class cannot be loaded, all three handles stay null and every helper
                // returns its fallback.
                sSubscriptionManagerUtilClass = Class.forName(SubscriptionManagerClassName);
            } catch (ClassNotFoundException e) {
            }
            if (sSubscriptionManagerUtilClass != null) {
                try {
                    // getDeclaredMethod searches only SubscriptionManager itself, not its
                    // superclasses.
                    sGetSlotIdMethod = sSubscriptionManagerUtilClass.getDeclaredMethod(GetSlotIdMethodName, getSubIdType());
                } catch (NoSuchMethodException e) {
                    LOGW("SubscriptionManagerUtils", e);
                }
            }
            if (sSubscriptionManagerUtilClass != null) {
                try {
                    sGGetSubIdMethod = sSubscriptionManagerUtilClass.getDeclaredMethod(GetSubIdMethodName, int.class);
                } catch (NoSuchMethodException e) {
                    LOGW("SubscriptionManagerUtils", e);
                }
            }
            if (sSubscriptionManagerUtilClass != null) {
                try {
                    // Unlike the two lookups above, getMethod requires a public method but also
                    // searches superclasses.
                    sIsActiveSubIdMethod = sSubscriptionManagerUtilClass.getMethod(IsActiveSubIdMethodName, int.class);
                } catch (NoSuchMethodException e) {
                    LOGW("SubscriptionManagerUtils", e);
                }
            }
        }

        /**
         * Returns -1 when the method is missing, the call fails, or the result is not an Integer.
         */
        public static int getSlotId(final long subId) {
            int slotId = -1;
            if (sGetSlotIdMethod != null) {
                try {
                    // The null receiver invokes the method as static. The (int) cast wraps ids
                    // outside the int range; for example, 4294967297L becomes 1.
                    Object result = sGetSlotIdMethod.invoke(null, (int)subId);
                    if (result != null && result instanceof Integer) {
                        slotId = (int) result;
                    }
                } catch (IllegalAccessException e) {
                } catch (IllegalArgumentException e) {
                } catch (InvocationTargetException e) {
                }
            }
            return slotId;
        }

        /**
         * Returns the first subscription id reported for the slot, widened to long. It returns -1
         * when the method is missing, the call fails, the result is not an int array, or the array
         * is empty.
         */
        public static long getSubId(final int slotId) {
            long subId = -1;
            if (sGGetSubIdMethod != null) {
                try {
                    Object result = sGGetSubIdMethod.invoke(null, slotId);
                    if (result != null && result instanceof int[]) {
                        result  = (int[]) result;
                        final int[] values = (int[]) result;
                        if (values != null && values.length > 0) {
                            // Only element 0 is used and any further ids for the same slot are
                            // ignored; for example, [3, 5] gives 3.
                            subId= values[0];
                        }
                    }
                } catch (IllegalAccessException e) {
                } catch (IllegalArgumentException e) {
                } catch (InvocationTargetException e) {
                }
            }
            return subId;
        }
        
        /**
         * Narrows subId to int and calls the instance method on the given manager. It returns
         * false when the method is missing, the result is not a Boolean, or a caught failure
         * occurs.
         */
        public static boolean isActiveSubId(final SubscriptionManager subscriptionManager, final long subId) {
            boolean result = false;
            if (sIsActiveSubIdMethod != null) {
                int subIdIntValue = (int)subId;
                try {
                    Object object = sIsActiveSubIdMethod.invoke(subscriptionManager, subIdIntValue);
                    if (object != null && object instanceof Boolean) {
                        result = (boolean)object;
                    }
                } catch (IllegalAccessException e) {
                } catch (IllegalArgumentException e) {
                } catch (InvocationTargetException e) {
                }
            }
            return result;
        }

    }
    public static class SettingsUtils {
        public static final String PREFERRED_TTY_MODE = "preferred_tty_mode";
    }
    public static class TelephonyUtils {
        //For TTY Mode
        public static final int TTY_MODE_OFF = 0;
        public static final int TTY_MODE_FULL = 1;
        public static final int TTY_MODE_HCO = 2;
        public static final int TTY_MODE_VCO = 3;
    }
	//---------------------------------
	//android.provider.ContactsContract
	//---------------------------------	
	public static class ContactsContractUtils
	{
		public static class Contacts {
			public static final String QUERY_PARAMETER_VCARD_NO_PHOTO = "no_photo";
		}
		public static class Intents {
			public static final String ACTION_PROFILE_CHANGED ="android.provider.Contacts.PROFILE_CHANGED";
			
			public static final class Insert {
		        /**
		         * The extra field for the account into which to insert the contact.
		         */
		        public static final String EXTRA_ACCOUNT = "android.provider.extra.ACCOUNT";

		        /**
		         * The extra field for the data set within the account into which to insert
		         * the contact.
		         */
		        public static final String EXTRA_DATA_SET = "android.provider.extra.DATA_SET";
			}

		}
	}
    
	//---------------------------------
	//com.android.internal.telephony.PhoneConstants
	//---------------------------------	
	public interface PhoneConstantsUtils {
		/**
		 * PHONE_TYPE_NONE is also the value TelephonyManagerUtils.getCurrentPhoneType returns when
		 * the phone type cannot be read.
		 */
		public static final int PHONE_TYPE_NONE = 0;
		public static final int PHONE_TYPE_GSM = 1;
		public static final int PHONE_TYPE_CDMA = 2;
		
		/**
		 * Slot indices are plain ints counting from 0; TelephonyManagerUtils.hasIccCard and
		 * getSimState take the same kind of index.
		 */
		public static final int SUB1 = 0;
		public static final int SUB2 = 1;
		public static final int SUB3 = 2;

		public static final String ACTION_SUBSCRIPTION_PHONE_STATE_CHANGED =
	            "android.intent.action.SUBSCRIPTION_PHONE_STATE";
		
		public static final String PHONE_KEY = "phone";
		
		public static final String SUBSCRIPTION_KEY = "subscription";
		
		public static final String SLOT_KEY = "slot";
	}
	
	//---------------------------------
	//com.android.internal.telephony.IccCardConstants
	//---------------------------------	
	public interface IccCardConstantsUtils {
		public static final String INTENT_KEY_ICC_STATE = "ss";
		public static final String INTENT_VALUE_ICC_ABSENT = "ABSENT";
		public static final String INTENT_VALUE_ICC_LOCKED = "LOCKED";
		public static final String INTENT_VALUE_ICC_READY = "READY";
		public static final String INTENT_VALUE_ICC_LOADED = "LOADED";
		public static final String INTENT_VALUE_ICC_IMSI = "IMSI";
		public static final String INTENT_VALUE_ICC_NOT_READY = "NOT_READY";
		public static final String INTENT_VALUE_ICC_UNKNOWN = "UNKNOWN";
	}
	
	//---------------------------------
	//com.android.internal.telephony.TelephonyIntents
	//---------------------------------	
	public interface TelephonyIntentsUtils {
		public static final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";
		public static final String ACTION_EMERGENCY_CALLBACK_MODE_CHANGED =
            "android.intent.action.EMERGENCY_CALLBACK_MODE_CHANGED";
	}
	
	//SystemPropertyUtil
    public static class SystemPropertyUtil{	
		
		/**
		 * SystemPropertyUtil resolves three static getters of android.os.SystemProperties once.
		 * Each invoke helper calls its getter with a null receiver, and on failure returns the
		 * caller's default or null.
		 */
		private static final String TAG = "SystemPropertyUtil";
		private static final String SYS_PRO_CLASS_NAME = "android.os.SystemProperties";
		/**
		 * If this class cannot be loaded, all three method handles stay null and each invoke
		 * helper returns its fallback without calling anything.
		 */
		private static Class<?> mSystemProperty = null;	
		
        private static final String SYS_PRO_GET_INT_METHOD_NAME = "getInt";
        private static final String SYS_PRO_GET_METHOD_NAME = "get";
        private static final String SYS_PRO_GET_BOOL_METHOD_NAME = "getBoolean";
		
		/**
		 * Each getter is resolved in its own try, so one missing getter does not disable the
		 * others.
		 */
		private static Method mSystemProperyGetIntMethod = null;
        private static Method mSystemProperyGetMethod = null;
        private static Method mSystemProperyGetBoolMethod = null;


		static {
			try {
				mSystemProperty = Class.forName(SYS_PRO_CLASS_NAME);
			} catch (ClassNotFoundException e) {
				Log.v(TAG, "class not found:" + SYS_PRO_CLASS_NAME);
			}
			if (mSystemProperty != null) {
				try {
					mSystemProperyGetIntMethod = 
						mSystemProperty.getMethod(SYS_PRO_GET_INT_METHOD_NAME, String.class, int.class);
				} catch (NoSuchMethodException e) {
					Log.v(TAG, "load Method " + SYS_PRO_GET_INT_METHOD_NAME + ":" + e);
				}
                try {
                    mSystemProperyGetMethod = 
                        mSystemProperty.getMethod(SYS_PRO_GET_METHOD_NAME, String.class);
                } catch (NoSuchMethodException e) {
                    Log.v(TAG, "load Method " + SYS_PRO_GET_METHOD_NAME + ":" + e);
                }

                try {
                    mSystemProperyGetBoolMethod = 
                        mSystemProperty.getMethod(SYS_PRO_GET_BOOL_METHOD_NAME, String.class, boolean.class);
                } catch (NoSuchMethodException e) {
                    Log.v(TAG, "load Method " + SYS_PRO_GET_BOOL_METHOD_NAME + ":" + e);
                }				
			}
			
		}	
		
        /**
         * Calls the static getInt(key, def) and returns def when the method is missing, the call
         * fails, or the result is not an Integer. For example, invokeGetInt("some.key", 5) returns
         * 5 whenever reflection fails.
         */
        public static int invokeGetInt(String key, int def) {
        	int ret = def;
        	Object returnObject = null;
            if (mSystemProperyGetIntMethod != null) {
                try {
                	// def is passed to the framework call and also kept as the local fallback, so
                	// a missing property and a reflection failure both produce the caller's
                	// default.
                	returnObject = mSystemProperyGetIntMethod.invoke(null, key, def);
                	if((returnObject != null) && (Integer.class.isInstance(returnObject))){
                		ret = (Integer)returnObject; 
                	}
                } catch (IllegalAccessException e) {
                    Log.v(TAG, "invoke " + SYS_PRO_GET_INT_METHOD_NAME + ":" + e);  
                } catch (IllegalArgumentException e) {
                    Log.v(TAG, "invoke " + SYS_PRO_GET_INT_METHOD_NAME + ":" + e); 
                } catch (InvocationTargetException e) {
                    Log.v(TAG, "invoke " + SYS_PRO_GET_INT_METHOD_NAME + ":" + e); 
                } catch (Exception e) {
                    Log.v(TAG, "invoke " + SYS_PRO_GET_INT_METHOD_NAME + ":" + e); 
                }
            }

            return ret;
        }
        
        /**
         * Unlike the int and boolean variants, this one takes no caller default. The result is
         * null when the method is missing or the call fails, and otherwise it is the String the
         * getter returned.
         */
        public static String invokeGet(String key) {
        	String ret = null;
        	Object returnObject = null;
            if (mSystemProperyGetMethod != null) {
                try {
                	returnObject = mSystemProperyGetMethod.invoke(null, key);
                	if((returnObject != null) && (String.class.isInstance(returnObject))){
                		ret = (String)returnObject; 
                	}
                } catch (IllegalAccessException e) {
                    Log.v(TAG, "invoke " + SYS_PRO_GET_METHOD_NAME + ":" + e);  
                } catch (IllegalArgumentException e) {
                    Log.v(TAG, "invoke " + SYS_PRO_GET_METHOD_NAME + ":" + e); 
                } catch (InvocationTargetException e) {
                    Log.v(TAG, "invoke " + SYS_PRO_GET_METHOD_NAME + ":" + e); 
                } catch (Exception e) {
                    Log.v(TAG, "invoke " + SYS_PRO_GET_METHOD_NAME + ":" + e); 
                }
            }  

            return ret;
        }		

        /**
         * Follows the same flow as invokeGetInt for booleans: def comes back on any failure or on
         * a result that is not a Boolean.
         */
        public static boolean invokeGetBoolean(String key, boolean def) {
        	boolean ret = def;
        	Object returnObject = null;
            if (mSystemProperyGetBoolMethod != null) {
                try {
                	returnObject = mSystemProperyGetBoolMethod.invoke(null, key, def);
                	if((returnObject != null) && (Boolean.class.isInstance(returnObject))){
                		ret = (Boolean)returnObject; 
                	}
                } catch (IllegalAccessException e) {
                    Log.v(TAG, "invoke " + SYS_PRO_GET_BOOL_METHOD_NAME + ":" + e);  
                } catch (IllegalArgumentException e) {
                    Log.v(TAG, "invoke " + SYS_PRO_GET_BOOL_METHOD_NAME + ":" + e); 
                } catch (InvocationTargetException e) {
                    Log.v(TAG, "invoke " + SYS_PRO_GET_BOOL_METHOD_NAME + ":" + e); 
                } catch (Exception e) {
                    Log.v(TAG, "invoke " + SYS_PRO_GET_BOOL_METHOD_NAME + ":" + e); 
                }
            }

            return ret;
        }		
    }	

	//---------------------------------
	//android.view.ViewTreeObserver
	//---------------------------------	
	public static class ViewTreeObserverUtils {
		private static final String TAG = "ViewTreeObserverUtils";
		private static final String ON_TOUCH_MODE_CHANGE_LISTENERS_FIELD_NAME = "mOnTouchModeChangeListeners";
		/**
		 * Handle to ViewTreeObserver's non-public touch-mode listener field. Only
		 * NoSuchFieldException is handled while it is resolved at load.
		 */
		private static Field mFieldOnTouchModeChangeListeners = null;

		static {
			try {
				mFieldOnTouchModeChangeListeners = ViewTreeObserver.class.getDeclaredField(ON_TOUCH_MODE_CHANGE_LISTENERS_FIELD_NAME);
			} catch (NoSuchFieldException e) {
				Log.v(TAG, "NoSuchFieldException:" + ON_TOUCH_MODE_CHANGE_LISTENERS_FIELD_NAME + ";" + e);
			}
		}

		/**
		 * Returns the raw value of the listener field, typed as Object, so callers must cast it to
		 * the framework's collection type themselves. It returns null when the field is missing or
		 * reading it fails.
		 */
		public static Object getFieldOnTouchModeChangeListeners(ViewTreeObserver observer) {
			Object o = null;
			if (mFieldOnTouchModeChangeListeners != null) {
				// The field came from getDeclaredField, so access is enabled before get.
				mFieldOnTouchModeChangeListeners.setAccessible(true);
				if (mFieldOnTouchModeChangeListeners != null) {
					try {
						o = mFieldOnTouchModeChangeListeners.get(observer);
					} catch (IllegalAccessException e) {
						Log.v(TAG, "IllegalAccessException:" + ON_TOUCH_MODE_CHANGE_LISTENERS_FIELD_NAME + ";" + e);
					} catch (IllegalArgumentException e) {
						Log.v(TAG, "IllegalArgumentException:" + ON_TOUCH_MODE_CHANGE_LISTENERS_FIELD_NAME + ";" + e);
					}
				}
			}
			return o;
		}
	}

	
	//---------------------------------
	//android.telephony.TelephonyManager
	//---------------------------------	
	public static class TelephonyManagerUtils {
		
		/**
		 * TelephonyManagerUtils resolves nine TelephonyManager methods once, each in its own try.
		 * The slot overloads take an int slot index, and the subId overloads take the type from
		 * getSubIdType. Helpers return false, null, -1-style constants or SIM_STATE_ABSENT on
		 * failure; only some of them log.
		 */
		private static final String TAG = "TelephonyManagerUtils";
		
		private static final String IsMultiSimEnabledMethodName = "isMultiSimEnabled";
		private static final String IsVoiceCapableMethodName = "isVoiceCapable";
		private static final String TelephonyManagerClassName = "android.telephony.TelephonyManager";
		private static final String GetCompleteVoiceMailNumberMethodName = "getCompleteVoiceMailNumber";
		private static final String HasIccCardMethodName = "hasIccCard";
		private static final String GetSimStateMethodName = "getSimState";
		private static final String GetDataEnaleMethodName = "getDataEnabled";
        private static final String GetCurrentPhoneTypeMethodName = "getCurrentPhoneType";
        private static final String GetIsVideoTelephonyAvailableMethod = "isVideoTelephonyAvailable";

		private static Class sTelephonyManagerClass;
		private static Method sIsVoiceCapableMethod;
		private static Method sHasIccCardMethod_arg_slot;
		private static Method sGetCompleteVoiceMailNumberMethod;
		private static Method sGetCompleteVoiceMailNumberMethod_arg_subId;
		private static Method sGetSimStateMethod_arg_slot;
		private static Method sGetDataEnable;
		private static Method sIsMultiSimEnabledMethod;
		private static Method sGetCurrentPhoneTypedMethod_arg_subId;

		private static Method sGetIsVideoTelephonyAvailableMethod;
		static {
			try {
				sTelephonyManagerClass = Class.forName(TelephonyManagerClassName);
			} catch (ClassNotFoundException e) {
			}
			// A missing class leaves every handle null. Most lookup failures in this block are
			// ignored silently; only the hasIccCard and isVideoTelephonyAvailable lookups are
			// logged through LOGE.
			if(sTelephonyManagerClass != null){
				try {
					// Two overloads of getCompleteVoiceMailNumber are resolved: a no-argument one
					// here, and one taking the subscription id type just below.
					sGetCompleteVoiceMailNumberMethod = sTelephonyManagerClass.getMethod(GetCompleteVoiceMailNumberMethodName);
				} catch (NoSuchMethodException e) {
					;
				}
				try {
					sGetCompleteVoiceMailNumberMethod_arg_subId = sTelephonyManagerClass.getMethod(GetCompleteVoiceMailNumberMethodName, getSubIdType());
				} catch (NoSuchMethodException e) {
					;
				}
				try {
					sIsVoiceCapableMethod = sTelephonyManagerClass.getMethod(IsVoiceCapableMethodName);
				} catch (NoSuchMethodException e) {
					;
				}				
				try {
					// The handles named _arg_slot take an int slot index rather than a
					// subscription id.
					sHasIccCardMethod_arg_slot = sTelephonyManagerClass.getMethod(HasIccCardMethodName, int.class);
				} catch (NoSuchMethodException e) {
					LOGE("", e);
				}
				try {
					sGetSimStateMethod_arg_slot = sTelephonyManagerClass.getMethod(GetSimStateMethodName, int.class);
				} catch (NoSuchMethodException e) {
					;
				}
				try {
					sGetDataEnable = sTelephonyManagerClass.getMethod(GetDataEnaleMethodName);
				} catch (NoSuchMethodException e) {

				}
				try {
					sIsMultiSimEnabledMethod = sTelephonyManagerClass.getMethod(IsMultiSimEnabledMethodName);
				} catch (NoSuchMethodException e) {;
				}
                try {
                    sGetCurrentPhoneTypedMethod_arg_subId = sTelephonyManagerClass.getMethod(GetCurrentPhoneTypeMethodName, getSubIdType());
                } catch (NoSuchMethodException e) {
                    ;
                }
                try {
                    sGetIsVideoTelephonyAvailableMethod = sTelephonyManagerClass.getMethod(GetIsVideoTelephonyAvailableMethod);
                } catch (NoSuchMethodException e) {
                    LOGE("can not found isVideoTelephonyAvailable method", e);
                }
			}
		}
		/**
		 * Returns the voicemail number from the no-argument overload, or null when that overload
		 * is missing or one of the three caught exceptions occurs.
		 */
		public static String getCompleteVoiceMailNumber(final TelephonyManager telephonyManager){
			String voiceMailNumber = null;
			try{
				if (sGetCompleteVoiceMailNumberMethod != null) {
					voiceMailNumber = (String)sGetCompleteVoiceMailNumberMethod.invoke(telephonyManager, (Object[]) null);
				}
			}
			catch(IllegalAccessException e){
			}
			catch(IllegalArgumentException e){
			}
			catch(InvocationTargetException e){
			}
			return voiceMailNumber;
		}
		
		/**
		 * Narrows subId to int to match the resolved overload, so ids above the int range wrap. It
		 * returns null when the method is missing or a caught failure occurs.
		 */
		public static String getCompleteVoiceMailNumberBySubId(final TelephonyManager telephonyManager, final long subId){			
			String voiceMailNumber = null;
			try{
				if (sGetCompleteVoiceMailNumberMethod_arg_subId != null) {
					voiceMailNumber = (String)sGetCompleteVoiceMailNumberMethod_arg_subId.invoke(telephonyManager, (int)subId);
				}
			}
			catch(IllegalAccessException e){
			}
			catch(IllegalArgumentException e){
			}
			catch(InvocationTargetException e){
			}
			return voiceMailNumber;
		}
		
		/**
		 * Returns false unless the call yields a Boolean. Failures print a stack trace rather than
		 * going through LOGE.
		 */
		public static boolean isVoiceCapable(final TelephonyManager telephonyManager){
			boolean result = false;
			if (sIsVoiceCapableMethod != null) {
				try {
					Object object = sIsVoiceCapableMethod.invoke(telephonyManager, (Object[]) null);
					if (object instanceof Boolean) {
						result = (Boolean) object;
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		/**
		 * Returns false when the slot method is missing or the call fails. slot is a 0-based index
		 * such as PhoneConstantsUtils.SUB1.
		 */
		public static boolean hasIccCard(final TelephonyManager telephonyManager, final int slot)   {		
			boolean result = false;
			if(sHasIccCardMethod_arg_slot != null){
				try {
					Object object = sHasIccCardMethod_arg_slot.invoke(telephonyManager, slot);        
					if(object != null && object instanceof Boolean)		
						result = (Boolean)object; 					
				} catch (IllegalAccessException e) {
					LOGE("", e);
				} catch (IllegalArgumentException e) {
					LOGE("", e);
				} catch (InvocationTargetException e) {
					LOGE("", e);
				}	
			}
			return result;
		}

		/**
		 * Starts from TelephonyManager.SIM_STATE_ABSENT, so a missing method or a failed call
		 * reports the slot as having no SIM rather than as an unknown state.
		 */
		public static int getSimState(final TelephonyManager telephonyManager, final int slot)  {
			int result = TelephonyManager.SIM_STATE_ABSENT;
			if(sGetSimStateMethod_arg_slot != null){
				try {
					Object object = sGetSimStateMethod_arg_slot.invoke(telephonyManager, slot);
					if(object != null && object instanceof Integer)
					{
						result = (Integer)object;	
					}
				} catch (IllegalAccessException e) {
					LOGE("", e);
				} catch (IllegalArgumentException e) {
					LOGE("", e);
				} catch (InvocationTargetException e) {
					LOGE("", e);
				}	
			}
			return result;
		}

		/**
		 * Returns false when the method or manager is missing. A non-null result is cast to
		 * Boolean without a type check.
		 */
		public static boolean isMultiSimEnabled(final TelephonyManager manager) {
			boolean isMulti = false;
			if (sIsMultiSimEnabledMethod != null && manager != null) {
				try {
					Object result = sIsMultiSimEnabledMethod.invoke(manager);
					if (result != null) {
						isMulti = (Boolean)result;
					}
				} catch (IllegalAccessException e) {
					LOGE("", e);
				} catch (IllegalArgumentException e) {
					LOGE("", e);
				} catch (InvocationTargetException e) {
					LOGE("", e);
				}
			}
			return isMulti;
		}

        /**
         * Returns PhoneConstantsUtils.PHONE_TYPE_NONE when the manager or method is missing, the
         * call fails, or the result is not an Integer. subId is narrowed to int before the call.
         */
        public static int getCurrentPhoneType(final TelephonyManager telephonyManager, final long subId){
            int phoneType = PhoneConstantsUtils.PHONE_TYPE_NONE;
            try{
                if (telephonyManager != null && sGetCurrentPhoneTypedMethod_arg_subId != null) {
                    Object result = sGetCurrentPhoneTypedMethod_arg_subId.invoke(telephonyManager, (int)subId);
                    if (result != null && result instanceof Integer) {
                        phoneType = (int) result;
                    }
                }
            } catch (IllegalAccessException e) {
            } catch (IllegalArgumentException e) {
            } catch (InvocationTargetException e) {
            }

            return phoneType;
        }

		/**
		 * Every failure lands in the catch-all and returns false after printing the stack trace.
		 * That includes an unresolved handle, which fails as a NullPointerException inside the
		 * try.
		 */
		public static boolean getDataEnabled(TelephonyManager mTelephonyManager)
		{
			boolean data = false;
			try{

				// A null result fails when it is unboxed, and that failure is also caught, giving
				// false.
				data = (Boolean) sGetDataEnable.invoke(mTelephonyManager);
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}

			return data;
		}

        /**
         * Follows the same pattern as getDataEnabled: any failure, including an unresolved handle
         * or a null result, is logged through LOGE, printed, and reported as false.
         */
        public static boolean getIsVideoTelephonyAvailable(TelephonyManager mTelephonyManager)
        {
            boolean isAvailable = false;
            try {

                isAvailable = (Boolean) sGetIsVideoTelephonyAvailableMethod.invoke(mTelephonyManager);
            } catch (Exception ex) {
                LOGE("invoke getIsVideoAvailable fail,", ex);
                ex.printStackTrace();
            }

            return isAvailable;
        }

	}
		
	//---------------------------------------
	// android.provider.ContactsContract.Data 
	//---------------------------------------	
	public static class DataRowHandlerForPhotoUtils {
		 /** Flag used to skip processing at times */
		public static final String SKIP_PROCESSING_KEY = "skip_processing";
	}
	
	
	//---------------------------------------
	// ContactsDataKind styleable resources
	//---------------------------------------	
	public static class AndrdoidResourceUtils{

		/**
		 * Returns the styleable array generated in this app's R for ContactsDataKind. The int
		 * getters below return indices into a TypedArray obtained with this array.
		 */
		public static int[] getContactsDataKindStyleable(){
			return R.styleable.ContactsDataKind;
		}
		
		public static int getContactsDataKindMimeTypeStyleable(){
			return R.styleable.ContactsDataKind_android_mimeType;
		}
		
		public static int getContactsDataKindSummaryColumnStyleable(){
			return R.styleable.ContactsDataKind_android_summaryColumn;
		}
		
		public static int getContactsDataKindDetailColumnStyleable(){
			return R.styleable.ContactsDataKind_android_detailColumn;
		}
		
		public static int getContactsDataKindDetailSocialSummaryStyleable(){
			return R.styleable.ContactsDataKind_android_detailSocialSummary;
		}
		
		public static int getContactsDataKindAllNameStyleable(){
			return R.styleable.ContactsDataKind_android_allContactsName;
		}
	}

	/**
	 * GsmAlphabetUtils resolves GsmAlphabet.charToGsm(char, boolean) once. charToGsm then reports
	 * every outcome other than success as an exception.
	 */
	public static class GsmAlphabetUtils {
		private static final String TAG = "GsmAlphabetUtils";
		private static final String GsmAlphabetClassName = "com.android.internal.telephony.GsmAlphabet";
		private static Class sGsmAlphabetClass;
		private static Method scharToGsmMethod;
		static {
			try {
				// Both lookups share one try block. If the class is missing, the method lookup is
				// skipped and scharToGsmMethod stays null, so charToGsm throws
				// NoSuchMethodException.
				sGsmAlphabetClass = Class.forName(GsmAlphabetClassName);
				scharToGsmMethod = sGsmAlphabetClass.getDeclaredMethod("charToGsm", char.class,boolean.class);
			} catch (ClassNotFoundException e) {
				LOGW(TAG, e);
			} catch (NoSuchMethodException e) {
				LOGW(TAG, e);
			}
		}

		// Returns 0 on success; callers rely on the thrown exception to detect unsupported characters.
		public static int charToGsm(char c , boolean throwException) throws Exception{
			// An unresolved method surfaces as NoSuchMethodException, which callers can tell apart
			// from the plain Exception thrown for a failed call.
			if(scharToGsmMethod == null)
			{
				throw new NoSuchMethodException("GsmAlphabetUtils");
			}
			else
			{
				try {
					// The framework's return value is discarded, so only whether invoke throws
					// carries information.
					scharToGsmMethod.invoke(null, c , throwException);
					return 0;
				} catch (Exception e) {
					// Every invoke failure, InvocationTargetException included, is rethrown as a
					// plain Exception whose message holds the original's toString. The original
					// exception is not attached as the cause.
					throw new Exception("GsmAlphabe: " + e.toString());
				}
			}
		}

	}
	
	//android.app.ActivityThread
	public static class ActivityThreadUtils{	
		
		/**
		 * ActivityThreadUtils reaches the current activity thread, then its application thread,
		 * then that thread's trim-memory method. Each step returns null or does nothing when an
		 * earlier step failed.
		 */
		private static final String TAG = "ActivityThreadUtils";
		private static final String ACTIVITYTHREAD_CLASS_NAME = "android.app.ActivityThread";	
		
		private static final String APPLICATIONTHREAD_CLASS_NAME = "android.app.ActivityThread$ApplicationThread";	
		
		/**
		 * The two classes load independently; the application thread is a nested class, which is
		 * why its name uses '$'.
		 */
		private static Class<?> mActivityThread = null;	
		private static Class<?> mApplicationThread = null;	
		
        private static final String CURRENTACTIVITYTHREAD_METHOD_NAME = "currentActivityThread";		
        private static final String GETAPPLICATIONTHREAD_METHOD_NAME = "getApplicationThread";	
        private static final String SCHEDULETRIMMEMORY_METHOD_NAME = "scheduleTrimMemory";	
		
		private static Method mCurrentActivityThread = null; 
		private static Method mGetApplicationThread = null;
		private static Method mScheduleTrimMemory = null;


		static {
			try {
				mActivityThread = Class.forName(ACTIVITYTHREAD_CLASS_NAME);
			} catch (ClassNotFoundException e) {
				Log.v(TAG, "class not found:" + ACTIVITYTHREAD_CLASS_NAME);
			}
			
			try {
				mApplicationThread = Class.forName(APPLICATIONTHREAD_CLASS_NAME);
			} catch (ClassNotFoundException e) {
				Log.v(TAG, "class not found:" + APPLICATIONTHREAD_CLASS_NAME);
			}				

			if (mActivityThread != null) {
				try {
					// Both lookups use getDeclaredMethod and are attempted only when the
					// ActivityThread class loaded.
					mCurrentActivityThread = mActivityThread.getDeclaredMethod(CURRENTACTIVITYTHREAD_METHOD_NAME);
				} catch (NoSuchMethodException e) {
					Log.v(TAG, "class NoSuchMethodException:" + CURRENTACTIVITYTHREAD_METHOD_NAME);
				}
				try {
					mGetApplicationThread = mActivityThread.getDeclaredMethod(GETAPPLICATIONTHREAD_METHOD_NAME);
				} catch (NoSuchMethodException e) {
					Log.v(TAG, "class NoSuchMethodException:" + GETAPPLICATIONTHREAD_METHOD_NAME);
				}				
			}
			
			if (mApplicationThread != null) {
					try {
						mScheduleTrimMemory = mApplicationThread.getDeclaredMethod(SCHEDULETRIMMEMORY_METHOD_NAME, int.class);
					} catch (NoSuchMethodException e) {
						Log.v(TAG, "class NoSuchMethodException:" + SCHEDULETRIMMEMORY_METHOD_NAME);
					}
			}			
		}	
		
        /**
         * Static call with a null receiver that returns the current ActivityThread object. It
         * returns null when either handle is missing or the call fails.
         */
        private static Object currentActivityThread() {
        	Object object_activitythread = null;
            if (mActivityThread != null && mCurrentActivityThread != null) {
                try {
                	object_activitythread = mCurrentActivityThread.invoke(null);
                } catch (IllegalAccessException e) {
                    Log.v(TAG, "IllegalAccessException:" + CURRENTACTIVITYTHREAD_METHOD_NAME + ";" + e);
                } catch (IllegalArgumentException e) {
                    Log.v(TAG, "IllegalArgumentException:" + CURRENTACTIVITYTHREAD_METHOD_NAME+ ";" + e);
                } catch (InvocationTargetException e) {
                    Log.v(TAG, "InvocationTargetException:" + CURRENTACTIVITYTHREAD_METHOD_NAME+ ";" + e);
                }
            }

            return object_activitythread;
        }
		
        /**
         * Second link of the chain: asks the current activity thread for its application thread.
         * It returns null when the first link failed, the handle is missing, or the call fails.
         */
        private static Object getApplicationThread()  { 
        	Object object_activitythread = null;
        	object_activitythread = currentActivityThread();
        	Object object_application_thread = null;
        	try {
				if(object_activitythread != null && mGetApplicationThread != null)
				{
					String className = object_activitythread.getClass().getName();
					// The exact class-name check means an instance of a subclass is skipped and
					// null is returned.
					if(ACTIVITYTHREAD_CLASS_NAME.equals(className))
					{
						object_application_thread = mGetApplicationThread.invoke(object_activitythread);
					}	
				}	
			} catch (IllegalAccessException e) {
				Log.v(TAG, "IllegalAccessException:" + GETAPPLICATIONTHREAD_METHOD_NAME+ ";" + e);
			} catch (IllegalArgumentException e) {
				Log.v(TAG, "IllegalArgumentException:" + GETAPPLICATIONTHREAD_METHOD_NAME + ";" + e);
			} catch (InvocationTargetException e) {
				Log.v(TAG, "InvocationTargetException:" + GETAPPLICATIONTHREAD_METHOD_NAME+ ";" + e);
			}
			return object_application_thread;
        }	
        
        /**
         * Runs currentActivityThread, then getApplicationThread, then scheduleTrimMemory, passing
         * trim_level through unchanged. Any failure along the way schedules nothing and leaves at
         * most a verbose log.
         */
        public static void scheduleTrimMemory(int trim_level) {
        	Object object_applicationthread = null;
        	object_applicationthread = getApplicationThread();
        	try {
        		if(object_applicationthread != null && mScheduleTrimMemory != null)
        		{
        			String className = object_applicationthread.getClass().getName();
        			// Uses the same exact-name guard as getApplicationThread, so only an instance
        			// of ActivityThread$ApplicationThread itself is invoked.
        			if(APPLICATIONTHREAD_CLASS_NAME.equals(className))
        			{
        				mScheduleTrimMemory.invoke(object_applicationthread, trim_level);
        			}	
        		}	
        	} catch (IllegalAccessException e) {
        		Log.v(TAG, "IllegalAccessException:" + SCHEDULETRIMMEMORY_METHOD_NAME + ";" + e);
        	} catch (IllegalArgumentException e) {
        		Log.v(TAG, "IllegalArgumentException:" + SCHEDULETRIMMEMORY_METHOD_NAME+ ";" + e);
        	} catch (InvocationTargetException e) {
        		Log.v(TAG, "InvocationTargetException:" + SCHEDULETRIMMEMORY_METHOD_NAME+ ";" + e);
        	}        	
        }
    }
	
    /**
     * FragmentManagerImplUtils resolves FragmentManagerImpl and its noteStateNotSaved method on
     * every call rather than caching them. It then calls that method on the given manager and lets
     * a TabManagerInterface remove tabs.
     */
    public static class FragmentManagerImplUtils{
    	private static final String TAG = "FragmentManagerImplUtils";
		private static final String FRAGMENTMANAGER_CLASS_NAME = "android.app.FragmentManagerImpl";
    	private static final String NOTESTATENOTSAVED_METHOD_NAME = "noteStateNotSaved";
		public static void onMemoryReleased( boolean bReleaseCallHistory, 
				boolean bReleaseFavoriteOnly,
				FragmentManager manager, 
				TabManagerInterface tabManager )
    	{   		
    		try {
				Class<?> c = Class.forName( FRAGMENTMANAGER_CLASS_NAME );
	    		if( c != null ){
	    			Method m = c.getDeclaredMethod( NOTESTATENOTSAVED_METHOD_NAME );
	    			if( m != null ){
	    				// The method is not public, so access is enabled before invoke.
	    				m.setAccessible( true );
	    				if( manager != null ){
	    					// invoke requires the manager to be an instance of
	    					// FragmentManagerImpl, the class the method was found on.
	    					m.invoke( manager );
							// Tabs are removed only after noteStateNotSaved has returned normally.
							// A null manager, or any of the caught exceptions, skips the removal.
							tabManager.removeTabs( bReleaseCallHistory, bReleaseFavoriteOnly );
	    				}
	    			}
	    		}			
			} catch( ClassNotFoundException e ) {
				LOGE( "Class not found exception", e );
			} catch( NoSuchMethodException e ) {
				LOGE( "Method not found exception", e );
			} catch( InvocationTargetException e ) {
				LOGE( "Method invoke exception", e );
			} catch( IllegalAccessException e ) {
				LOGE( "Illegal access exception", e );
			}
    	}

		/**
		 * Callback run by onMemoryReleased after the fragment manager call succeeds; the two flags
		 * are passed through unchanged.
		 */
		public interface TabManagerInterface{
			public void removeTabs( boolean bReleaseCallHistory, boolean bReleaseFavoriteOnly );
		}
    }
	
    public static class InternalResouceUtils{
    	private static final String TAG = "InternalResouceUtils";
    	private static final String INTERNAL_RESOURCE_CLASS_NAME = "com.android.internal.R$dimen";
    	private static final String INTERNAL_RESOURCE_FIELD_NAME = "status_bar_height";
    
    	/**
    	 * Cached status bar height in pixels, shared by all callers. A value of 0 or less means
    	 * not yet computed, so the lookup runs again on each call until a positive value is
    	 * stored.
    	 */
    	private static int mStatusBarHeight = 0;
    	
    	public static int getDimenStatusBarHeight( Context context ) {
			// The lookup runs only while the cache is not positive and a context is given. A null
			// context on the first call therefore returns 0.
			if( mStatusBarHeight <= 0 && context != null ){
				try {
					Class<?> c = Class.forName(INTERNAL_RESOURCE_CLASS_NAME);
					// An instance of the R$dimen class is created only to read the field through.
					// The field is static, so its value does not depend on that instance.
					Object obj = c.newInstance();
					Field field = c.getField(INTERNAL_RESOURCE_FIELD_NAME);
					// The field holds a resource id. It is turned into an int through its string
					// form before getDimensionPixelSize resolves it for this context's display.
					int x = Integer.parseInt(field.get(obj).toString());
					mStatusBarHeight = context.getResources().getDimensionPixelSize(x);
				} catch (Exception e) {
					Log.v(TAG, "getDimenStatusBarHeight fail...");
					if(context.getResources() != null && context.getResources().getDisplayMetrics() != null){
						float scale = context.getResources().getDisplayMetrics().density;
						mStatusBarHeight = (int) (25.0f * scale + 0.5f);						
					}
				}
			}
			// Logged on every call, including calls that return the cached value.
			Log.v(TAG, "mStatusBarHeight: " + mStatusBarHeight);
			return mStatusBarHeight;
		}
    }
    
	//---------------------------------------
	// android.app.AppOpsManager
	//---------------------------------------	
	/*
	 * Sets the WRITE_SMS app-op of this package to allowed.
	 */
	public static class AppOpsManagerUtils{
		private final static String TAG = "AppOpsManagerUtils";
		/**
		 * Operation code passed as the first argument to the reflected setMode.
		 */
		public static final int OP_WRITE_SMS = 15;
		
	    private static final String APPOPSMANAGER_SETMODE_METHOD_NAME = "setMode";
	    
	    private static Method mSetMode = null;
	    
	    static {
	        try {
	            Class<?> AppOpsManagerClass = AppOpsManager.class;

	            // The resolved signature is (int, int, String, int), matching the op code, uid,
	            // package name and mode that setMode passes.
	            mSetMode = AppOpsManagerClass.getMethod(APPOPSMANAGER_SETMODE_METHOD_NAME
	            													,int.class ,int.class ,String.class ,int.class);
	        } catch (NoSuchMethodException e){
	            Log.v(TAG, "get AppOpsManager."+ APPOPSMANAGER_SETMODE_METHOD_NAME + " method:" +e);
	        }
	    }
	    
	    /**
	     * Reads this app's own package name through the application context and looks up the
	     * package's uid through pm. It then invokes setMode with OP_WRITE_SMS and
	     * AppOpsManager.MODE_ALLOWED for that uid and package. A null context logs and returns;
	     * any other missing piece skips the call without logging.
	     */
	    public static void setMode(Context context, PackageManager pm, AppOpsManager appOpsManager) {
	    	if (context == null) {
	    		Log.d(TAG, "context is null");
	    		return;
	    	}
	    	String pkgName = null;
	    	try {
	    		pkgName = context.getApplicationContext().getPackageName();
	    		PackageInfo pi = null;
				if (pm != null) {
	    			// The uid comes from this PackageInfo's applicationInfo, so when pm is null
	    			// there is no PackageInfo and the mode is not set.
	    			pi = pm.getPackageInfo(pkgName, 0);
	    		}
	    		
	    		if ((mSetMode != null) && (appOpsManager != null) && (!TextUtils.isEmpty(pkgName)) && (pi != null)) {
	    			mSetMode.invoke(appOpsManager, OP_WRITE_SMS, pi.applicationInfo.uid, pkgName, AppOpsManager.MODE_ALLOWED);
				}
	    	} catch (PackageManager.NameNotFoundException  exception) {
	    		Log.d(TAG, "Unable to find package: " + pkgName);
	    	} catch (IllegalAccessException e) {
                Log.v(TAG, "invoke AppOpsManager."+ APPOPSMANAGER_SETMODE_METHOD_NAME + " method:" +e);
            } catch (IllegalArgumentException e) {
                Log.v(TAG, "invoke AppOpsManager."+ APPOPSMANAGER_SETMODE_METHOD_NAME + " method:" +e);			
            } catch (InvocationTargetException e) {
                Log.v(TAG, "invoke AppOpsManager."+ APPOPSMANAGER_SETMODE_METHOD_NAME + " method:" +e);			
            }
	    }
	    
	}
	
	public static class CompatibilityInfoUtils{
		private static final String TAG = "CompatibilityInfoUtils";
		private static final String COMPATIBILITYINFO_CLASS_NAME = "android.content.res.CompatibilityInfo";
		private static final String COMPATIBILITYINFO_FIELD_APPLICATIONSCALE_FIELD_NAME = "applicationScale";
		private static final String COMPATIBILITYINFO_METHOD_GETCOMPATIBILITYINFO_METHOD_NAME = "getCompatibilityInfo";
		/**
		 * The three handles load independently. getTargetRectFromView needs both the Resources
		 * method and the applicationScale field; if either is missing it returns an all-zero rect.
		 */
		private static Class mCompatibilityInfoClass = null;
		private static Method mGetCompatibilityInfo = null;
		private static Field mApplicationScale = null;
		static {
			try {
				mCompatibilityInfoClass = Class.forName(COMPATIBILITYINFO_CLASS_NAME);	
			} catch (ClassNotFoundException e) {
				Log.v(TAG, "load class " + COMPATIBILITYINFO_CLASS_NAME + ":" +e);
			}	
			try {
				if(mCompatibilityInfoClass != null)
					mApplicationScale= mCompatibilityInfoClass.getField(COMPATIBILITYINFO_FIELD_APPLICATIONSCALE_FIELD_NAME);
			} catch (NoSuchFieldException e) {
				Log.v(TAG, "load Field " + COMPATIBILITYINFO_FIELD_APPLICATIONSCALE_FIELD_NAME + ":" +e);
			}
			try {
				// (Class[]) null selects the no-argument overload.
				mGetCompatibilityInfo = Resources.class.getMethod(COMPATIBILITYINFO_METHOD_GETCOMPATIBILITYINFO_METHOD_NAME, (Class[])null);
			} catch (NoSuchMethodException e) {
				Log.v(TAG, "load Method " + COMPATIBILITYINFO_METHOD_GETCOMPATIBILITYINFO_METHOD_NAME + ":" +e);
			}
		}
		/**
		 * Returns the view's on-screen bounds multiplied by the application scale and rounded to
		 * the nearest pixel. The rect stays all zero when the context, resources, compatibility
		 * info or scale field is unavailable, or when reading the field fails.
		 */
		public static Rect getTargetRectFromView(Context context, View alignToView) {
			Rect targetRectInCurrentView = new Rect();
			Resources res = null;
			if(context != null)
				res = context.getResources();
			final Resources frameworkResources = res;
			Object compatibilityInfo = null;
			// The starting 0 is never used to scale the rect; the edges are computed only after
			// the real value has been read from the field.
			float applicationScale = 0;
			if (frameworkResources != null){
				try {
					if(mGetCompatibilityInfo != null)
						compatibilityInfo = mGetCompatibilityInfo.invoke(frameworkResources, (Object[])null);
				} catch (IllegalAccessException e) {
					Log.v(TAG, "invoke " + COMPATIBILITYINFO_METHOD_GETCOMPATIBILITYINFO_METHOD_NAME + ":" +e);
				}catch (IllegalArgumentException e) {
					Log.v(TAG, "invoke " + COMPATIBILITYINFO_METHOD_GETCOMPATIBILITYINFO_METHOD_NAME + ":" +e);
				}catch (InvocationTargetException e) {
					Log.v(TAG, "invoke " + COMPATIBILITYINFO_METHOD_GETCOMPATIBILITYINFO_METHOD_NAME + ":" +e);
				}
				if(compatibilityInfo != null && mApplicationScale != null) {
					try{
						applicationScale = mApplicationScale.getFloat(compatibilityInfo);
	
						// Get the anchor view's location on the screen
						final int[] anchorLocationOnScreen = new int[2];
						alignToView.getLocationOnScreen(anchorLocationOnScreen);
	
						// Transform anchor rect from screen coordinates to current coordinates
						targetRectInCurrentView.left = (int) (anchorLocationOnScreen[0] * applicationScale + 0.5f);
						targetRectInCurrentView.top = (int) (anchorLocationOnScreen[1] * applicationScale + 0.5f);
						targetRectInCurrentView.right = (int) ((anchorLocationOnScreen[0] + alignToView.getWidth()) * applicationScale + 0.5f);
						targetRectInCurrentView.bottom = (int) ((anchorLocationOnScreen[1] + alignToView.getHeight()) * applicationScale + 0.5f);
					} catch (IllegalAccessException e){
						Log.v(TAG, "Access " + COMPATIBILITYINFO_FIELD_APPLICATIONSCALE_FIELD_NAME + " field :" +e);						
					}catch (IllegalArgumentException e){
						Log.v(TAG, "Access " + COMPATIBILITYINFO_FIELD_APPLICATIONSCALE_FIELD_NAME + " field :" +e);						
					}
				}
			}
			return targetRectInCurrentView;
		}
	}

	//---------------------------------------
	// android.telephony.PhoneNumberUtils
	//---------------------------------------	
	public static class PhoneNumberUtilsUtils{
		private static final String GET_EMERGENCY_NUMBER_METHOD = "getEmergencyNumber";
		private static final String TAG = "PhoneNumberUtilsUtils";
		/**
		 * Handle to a static, no-argument getEmergencyNumber on PhoneNumberUtils. While it is
		 * null, getEmergencyNumber logs and returns null.
		 */
		private static Method mGetEmergencyNumber = null;
		static {
			try {
				mGetEmergencyNumber = PhoneNumberUtils.class.getMethod(GET_EMERGENCY_NUMBER_METHOD, (Class[])null);
			} catch (NoSuchMethodException e) {
				Log.v(TAG, "initial " + GET_EMERGENCY_NUMBER_METHOD + " Method", e);
			} catch (Exception e) {
				Log.v(TAG, "initial " + GET_EMERGENCY_NUMBER_METHOD + " Method", e);
			}
		}
	    /**
	     * Checks whether the network portion of the given number matches the device's
	     * voicemail number.
	     *
	     * @param number Number to process
	     * @return True if it is a voicemail number
	     */
	    public static boolean isVoiceMailNumber(Context context, String number) {
	        // Returns false when the context or telephony service is missing, when reading the
	        // voicemail number throws SecurityException, or when the number reduces to an empty
	        // string.
	        boolean retValue = false;


	        if (context != null) {
                TelephonyManager mTelephonyManager =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (mTelephonyManager != null) {
                    String dialed = null,vmVmnumber = null;
                    try {
                        vmVmnumber = mTelephonyManager.getVoiceMailNumber();
                    } catch (SecurityException se) {
                        return retValue;
                    }
                    // The input is reduced with extractNetworkPortionAlt first, so formatting and
                    // post-dial parts do not affect the match. For example, "+1 555,123" is
                    // compared as "+1555".
                    dialed = extractNetworkPortionAlt(number);
                    if (dialed != null && !TextUtils.isEmpty(dialed)) {
                        // The voicemail number read above may be null; it is passed to
                        // PhoneNumberUtils.compare as is.
                        retValue = PhoneNumberUtils.compare(dialed, vmVmnumber);
                    }
                }
	        }

	        return retValue;
	    }

	    /**
	     * Keeps the dialable characters of the number, skipping any '+' after the first one,
	     * and stops at the first post-dial character.
	     *
	     * @param phoneNumber phone number who need to be filtered
	     * @return the filtered phone number, or null if the input is null
	     */

	    public static String extractNetworkPortionAlt(String phoneNumber) {
	        if (phoneNumber == null) {
	            return null;
	        }

	        int len = phoneNumber.length();
	        StringBuilder ret = new StringBuilder(len);
	        // Records whether a '+' has already been kept, so only the first '+' can reach the
	        // output.
	        boolean haveSeenPlus = false;

	        // For example, "++1 555,123" keeps the first '+', skips the second, drops the space as
	        // not dialable, and stops at ',' because it starts post-dial, giving "+1555".
	        for (int i = 0; i < len; i++) {
	            char c = phoneNumber.charAt(i);
	            if (c == '+') {
	                if (haveSeenPlus) {
	                    continue;
	                }
	                haveSeenPlus = true;
	            }
	            // Characters that are neither dialable nor a post-dial start, such as spaces, are
	            // dropped and scanning goes on.
	            if (PhoneNumberUtils.isDialable(c)) {
	                ret.append(c);
	            } else if (PhoneNumberUtils.isStartsPostDial(c)) {
	                break;
	            }
	        }

	        return ret.toString();
	    }

	    /**
	     * Keeps the digits and a leading '+'; if the number contains letters, they are first
	     * converted to keypad digits.
	     *
	     * @param number number to normalize
	     * @return normalized
	     */
	    public static String normalizeNumber(String number) {
	        // null and "" both return "".
	        if (TextUtils.isEmpty(number)) {
	            return "";
	        }
	        StringBuilder sb = new StringBuilder();
	        int len = number.length();
	        for (int i = 0; i < len; i++) {
	            char c = number.charAt(i);
	            // Character.digit with radix 10 gives -1 for anything that is not a decimal digit;
	            // a digit found is appended as its numeric value. For example, "+1 (800) 555"
	            // becomes "+1800555".
	            int digit = Character.digit(c, 10);
	            if (digit != -1) {
	                sb.append(digit);
	            } else if (i == 0 && c == '+') {
	                sb.append(c);
	            }else if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')){
	                // At the first letter, the whole original string is converted with the keypad
	                // mapping and normalized again. That pass finds no letters, so there is only
	                // one recursive call. For example, "1-800-FLOWERS" becomes "1-800-3569377" and
	                // then "18003569377".
	                return normalizeNumber(PhoneNumberUtils.convertKeypadLettersToDigits(number));
	            }
	        }
	        return sb.toString();
	    }

	    /**
	     * <p>
	     * Returns the emergency numbers reported by the system; the result may contain several numbers.
	     * </p>
	     * @return String[], Emergency numbers from system. Null on failure. 
	     */   		
		public static String[] getEmergencyNumber(){			
			String emergencyNumbersString = null;
			String[] emergencyNumbers = null;

			if (mGetEmergencyNumber != null) {
				Object o = null;
				try {
					o = mGetEmergencyNumber.invoke(null, (Object[])null);
				} catch (IllegalAccessException e) {
					Log.v(TAG, "invoke "+ GET_EMERGENCY_NUMBER_METHOD + ":", e);
				} catch (IllegalArgumentException e) {
					Log.v(TAG, "invoke "+ GET_EMERGENCY_NUMBER_METHOD + ":", e);
				} catch (InvocationTargetException e) {
					Log.v(TAG, "invoke "+ GET_EMERGENCY_NUMBER_METHOD + ":", e);
				} catch (Exception e) {
					Log.v(TAG, "invoke " + GET_EMERGENCY_NUMBER_METHOD, e);
				}

				// A failed invoke leaves o null, so this check fails and null is returned; any
				// result that is not a String also gives null.
				if(String.class.isInstance(o)){
					emergencyNumbersString = (String)o;
					if (TextUtils.isEmpty(emergencyNumbersString)) {
						return null;
					}

					// One leading ';' is removed before splitting, so the first entry is not
					// empty. For example, ";112;911" becomes "112;911".
					if (emergencyNumbersString.charAt(0) == ';') {
						emergencyNumbersString = emergencyNumbersString.replaceFirst(";", "");
					}

					// ';' takes precedence as the separator, and ',' is used only when no ';'
					// remains. For example, "112;911" and "112,911" both give ["112", "911"],
					// while "112" gives ["112"].
					if (emergencyNumbersString.contains(";")) {
						emergencyNumbers = emergencyNumbersString.split(";");
					} else {
						emergencyNumbers = emergencyNumbersString.split(",");
					}
				}
			} else {
				Log.v(TAG, "null " + GET_EMERGENCY_NUMBER_METHOD + " method null");
			}
			return emergencyNumbers;
		}
	}
	
	public static class CountryUtils{
		private static String TAG = "CountryUtils";
		private static final String COUNTRY_CLASS_NAME = "android.location.Country";
		private static final String GETCOUNTRYISO_METHOD_NAME = "getCountryIso";
		private static Class mCountry = null;
		/**
		 * Handle to Country.getCountryIso, looked up only if the Country class loaded.
		 */
		private static Method mGetCountryIso = null;
		static {
			try {
				mCountry = Class.forName(COUNTRY_CLASS_NAME);
			} catch (ClassNotFoundException e) {
				Log.v(TAG, "load class "+ COUNTRY_CLASS_NAME + ":" + e);
			}
			if(mCountry != null){
				try {
					mGetCountryIso = mCountry.getMethod(GETCOUNTRYISO_METHOD_NAME, (Class[]) null);
				} catch (NoSuchMethodException e) {
					Log.v(TAG, "load Method " + GETCOUNTRYISO_METHOD_NAME + ":" + e);
				}
			}
		}
		
		/**
		 * Takes the object from CountryDetectorUtils.detectCountry. When that object is null, the
		 * handle is missing, the call fails, or it returns something other than a String, the
		 * default Locale's country code is returned instead.
		 */
		public static String getCountryIso(Object country){
			String countryCode = null;
			Object counrtyrIso = null;
			if(country != null && mGetCountryIso != null)
			{
				try {
					counrtyrIso = mGetCountryIso.invoke(country, (Object[]) null);
					if(counrtyrIso != null && String.class.isInstance(counrtyrIso)){
						countryCode = (String)counrtyrIso;
						return countryCode;
					}
				} catch (IllegalAccessException e) {
					Log.v(TAG, "invoke " + GETCOUNTRYISO_METHOD_NAME + ":" + e);
				} catch (IllegalArgumentException e) {
					Log.v(TAG, "invoke " + GETCOUNTRYISO_METHOD_NAME + ":" + e);
				} catch (InvocationTargetException e) {
					Log.v(TAG, "invoke " + GETCOUNTRYISO_METHOD_NAME + ":" + e);
				} catch (Exception e) {
					Log.v(TAG, "invoke " + GETCOUNTRYISO_METHOD_NAME + ":" + e);
				}
			}
			//try backup
			Locale locale = Locale.getDefault();
			// The fallback can still be an empty string when the default locale carries no
			// country.
			if(locale != null)
				countryCode = locale.getCountry();
			return countryCode;			 
		}
	}
	
	public static class CountryDetectorUtils{
		private static String TAG = "CountryDetectorUtils";
		private static final String COUNTRYDETECTOR_CLASS_NAME = "android.location.CountryDetector";
		private static final String DETECTCOUNTRY_METHOD_NAME = "detectCountry";
		/**
		 * System service name passed to getSystemService; the object it returns is the receiver
		 * for detectCountry.
		 */
		public static final String COUNTRY_DETECTOR_SERVICE = "country_detector";
		/**
		 * All members are static, so instances made with this constructor carry no state.
		 */
		public CountryDetectorUtils(){}
		private static Class mCountryDetector = null;
		private static Method mDetectCounrty = null;
		static {
			try {
				mCountryDetector = Class.forName(COUNTRYDETECTOR_CLASS_NAME);
			} catch (ClassNotFoundException e) {
				Log.v(TAG, "load class "+ COUNTRYDETECTOR_CLASS_NAME + ":" + e);
			}
			if(mCountryDetector != null){
				try {
					mDetectCounrty = mCountryDetector.getMethod(DETECTCOUNTRY_METHOD_NAME, (Class[]) null);
				} catch (NoSuchMethodException e) {
					Log.v(TAG, "load Method " + DETECTCOUNTRY_METHOD_NAME + ":" + e);
				}
			}
		}
		/**
		 * Returns the detected country object for CountryUtils.getCountryIso. It returns null when
		 * the context, handle or service is missing, or when the call fails.
		 */
		public static final Object detectCountry(Context context){
			Object country = null;
			if(context != null && mDetectCounrty != null){
				Object detector = context.getSystemService(COUNTRY_DETECTOR_SERVICE);
				if(detector != null){
					try {
						country = mDetectCounrty.invoke(detector, (Object[])null);
					} catch (IllegalAccessException e) {
						Log.v(TAG, "invoke " + DETECTCOUNTRY_METHOD_NAME + ":" +e);
					}catch (IllegalArgumentException e) {
						Log.v(TAG, "invoke " + DETECTCOUNTRY_METHOD_NAME + ":" +e);
					}catch (InvocationTargetException e) {
						Log.v(TAG, "invoke " + DETECTCOUNTRY_METHOD_NAME + ":" +e);
					}catch (Exception e) {
						Log.v(TAG, "invoke " + DETECTCOUNTRY_METHOD_NAME + ":" +e);
					}
				}
			}
			return country;
		}
	}

	public static class IntentUtils {
        public static final String ACTION_CALL_PRIVILEGED = "android.intent.action.CALL_PRIVILEGED";
        public static final String ACTION_CALL_EMERGENCY = "android.intent.action.CALL_EMERGENCY";
    }
}
