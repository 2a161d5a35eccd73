/*
 * Wraps Java reflection so callers can call public methods, read public fields, build objects
 * through public constructors and set a declared boolean field, naming classes and members by
 * string. The public entry points resolve a class with Class.forName and look up the member
 * through the private helpers reflectMethod and reflectField, which throw IllegalArgumentException
 * when a lookup fails. Every failure reaches the caller as an IllegalArgumentException whose cause
 * chain holds the original problem. This includes a null member name, a missing class, an access
 * error or an exception thrown by the called code.
 */
package com.htc.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Basic reflection utilities for common reflection operations
 */
public class PhoneReflector {

    /**
     * Method reflection wrapper
     * @param o the instance which call this method
     * @param parms the arguments passed to the method
     * @param src the name of the method to be called
     * @param parms2 the parameter types
     * @return the return value of the invoked method
     * @exception NoSuchMethodException the method name is null
     */
    public static Object invokeMethod(Object o, Object[] parms, String src, Class... parms2)
            throws NoSuchMethodException, IllegalArgumentException {

        try {
            Method _method = null;

            if (src != null) {

                // The lookup uses the runtime class of o and getMethod, so only public methods,
                // declared or inherited, match, and parms2 must list the exact parameter types; a
                // null o fails here with a NullPointerException that the catch below wraps.
                _method = reflectMethod(o.getClass().getName(), src, parms2);

            } else {
                // This is thrown inside the try, so the catch-all below turns it into an
                // IllegalArgumentException; callers never see NoSuchMethodException itself.
                throw new NoSuchMethodException();
            }

            return _method.invoke(o, parms);

        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);

        } catch (InvocationTargetException e) {
            // The exception thrown by the invoked method is the cause of this
            // InvocationTargetException, so it sits two levels down the cause chain of what the
            // caller receives.
            throw new IllegalArgumentException(e);

        } catch (NullPointerException e) {
            throw new IllegalArgumentException(e);

        } catch (Exception e) {
            // A lookup failure from reflectMethod is already an IllegalArgumentException and is
            // wrapped once more here, so its underlying cause is also two levels down.
            throw new IllegalArgumentException(e);
        }

    }

    /**
     * Static method reflection wrapper
     * @param sourceClass the name of the class which declares this method
     * @param parms the arguments passed to the method
     * @param src the name of the method to be called
     * @param parms2 the parameter types
     * @return the return value of the invoked method
     * @exception NoSuchMethodException the method name is null
     */
    public static Object invokeMethod(String sourceClass, Object[] parms, String src,
            Class... parms2) throws NoSuchMethodException, IllegalArgumentException {

        try {
            Method _method = null;

            if (src != null) {

                _method = reflectMethod(sourceClass, src, parms2);

            } else {
                throw new NoSuchMethodException();
            }

            // The null receiver is ignored for a static method; if the named method is an instance
            // method, invoke throws NullPointerException, which the catch below wraps.
            return _method.invoke(null, parms);

        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);

        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException(e);

        } catch (NullPointerException e) {
            throw new IllegalArgumentException(e);

        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }

    }

    /**
     * Field reflection wrapper
     *
     * @param o
     * @param src
     * @return the retrieved field object
     * @exception IllegalArgumentException
     */
    public static Object invokeField(Object o, String src) throws NoSuchMethodException,
            IllegalArgumentException {

        try {
            Field _field = null;

            if (src != null) {

                _field = reflectField(o.getClass().getName(), src);

            } else {
                throw new NoSuchMethodException();
            }
            return _field.get(o);

        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }

    }

    /**
     * Static field reflection wrapper
     *
     * @param sourceClass
     * @param field
     * @return the retrieved field obj
     * @exception IllegalArgumentException
     */
    public static Object invokeField(String sourceClass, String field) throws NoSuchMethodException,
            IllegalArgumentException {

        try {
            Field _field = null;

            if (field != null) {
                _field = reflectField(sourceClass, field);
            } else {
                throw new NoSuchMethodException();
            }

            // Passing null as the instance works only for a static field; for an instance field
            // get throws NullPointerException, which becomes an IllegalArgumentException.
            return _field.get(null);

        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }

    }

    /**
     * Get method from class.
     * @param sourceClass the source class
     * @param method the method
     * @param parms the parms
     * @return the method object
     * @exception IllegalArgumentException can't get method
     */
    private static Method reflectMethod(String sourceClass, String method, Class... parms)
            throws IllegalArgumentException {
        try {
            Class<?> _cls = Class.forName(sourceClass);
            return _cls.getMethod(method, parms);
        } catch (Exception e) {
            // The stack trace is printed before rethrowing, so every failed lookup is logged even
            // though the caller also receives the exception.
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Get public field from class.
     */
    private static Field reflectField(String sourceClass, String field)
            throws IllegalArgumentException {
        try {
            Class<?> _cls = Class.forName(sourceClass);
            // getField returns only public fields, including inherited ones; a non-public field
            // ends in NoSuchFieldException wrapped as IllegalArgumentException.
            return _cls.getField(field);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Create specific object by class name
     * @param sourceClass the source class
     * @param parms the constructor arguments
     * @param argCls the constructor parameter types
     * @return the created obj
     * @exception IllegalArgumentException the error
     */
    public static Object createObject(String sourceClass, Object[] parms, Class[] argCls)
            throws IllegalArgumentException {
        try {
            Constructor constructor = null;
            Class<?> _cls = Class.forName(sourceClass);
            // A null parms selects the public no-argument constructor and argCls is then ignored.
            // Otherwise argCls must match a public constructor exactly, for example new
            // Class[]{String.class} with parms new Object[]{"a"}.
            if (parms == null)
                constructor = _cls.getConstructor();
            else
                constructor = _cls.getConstructor(argCls);

            // When parms is null, the null array stands for an empty argument list, which fits the
            // no-argument constructor chosen above.
            return constructor.newInstance(parms);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException(e);
        } catch (NullPointerException e) {
            throw new IllegalArgumentException(e);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Set the boolean field value
     * @param target target class object
     * @param field field name
     * @param value boolean value
     */
    public static void setBooleanField(Object target, String field, boolean value) throws IllegalArgumentException {
        if (target == null) throw new IllegalArgumentException("target is null");

        try {
            Class cls = target.getClass();
            // getDeclaredField looks only at fields declared by the target's exact runtime class,
            // so a field inherited from a superclass is not found.
            Field _field = cls.getDeclaredField(field);
            _field.setAccessible(true);
            _field.setBoolean(target, value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
