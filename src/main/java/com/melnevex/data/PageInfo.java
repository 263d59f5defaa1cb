/*
 * Describes one page: its file path, file name, thumbnail file, size, source and presentation
 * indexes, plus in-memory bitmaps for the page and a sample thumbnail. It is Parcelable, but only
 * the file name, thumbnail file, the two indexes and the file path cross a parcel. Width, height,
 * _res and both bitmaps come back as 0 or null after unparceling.
 */
package com.melnevex.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class PageInfo implements Parcelable {
	private String _pathFile;
	private String _fileName;
	private String _thumbnailFile;
	private Bitmap _bm;
	private int _width;
	private int _height;

	private int _sourcePageIndex;
	private int _presentationPageIndex;
	public int _res;
	private Bitmap _sampleThumbnail = null;
	
	public PageInfo() {
	}

	public void setFilePath(String pathFile) {
		_pathFile = pathFile;
	}

	public String getFilePath() {
		return _pathFile;
	}
	
	public void setWidth(int width) {
		_width = width;
	}

	public int getWidth() {
		return _width;
	}
	
	public void setHeight(int height) {
		_height = height;
	}
	
	public int getHeight() {
		return _height;
	}

	public void setThumbnailFile(String thumbnailFile) {
		_thumbnailFile = thumbnailFile;
	}

	public String getThumbnailFile() {
		return _thumbnailFile;
	}

	public void setFileName(String fileName) {
		_fileName = fileName;
	}

	public String getFileName() {
		return _fileName;
	}

	public void setSourcePageIndex(int pageIndex) {
		_sourcePageIndex = pageIndex;
	}

	public int getSourcePageIndex() {
		return _sourcePageIndex;
	}

	public void setPresentationPageIndex(int _presentationPageIndex) {
		this._presentationPageIndex = _presentationPageIndex;
	}

	public int getPresentationPageIndex() {
		return _presentationPageIndex;
	}

	public Bitmap getBitmap() {
		return _bm;
	}

	public void setBitmap(Bitmap bitmap) {
		_bm = bitmap;
	}
	
	public Bitmap getSample() {
		return _sampleThumbnail;
	}
	
	public void setSample(Bitmap sample) {
		_sampleThumbnail = sample;
	}

	// Parcelable
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Write order must match the read order in the private Parcel constructor: file name,
		// thumbnail, source index, presentation index, then path.
		out.writeString(_fileName);
		out.writeString(_thumbnailFile);
		out.writeInt(_sourcePageIndex);
		out.writeInt(_presentationPageIndex);
		out.writeString(_pathFile);
	}

	/**
	 * Android looks up this static field to rebuild PageInfo objects and arrays from a parcel.
	 */
	public static final Parcelable.Creator<PageInfo> CREATOR = new Parcelable.Creator<PageInfo>() {
		public PageInfo createFromParcel(Parcel in) {
			return new PageInfo(in);
		}

		public PageInfo[] newArray(int size) {
			return new PageInfo[size];
		}
	};

	/**
	 * Reads the values in exactly the order writeToParcel wrote them; any other order would assign
	 * strings and ints to the wrong fields.
	 */
	private PageInfo(Parcel in) {
		_fileName = in.readString();
		_thumbnailFile = in.readString();
		_sourcePageIndex = in.readInt();
		_presentationPageIndex = in.readInt();
		_pathFile = in.readString();
	}
}
