/*
 * Holds one file's URL, name and size, each with its own setter and getter; a field that is never
 * set stays null or 0.
 */
package com.melnevex.data;

public class InteractiveFileInfo {
	private String _fileURL;
	private String _fileName;
	private int _fileSize;
	
	public void setFileURL( String url ){
		_fileURL = url;
	}
	
	public String getFileURL(){
		return _fileURL;
	}
	
	public void setFileSize( int size ){
		_fileSize = size;
	}
	
	public int getFileSize(){
		return _fileSize;
	}
	
	public void setFileName( String name ){
		_fileName = name;
	}
	
	public String getFileName(){
		return _fileName;
	}	
}
