/*
 * Gesture listener that feeds an activity's touch events to a GestureDetector and forwards single
 * taps, double taps and a derived quadruple tap to that activity by reflection. Each forwarding
 * handler reads its own method name at run time, asks TouchListenerReflection for a method of that
 * name on the activity and invokes it with the event; a MethodNotSupportedException makes the
 * handler return false. A quadruple tap is two double taps less than one second apart and less
 * than 100 units apart on each axis. The activity has to pass its touch events to onTouchEvent for
 * any handler to fire.
 */
package com.belnevo.cameraprank.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.lang.reflect.Method;

import org.apache.http.MethodNotSupportedException;

public class TouchListener implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

	private Activity parentActivity;
	/**
	 * lastTimeQuadruple holds the nanoTime of the last unpaired double tap and is reset to 0 once
	 * a pair forms; maxTimeQuadruple is 1,000,000,000 ns, one second.
	 */
	private long lastTimeQuadruple = 0, maxTimeQuadruple = 1000000000;
	private MotionEvent lastMotionEventQuadruple;
	
	private GestureDetector detector;
	
	public TouchListener(Activity parentActivity){
		// The same object receives both the gesture and the double-tap callbacks.
		this.detector = new GestureDetector(parentActivity, this);
		this.detector.setOnDoubleTapListener(this);
		this.parentActivity = parentActivity;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		// Returns false and forwards nothing to the activity.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	
	public boolean onQuadrupleTap(MotionEvent e) {
		boolean returnValue = true;
		
		try {
			// The anonymous class's enclosing method yields "onQuadrupleTap", so the activity must
			// declare a method with that name.
			String methodName = new Object(){}.getClass().getEnclosingMethod().getName();
			Method method = TouchListenerReflection.findMethod(parentActivity, methodName);
			TouchListenerReflection.invoke(parentActivity, method, e);
			
		} catch (MethodNotSupportedException e1){
			returnValue = false;
		}
		
		return returnValue;
	}
	
	@SuppressLint("Recycle")
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		
		boolean returnValue = true;
		// Example: a first double tap is stored; a second one 0.6 s later and 40 and 30 units away
		// is answered by onQuadrupleTap at the midpoint, and the activity's onDoubleTap is not
		// invoked for it.
		if ((System.nanoTime()-lastTimeQuadruple)<maxTimeQuadruple){
			/*Check if touch position is the same*/
			lastTimeQuadruple = 0;
			if (Math.abs(e.getX()-lastMotionEventQuadruple.getX())<100 && Math.abs(e.getY()-lastMotionEventQuadruple.getY())<100){
				MotionEvent newEvt = MotionEvent.obtain(e.getDownTime(), e.getEventTime(),
						e.getAction(), (e.getX()+lastMotionEventQuadruple.getX())/2.0f, (e.getY()+lastMotionEventQuadruple.getY())/2.0f, e.getMetaState());
				return onQuadrupleTap(newEvt);
			} else {
				// A double tap that is too far away becomes the new first tap of a pair and is
				// still forwarded as a double tap.
				lastMotionEventQuadruple = MotionEvent.obtain(e);
				lastTimeQuadruple = System.nanoTime();
			}
		} else {
			lastMotionEventQuadruple = MotionEvent.obtain(e);
			lastTimeQuadruple = System.nanoTime();
		}
		
		try {
			// Resolves to "onDoubleTap", the name looked up on the activity.
			String methodName = new Object(){}.getClass().getEnclosingMethod().getName();
			Method method = TouchListenerReflection.findMethod(parentActivity, methodName);
			TouchListenerReflection.invoke(parentActivity, method, e);
			
		} catch (MethodNotSupportedException e1){
			returnValue = false;
		}
		
		return returnValue;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		
		boolean returnValue = true;
		
		try {
			// Resolves to "onSingleTapConfirmed", the name looked up on the activity.
			String methodName = new Object(){}.getClass().getEnclosingMethod().getName();
			Method method = TouchListenerReflection.findMethod(parentActivity, methodName);
			TouchListenerReflection.invoke(parentActivity, method, e);
			
		} catch (MethodNotSupportedException e1){
			returnValue = false;
		}
		
		return returnValue;
	}
	
	/**
	 * Without this forwarding, the detector sees no events and none of the callbacks above fire.
	 */
	public void onTouchEvent(MotionEvent event){
		detector.onTouchEvent(event);
	}

}
