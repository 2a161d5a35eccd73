/*
 * Reflection helpers that catch every exception, print its stack trace and, instead of throwing,
 * return null or, in the generic overloads, a caller-supplied default. Lookups go by class name,
 * public method name with parameter types, or declared field name. The other wrappers in this
 * package build on them, and getSharedPrefsFile uses the generic invoke path on Context.
 */
package com.htc.wrap.messaging;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class HtcWrapUtils {

  private static final String TAG = "HtcWrapUtils";

  private HtcWrapUtils() {
  }

  /**
   * Returns null when the class cannot be loaded, so callers must check before use.
   */
  public static Class<?> classForName(String name) {
    Class<?> c = null;
    try {
      c = Class.forName(name);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return c;
  }

  /*
   * invoke method before Method set as accessible
   */
  public static Object invokeMethod(Method method, Object obj, Object... args) {
    Object ret = null;
    try {
      // obj is null for static methods, and args are passed through unchanged.
      ret = method.invoke(obj, args);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return ret;
  }

  public static Method getMethod(Class<?> clazz, String methodName, Class<?>... paramTypes) {
    Method m = null;
    try {
      // Class.getMethod finds public methods only, inherited ones included; a null clazz throws
      // inside the try and also yields null.
      m = clazz.getMethod(methodName, paramTypes);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return m;
  }

  public static Object invokeMethod(Class<?> clazz, Object object, String methodName,
      Class<?>[] paraTypes, Object... args) {
    Object ret = null;
    if (clazz == null) {
      Log.w(TAG, "method '" + methodName + "''s class is null");
    } else {
      try {
        Method method = clazz.getMethod(methodName, paraTypes);
        // Lets the call proceed even when the declaring class itself is not public.
        method.setAccessible(true);
        ret = method.invoke(object, args);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return ret;
  }

  /**
   * r is both default and result: it is kept when the class is null or the call throws, but a
   * successful call returning null, as a void method does, replaces it with null.
   */
  public static <T> T invokeMethod(Class<?> clazz, Object object, String methodName,
      Class<?>[] paraTypes, Object[] args, T r) {
    if (clazz == null) {
      Log.w(TAG, "method '" + methodName + "''s class is null");
      return r;
    }
    try {
      Method method = clazz.getMethod(methodName, paraTypes);
      method.setAccessible(true);
      // The cast is unchecked because of erasure, so a result of another type passes here and
      // fails only where the caller uses it.
      r = (T) method.invoke(object, args);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return r;
  }

  public static <T> T invokeMethod(String className, Object object, String methodName,
      Class<?>[] paraTypes, Object[] args, T r) {
    try {
      // A class that fails to load becomes null, which the overload above handles by logging and
      // returning r.
      Class<?> clazz = HtcWrapUtils.classForName(className);
      r = invokeMethod(clazz, object, methodName, paraTypes, args, r);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return r;
  }
  
  public static Field getDeclaredField(Class<?> clazz, String fieldName) {
    Field f;
    try {
        // Sees only fields declared by this exact class, not inherited ones.
        f = clazz.getDeclaredField(fieldName);
        f.setAccessible(true);
    } catch (Exception e) {
        e.printStackTrace();
        f = null;
    }
    return f;
  }

  public static Object getFieldValue(Field field, Object target) {
    Object retVal;
    try {
        // target is null for static fields.
        retVal = field.get(target);
    } catch (Exception e) {
        retVal = null;
        e.printStackTrace();
    }
    return retVal;
  }

  public static Object getFieldValue(Class<?> clazz, Object object, String fildName) {
    Object retVal = null;
    try {
      // Unlike getDeclaredField above, the field is not made accessible, so a field this class may
      // not read gives null.
      Field field = clazz.getDeclaredField(fildName);
      retVal = field.get(object);
    } catch (Exception e) {
      retVal = null;
      e.printStackTrace();
    }
    return retVal;
  }

  public static File getSharedPrefsFile(Context context, String name) {
    final String methodName = "getSharedPrefsFile";
    
    final Class<?>[] paraTypes = new Class<?>[] { String.class };
    final Object[] args = new Object[] { name };
    // Passing null as the default makes any failure return null rather than a File.
    return invokeMethod(Context.class, context, methodName, paraTypes, args, null);
  }
  
  public static String getDefaultSharedPreferencesName(Context context) {
    // For example, package "com.example.app" gives "com.example.app_preferences".
    return context.getPackageName() + "_preferences";
  }
}
