/*
 * Gallery subclass whose overridden setters replace the caller's argument with a fixed value,
 * pinning animation duration and fling callbacks regardless of what is requested.
 */
package com.melnevex.ui.custom;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.Gallery;

public class FligOneGallery  extends Gallery 
{
	
	private  int _orient=Configuration.ORIENTATION_UNDEFINED;

	public FligOneGallery(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
	@Override
	public void setAnimationDuration(int animationDurationMillis)
	{
		// Any requested duration becomes 0, so scrolling between items happens without animation.
		super.setAnimationDuration(0);
	}

	// Ignores horizontal fling velocity
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
    {
        return super.onFling(e1, e2, 0, velocityY);
    }

	public void setOrieantation(int orieantation)
	{
		_orient = orieantation;
	}
	@Override
	public void setCallbackDuringFling(boolean shouldCallback)
	{
		// Selection callbacks during a fling stay off, because false is always passed whatever the
		// caller asks for.
		super.setCallbackDuringFling(false);
	}
	@Override
	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener)
	{
		super.setOnItemSelectedListener(listener);
	}
	
	@Override
	public void setSelection(int position)
	{
		super.setSelection(2);
	}
	

}
