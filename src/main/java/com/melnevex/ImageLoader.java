/*
 * Reads image files, passes their bytes through Utils.decrypt and decodes them into Bitmaps.
 * Images are downsampled to a requested size when one is given, and kept in a static cache keyed
 * by file path and shared by all ImageLoader instances. load puts a transparent placeholder into
 * the ImageView that weakly holds an AsyncTask, then runs the task. The task decodes off the UI
 * thread and sets the bitmap only if the view still holds that same task, so a reused view does
 * not get an old image. All cache reads and writes lock _listBitmap. The remove and destroy
 * methods recycle cached bitmaps and drop their keys.
 */
package com.melnevex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageLoader {
	/**
	 * Static, so every ImageLoader shares one cache. Code that reads or changes this map or
	 * _keyBitmap synchronizes on this map.
	 */
	private static Map<String,Bitmap> _listBitmap = new HashMap<String,Bitmap>();
	private static List<String> _keyBitmap = new ArrayList<String>();
	private List<String> _useingList = new ArrayList<String>();
	public final static int FULL_WIDTH = 0;
	/**
	 * Both are 0. DecodeFile compares only the width with FULL_WIDTH, so a request width of 0
	 * means decode at full size.
	 */
	public final static int FULL_HEIGHT = 0;
	
	public void load(String filePath, ImageView v){
		this.load(filePath, v, FULL_WIDTH, FULL_HEIGHT,false);
	}
	
	/**
	 * Nothing starts when cancelPotentialSDLoad returns false, because the view already has a task
	 * for this same path. The placeholder is set before execute, so a later call or onPostExecute
	 * can find this task through the view.
	 */
	public void load(String filePath, ImageView v, int containerWidth, int containerHeight, boolean scalseFitCenter){
		if (ImageLoader.cancelPotentialSDLoad(filePath, v)) 
		{ 
			SDLoadImageTask task = new SDLoadImageTask(v); 
	        SDLoadDrawable sdDrawable = new SDLoadDrawable(task);
	        v.setImageDrawable(sdDrawable);
	        
	        SpecImageInfo specInfo = new SpecImageInfo();
	        specInfo.setupSpec(filePath, containerWidth, containerHeight, scalseFitCenter);
	        
	        task.execute(specInfo); 
			
		}
	}
	
	/**
	 * Returns null if reading or decrypting fails. Otherwise outWidth and outHeight hold the image
	 * size.
	 */
	public BitmapFactory.Options getImageBound(String filePath){
		byte[] enData;
		try {
			enData = Utils.readAllByte(new File(filePath));
			enData = Utils.decrypt(enData);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}
		
		BitmapFactory.Options ops = new BitmapFactory.Options();
		// With inJustDecodeBounds, BitmapFactory fills only the size fields of ops and returns no
		// bitmap, so the bounds are returned in ops.
		ops.inJustDecodeBounds = true;
	    BitmapFactory.decodeByteArray(enData, 0, enData.length, ops);
	    enData = null;
	    return ops;
	}
	
	public Bitmap getCache(String filePath){
		synchronized(_listBitmap){
			return _listBitmap.get(filePath);
		}
	}
	
	public void stopAllLoading(){
		// do nothing
	}
	
	/**
	 * The cache key is the path alone, so a later call with another size gets the bitmap decoded
	 * at the first size. The lock is not held while decoding. A null decode result is stored, but
	 * get returns null for it, so the next call decodes again.
	 */
	public Bitmap loadImageFromSDCard(String filePath, int requestWidth, int requestHeight, boolean scalseFitCenter){
		Bitmap bm;
		synchronized(_listBitmap){
			bm = _listBitmap.get(filePath);
		}
		if(bm == null){
			bm = DecodeFile(filePath, requestWidth, requestHeight, scalseFitCenter);
			synchronized(_listBitmap){
				// The contains check keeps each path only once in _keyBitmap.
				if(!_keyBitmap.contains(filePath)){
					_keyBitmap.add(filePath);
				}
				_listBitmap.put(filePath, bm);
			}
		}
		return bm;
	}
	
	private Bitmap DecodeFile(String filePath, int requestWidth, int requestHeight, boolean scalseFitCenter){
    	Bitmap bitmap = null;
        byte[] enData;
		try {
			enData = Utils.readAllByte(new File(filePath));
			enData = Utils.decrypt(enData);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}
        
    	if(requestWidth == FULL_WIDTH){
    		//full size
    		BitmapFactory.Options o = new BitmapFactory.Options();
    		o.inPurgeable = true;
    		bitmap = BitmapFactory.decodeByteArray(enData, 0, enData.length, o);
    	}else{
    	  //Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so the pixels are not yet decoded.
        o.inJustDecodeBounds = true;
        o.inScaled=true;
        BitmapFactory.decodeByteArray(enData, 0, enData.length, o);
        
        int width_tmp=o.outWidth, height_tmp=o.outHeight;
        
        // fix fit center
        if(scalseFitCenter){
        	// With fit-center, the request box shrinks to the image's aspect ratio before the
        	// sample size is chosen.
        	int[] fitWidthHeight = calculateFitSize(width_tmp, height_tmp, requestWidth, requestHeight);
        	requestWidth = fitWidthHeight[0];
        	requestHeight = fitWidthHeight[1];
        }
        int scale=1;
        // Doubles scale while both halved sides still reach the request. For 2000x1500 and
        // 400x300: 1000x750 fits, so scale is 2. 500x375 fits, so scale is 4. 250 is below 400, so
        // the loop stops and scale stays 4.
        while(true){
        	if(width_tmp/2<requestWidth || height_tmp/2<requestHeight)
        		break;
        	width_tmp/=2;
        	height_tmp/=2;
        	scale*=2;
        }
        
        //Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        o2.inScaled=true;
        o2.inPurgeable = true;
        bitmap = BitmapFactory.decodeByteArray(enData, 0, enData.length, o2);
    	}

    	return bitmap;
    }
	
	/**
	 * Returns true when a new load should start: there is no task, the task has no path yet
	 * because doInBackground has not run, or it targets another path. In the last two cases the
	 * old task is cancelled with interruption.
	 */
	public static boolean cancelPotentialSDLoad(String filePath, ImageView v){
		SDLoadImageTask sdLoadTask = getAsyncSDLoadImageTask(v);
		if(sdLoadTask != null){
			String path = sdLoadTask.getFilePath();
			if(path == null){
				sdLoadTask.cancel(true);
				return true;
			}else if(!path.equals(filePath)){
				sdLoadTask.cancel(true);
				return true;
			}else{
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Returns null for a null view or any drawable that is not the loading placeholder.
	 */
	private static SDLoadImageTask getAsyncSDLoadImageTask(ImageView v){
		if(v != null){
			Drawable drawable = v.getDrawable();
			if(drawable instanceof SDLoadDrawable){
				SDLoadDrawable asyncLoadedDrawable = (SDLoadDrawable) drawable; 
                return asyncLoadedDrawable.getAsyncSDLoadTask(); 
			}
		}
		return null;	
	}
	
	/**
	 * Color 0 makes the placeholder transparent. The weak reference lets the task be collected
	 * even while the drawable is still shown.
	 */
	private class SDLoadDrawable extends ColorDrawable{
		private final WeakReference<SDLoadImageTask> asyncSDLoadTaskReference;
		
		public SDLoadDrawable(SDLoadImageTask asyncSDLoadTask){
	        super(0);
	        asyncSDLoadTaskReference = new WeakReference<ImageLoader.SDLoadImageTask>(asyncSDLoadTask); 
	    }
		
		public SDLoadImageTask getAsyncSDLoadTask() {
            return asyncSDLoadTaskReference.get(); 
        }
		
	}
	
	/**
	 * mSpec is set only inside doInBackground, so getFilePath returns null until the task is
	 * running.
	 */
	private class SDLoadImageTask extends AsyncTask<SpecImageInfo, Void, Bitmap>{
		private final WeakReference<ImageView> mImageViewReference;
		private SpecImageInfo mSpec;
		
		public String getFilePath(){
			return mSpec != null ? mSpec._filePath : null;
		}
		
		public SDLoadImageTask(ImageView v){
			mImageViewReference = new WeakReference<ImageView>(v);
		}
		
		@Override
        protected void onPostExecute(Bitmap bmp) { 
			// If the view was collected, getAsyncSDLoadImageTask(null) returns null and the
			// comparison fails, so nothing is set. A cancelled AsyncTask skips onPostExecute.
			if (mImageViewReference != null) {  
                ImageView v = mImageViewReference.get();  
                SDLoadImageTask sdLoadTask = getAsyncSDLoadImageTask(v);  
                
                if (this == sdLoadTask) { 
					v.setImageBitmap(bmp);
                }
            }
		}

		@Override
		protected Bitmap doInBackground(SpecImageInfo... params) {
			// Only the first spec is used.
			mSpec = params[0];
			return loadImageFromSDCard(mSpec._filePath, mSpec._width, mSpec._height, mSpec._scalseFitCenter);
		}
		
	}
	
	class SpecImageInfo {
		String _filePath;
		int _width;
		int _height;
		boolean _scalseFitCenter;
		
		void setupSpec(String filePath, int width, int height, boolean scalseFitCenter){
			_filePath = filePath;
			_width = width;
			_height = height;
			_scalseFitCenter = scalseFitCenter;
		}
	}
	
	/**
	 * Recycled bitmaps must no longer be drawn by any view. Both the map and the key list are then
	 * emptied under the same lock.
	 */
	public static void destroyAllImage(){
		synchronized(_listBitmap){
			for(String key : _keyBitmap){
				Bitmap bm = _listBitmap.get(key);
				if(bm != null){
					bm.recycle();
				}
			}
			_keyBitmap.clear();
			_listBitmap.clear();
		}
	}
	
	/**
	 * Calls removeByKey once per key; keys not in the cache are ignored.
	 */
	public void removeByListKey(List<String> listKey){
		int count = listKey.size();
		for(int i=0;i<count;i++){
			String key = listKey.get(i);
			removeByKey(key);
		}
	}
	
	/**
	 * Acts only on keys tracked in _keyBitmap; the bitmap is recycled before its entry is dropped.
	 */
	public void removeByKey(String key){
		synchronized(_listBitmap){
			if(_keyBitmap.contains(key)){
				_keyBitmap.remove(key);
				if(_listBitmap.containsKey(key)){
					Bitmap bm = _listBitmap.get(key);
					if(bm != null){
						bm.recycle();
					}
					_listBitmap.remove(key);
					_keyBitmap.remove(key);
				}
			}
		}
	}
	
	/**
	 * Every path is handled with the same ImageView.
	 */
	public void removeByList(List<String> listFilePath, ImageView v){
		int count = listFilePath.size();
		for(int i=0;i<count;i++){
			String path = listFilePath.get(i);
			recycleBitmap(path, v);
		}
	}
	
	/**
	 * A path not in _keyBitmap does nothing. Otherwise the view's task is cancelled when it has no
	 * path yet or targets a path other than filePath. The cached bitmap is then recycled, and both
	 * entries are dropped.
	 */
	public void recycleBitmap(String filePath, ImageView v){
		synchronized(_listBitmap){
			int keyIndex = _keyBitmap.indexOf(filePath);
			if(keyIndex > -1){
				String key = _keyBitmap.get(keyIndex);
				Bitmap b = _listBitmap.get(_keyBitmap.get(keyIndex));
				cancelPotentialSDLoad(filePath, v);
				if(b != null){
					b.recycle();
				}
				_listBitmap.remove(key);
				_keyBitmap.remove(keyIndex);
			}
		}
	}
	
	/**
	 * Compares aspect ratios by cross-multiplying integers instead of dividing. Image 2000x1000
	 * into 400x400: 2000*400 > 1000*400, so the width is 400 and the height is 400*1000/2000 =
	 * 200. The division truncates, and the image sides must be non-zero.
	 */
	public int[] calculateFitSize(int imagewidth, int imageheight, int containerWidth, int containerHeight){
		int[] widthheight = new int[2];
		if(imagewidth * containerHeight > imageheight * containerWidth){
			widthheight[0] = containerWidth;
			widthheight[1] = widthheight[0] * imageheight / imagewidth;
		}else{
			widthheight[1] = containerHeight;
			widthheight[0] = widthheight[1] * imagewidth / imageheight;
		}
		return widthheight;
	}
}
