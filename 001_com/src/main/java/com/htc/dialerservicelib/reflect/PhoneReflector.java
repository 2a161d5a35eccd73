/*
 * Wraps Java reflection so callers can build objects, call public methods and read public fields
 * by class and member name, and write a boolean field directly. The public methods resolve classes
 * with Class.forName and find members through the private reflectMethod and reflectField helpers.
 * Exceptions, including one thrown by the target code itself, reach the caller rethrown as
 * IllegalArgumentException.
 */
package com.htc.dialerservicelib.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection tools
 */
public class PhoneReflector {

	public static Object createObject(String className , Object[] values, Class[] classes) throws IllegalArgumentException {
		try {
			Class cls = Class.forName(className);
			Constructor constructor = null;
			// A null values array selects the public no-argument constructor and ignores classes;
			// otherwise classes must match a public constructor's parameter types exactly, or
			// getConstructor fails and the error is wrapped.
			if(values == null) {
				constructor = cls.getConstructor();
			} else {
				constructor = cls.getConstructor(classes);
			}
			// newInstance accepts a null array as no arguments; an exception thrown inside the
			// constructor arrives as InvocationTargetException and is wrapped like the rest.
			return constructor.newInstance(values);
		} catch(IllegalAccessException e) {
			throw new IllegalArgumentException(e);
		} catch(InvocationTargetException e) {
			throw new IllegalArgumentException(e);
		} catch(NullPointerException e) {
			throw new IllegalArgumentException(e);
		} catch(Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
	public static Object invokeMethod(Object object, Object[] values, String methodName, Class ... pars) throws NoSuchMethodException, IllegalArgumentException {
		try {
			// The NoSuchMethodException thrown for a null name is caught by the last catch clause,
			// so callers receive it wrapped in IllegalArgumentException rather than as the
			// declared checked exception.
			if (methodName == null) {
				throw new NoSuchMethodException();
			}
			// getMethod looks the method up by the object's runtime class name, so only public
			// methods are found, inherited ones included; a null object fails here and is wrapped.
			Method _method = reflectMethod(object.getClass().getName(),methodName, pars);
			return _method.invoke(object, values);
		} catch(IllegalAccessException e) {
			throw new IllegalArgumentException(e);
		} catch(InvocationTargetException e) {
			throw new IllegalArgumentException(e);
		} catch(NullPointerException e) {
			throw new IllegalArgumentException(e);
		} catch(Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static Object invokeMethod(String className, Object[] values, String methodName, Class ... pars) throws NoSuchMethodException, IllegalArgumentException {
		try {
			if (methodName == null) {
				throw new NoSuchMethodException();
			}
			Method _method = reflectMethod(className,methodName, pars);
			// The receiver is null, so only static methods can be called through this overload.
			return _method.invoke(null, values);
		} catch(IllegalAccessException e) {
			throw new IllegalArgumentException(e);
		} catch(InvocationTargetException e) {
			throw new IllegalArgumentException(e);
		} catch(NullPointerException e) {
			throw new IllegalArgumentException(e);
		} catch(Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
	public static Object invokeField(Object object,String fieldname) throws NoSuchMethodException, IllegalArgumentException {
		try {
			if (fieldname == null) {
				throw new NoSuchMethodException();
			}
			Field _field = reflectField(object.getClass().getName(),fieldname);
			return _field.get(object);
		} catch(Exception e) {
			throw new IllegalArgumentException(e);
		} 
	}
	public static Object invokeField(String className,String fieldname) throws NoSuchMethodException, IllegalArgumentException {
		try {
			if (fieldname == null) {
				throw new NoSuchMethodException();
			}
			Field _field = reflectField(className,fieldname);
			// Reads with a null receiver, so the field must be static.
			return _field.get(null);
		} catch(Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
	/**
	 * Get method for issuing
	 */ 
	private static Method reflectMethod(String className, String methodName, Class ... pars) throws IllegalArgumentException {
		try {
			Class _cls = Class.forName(className);
			return _cls.getMethod(methodName, pars);
		} catch (Exception e) {
			// The stack trace is printed and the exception wrapped here, and the calling method
			// wraps it again, so the original cause sits two levels deep.
			e.printStackTrace();
			throw new IllegalArgumentException(e);
		}
	}
	/**
	 * Get field for issuing
	 */ 
	private static Field reflectField(String className, String metName) throws IllegalArgumentException {
		try {
			Class _cls = Class.forName(className);
			return _cls.getField(metName);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalArgumentException(e);
		}
	}
	/**
	 * Set the boolean field of the object
	 */
	 public static void setBooleanField(Object obj ,String field,boolean value)  throws IllegalArgumentException {  
        if (obj == null) {
            throw new IllegalArgumentException("target is null");
        }
	       try {
	           Class<?> ownerClass = obj.getClass(); 
	           // getDeclaredField sees only fields declared on the exact class, not inherited
	           // ones.
	           Field params = ownerClass.getDeclaredField(field);  
	           // setAccessible lets private or protected fields be written; setBoolean fails if
	           // the field is not boolean, and either failure is wrapped.
	           params.setAccessible(true);
	           params.setBoolean(obj, value);    

	       } catch (Exception e) {  
	           throw new IllegalArgumentException(e);
	       }     
	}  
}
