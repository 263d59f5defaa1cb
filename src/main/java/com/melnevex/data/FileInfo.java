/*
 * Describes one downloadable file: an id fixed at construction, two URLs, the magazine issue it
 * belongs to, a local path, width and height, a request id and a file size. Every field except the
 * id is set afterwards through setters and starts as null or 0.
 */
package com.melnevex.data;

public class FileInfo {
	private String _fileId;
	private String _primaryUrl;
	private String _secondUrl;
	private String _magazineIssueCode;
	private String _filePath;
	private int _width;
	private int _height;
	private String _requestId;
	private int _fileSize;

	/**
	 * The id has no setter, so it stays as given for the object's lifetime.
	 */
	public FileInfo(String fileId) {
		_fileId = fileId;
	}
	
	public String getFileId() {
		return _fileId;
	}
	
	public void setFileSize(int fileSize) {
		_fileSize = fileSize;
	}
	
	public int getFileSize() {
		return _fileSize;
	}

	public void setPrimaryUrl(String primaryUrl) {
		_primaryUrl = primaryUrl;
	}

	public String getPrimaryUrl() {
		return _primaryUrl;
	}

	public void setMagazineIssueCode(String magazineIssueCode) {
		_magazineIssueCode = magazineIssueCode;
	}

	public String getMagazineIssueCode() {
		return _magazineIssueCode;
	}

	public void setSecondUrl(String secondUrl) {
		_secondUrl = secondUrl;
	}

	public String getSecondUrl() {
		return _secondUrl;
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

	public void setRequestId(String requestId) {
		_requestId = requestId;
	}

	public String getRequestId() {
		return _requestId;
	}

	public void setFilePath(String filePath) {
		_filePath = filePath;
	}

	public String getFilePath() {
		return _filePath;
	}
}
