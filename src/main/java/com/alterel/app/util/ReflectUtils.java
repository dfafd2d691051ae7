/*
 * Reads fields and calls methods by name through reflection, lifting access checks with
 * setAccessible. Field reads and inherited-method calls climb from the runtime class through its
 * superclasses, stopping before Object. Any failure yields null, which callers cannot tell apart
 * from a real null value.
 */
package com.alterel.app.util;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtils {

	/**
	 * The first matching field found from the runtime class upward wins, so a subclass field hides
	 * a same-named field higher up; obj must be non-null.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Object getFieldValue(Object obj, String fieldName) {
		Class objClass = obj.getClass();
		Object ret = null;
		while (objClass != Object.class) {
			try {
				Field f = objClass.getDeclaredField(fieldName);
				f.setAccessible(true);
				ret = f.get(obj);
				break;
			} catch (Exception e) {
				objClass = objClass.getSuperclass();
			}
		}
		return ret;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Object invokeMethod(Object obj, String methodName, Class[] types, Object[] args) {
		Class objClass = obj.getClass();
		Object ret = null;
		try {
			Method method = objClass.getDeclaredMethod(methodName, types);
			method.setAccessible(true);
			ret = method.invoke(obj, args);
		} catch (java.lang.NoSuchMethodException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Object invokeInheritedMethod(Object obj, String methodName, Class[] types, Object[] args) {
		if (obj == null || TextUtils.isEmpty(methodName)) {
			return null;
		}
		Class objClass = obj.getClass();
		Method method = null;
		// A missing method is expected while climbing, so NoSuchMethodException is swallowed
		// silently before moving to the superclass.
		while (objClass != Object.class) {
			try {
				method = objClass.getDeclaredMethod(methodName, types);
				break;
			} catch (java.lang.NoSuchMethodException e) {
			} catch (Exception e) {
				e.printStackTrace();
			}
			objClass = objClass.getSuperclass();
		}
		if (method != null) {
			try {
				method.setAccessible(true);
				return method.invoke(obj, args);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
