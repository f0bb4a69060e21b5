/*
 * A ViewPager whose touch interception swallows two exception types from the base class and
 * reports "not intercepted" instead.
 */
package com.telvatix.hs.myview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager{

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) 
	{
		// When either exception is caught, false is returned, so the event goes on to the child
		// views.
		try 
		{
			return super.onInterceptTouchEvent(event);
		}
		catch (IllegalArgumentException  e) 
		{
			return false;
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			return  false;
		}
	}
	
	
}
