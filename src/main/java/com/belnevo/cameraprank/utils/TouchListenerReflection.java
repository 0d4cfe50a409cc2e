package com.belnevo.cameraprank.utils;

import android.app.Activity;
import android.view.MotionEvent;

import java.lang.reflect.Method;

import org.apache.http.MethodNotSupportedException;

/**
 * Finds and calls the activity's public gesture handlers by name. Each handler takes the
 * MotionEvent; a missing or failing handler is reported as MethodNotSupportedException.
 */
public class TouchListenerReflection {

	public static Method findMethod(Activity activity, String name) throws MethodNotSupportedException {
		try {
			return activity.getClass().getMethod(name, MotionEvent.class);
		} catch (NoSuchMethodException e) {
			throw new MethodNotSupportedException(name);
		}
	}

	public static void invoke(Activity activity, Method method, MotionEvent event) throws MethodNotSupportedException {
		try {
			method.invoke(activity, event);
		} catch (Exception e) {
			throw new MethodNotSupportedException(method.getName(), e);
		}
	}
}
