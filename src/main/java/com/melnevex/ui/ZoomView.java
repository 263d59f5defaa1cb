/*
 * Shows one drawable fitted inside the view and drawn through _currentMatrix, a zoom matrix
 * inherited from BaseZoomView, while reporting loading state to a BlockViewListener.
 * calculateFitSize sizes the image to the view, and onDraw places it right-aligned and vertically
 * centred before the matrix is applied. setBlockViewListener turns the loading indicator on, and
 * setImage turns it off once a non-null drawable arrives, so the listener must be set before any
 * image.
 */
package com.melnevex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.melnevex.data.ui.ViewerInfo;
import com.melnevex.ui.custom.BlockView;
import com.melnevex.ui.custom.BlockViewListener;

public class ZoomView extends BaseZoomView  {
	
	Bitmap _bminterRact;
	
	private Button _testInterActiveView;
	private Drawable _image;
	/**
	 * Receives loading state; setImage calls it without a null check, so setBlockViewListener must
	 * run first.
	 */
	private BlockViewListener _blockViewListener;
	
	
	private ViewerInfo _viewerInfoID;
	public void setViewerInfoID(ViewerInfo viewerInfoID) {
		_viewerInfoID = viewerInfoID;
	}
	public ViewerInfo getViewerInfo() {
		return _viewerInfoID;
	}
	
	public ZoomView(Context context, int resID, double ratio) {
		this(context, null);
	}
	
	public ZoomView(Context context) {
		this(context, null);
		
    }
	public ZoomView(Context context,AttributeSet attrs) {
		this(context, attrs, 0);
    }
	public ZoomView(Context context,AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
    }
	
	public void createObject() {
		_testInterActiveView = new Button(getContext());
		_testInterActiveView.setText("TestActive");
		_testInterActiveView.layout(0, 0, 100, 50);
		_testInterActiveView.setClickable(true);
	}
	
	
	@Override
	public int[] calculateFitSize(int imagewidth, int imageheight, int containerWidth, int containerHeight) {
		int[] widthheight = new int[2];
		if(imagewidth * containerHeight > imageheight * containerWidth) {
			widthheight[0] = containerWidth;
			widthheight[1] = widthheight[0] * imageheight / imagewidth;
		} else {
			widthheight[1] = containerHeight;
			widthheight[0] = widthheight[1] * imagewidth / imageheight;
		}
		
		return widthheight;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		// The single image is fitted into the whole view rather than half of it.
		int containerImageWitdh = getWidth();
		int containerImageHeight = getHeight();
		int[] imageLwh = null;
		if(_image != null) {
			imageLwh = calculateFitSize(_image.getIntrinsicWidth() , _image.getIntrinsicHeight(), containerImageWitdh, containerImageHeight);
		}
		// Without an image the size falls back to the full view, though nothing is drawn.
		if(imageLwh == null) {
			imageLwh = new int[]{containerImageWitdh,containerImageHeight};
		}
		canvas.concat(_currentMatrix);
		try {
			if (_image != null) {
				
				// Right-aligned and vertically centred. Example: view 1080 x 1920 and image 800 x
				// 600 fit to 1080 x 810, giving bounds 0, 555, 1080, 1365.
				_image.setBounds(containerImageWitdh - imageLwh[0], (containerImageHeight - imageLwh[1]) / 2, containerImageWitdh, ((containerImageHeight - imageLwh[1]) / 2 ) +imageLwh[1]);
				_image.draw(canvas);
			}
		} catch (Exception e) {
		}
		
	}
	
	@SuppressWarnings("unused")
	private String getActionName(int action) {
		String actionname = "";
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			actionname = "Down";
			break;
		case MotionEvent.ACTION_MOVE:
			actionname = "Move";
			break;
		case MotionEvent.ACTION_UP:
			actionname = "Up";
			break;
		case MotionEvent.ACTION_CANCEL:
			actionname = "Cancel";
			break;
		case MotionEvent.ACTION_POINTER_2_DOWN:
			actionname = "Point 2 Down";
			break;
		case MotionEvent.ACTION_POINTER_1_UP:
			actionname = "Point 1 Up";
			break;
		case MotionEvent.ACTION_POINTER_2_UP:
			actionname = "Point 2 Up";
			break;
		default:
			actionname = "Orther Case";
			break;
		}
		return actionname;
	}
	
	public void setViewerListener(ScrollPageRequestListener listener) {
	}
	public void setImage(Drawable image, Handler handler) {
		_image = image;
		// A null image shows the centre loading indicator and a non-null one hides it.
		if(_image ==null){
			_blockViewListener.setLoading(true,BlockView.BlockViewLoading.Center);
		}else {
			_blockViewListener.setLoading(false,BlockView.BlockViewLoading.Center);
		}
		invalidate();
	}

	public void setRatio(double ratio) {
	}

	@Override
	public void setBlockViewListener(BlockViewListener blockViewListener) {
		_blockViewListener = blockViewListener;
		// Attaching the listener starts it in the loading state until setImage supplies a
		// drawable.
		_blockViewListener.setLoading(true,BlockView.BlockViewLoading.Center);
	}
	
	
	

}
