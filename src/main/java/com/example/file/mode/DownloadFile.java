/*
 * Plain holder for one download's name, ids, sizes, address, thumbnail and state text. Every field
 * is volatile, so each single read sees the latest value another thread wrote.
 */
package com.example.file.mode;

/**
 * 下载中的文件；下载线程写，界面线程读、改状态
 */
public class DownloadFile {
	/**
	 * Unlike the other fields this one is public, so it can also be read or set directly.
	 */
	public volatile String fileName;
	private volatile int id;
	private volatile int stype;
	private volatile int fileSize;
	/**
	 * No lock ties this field to fileSize; each is read and written on its own.
	 */
	private volatile int downloadSize;
	private volatile String downLoadAddress;
	private volatile String thumb_url;
	private volatile String downloadState;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getStype() {
		return stype;
	}

	public void SetStype(int stype) {
		this.stype = stype;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public int getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(int downloadSize) {
		this.downloadSize = downloadSize;
	}

	public void setDownLoadAddress(String downLoadAddress) {
		this.downLoadAddress = downLoadAddress;
	}

	public String getThumb_url() {
		return thumb_url;
	}

	public void SetThumb_url(String thumb_url) {
		this.thumb_url = thumb_url;
	}

	public String getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(String downloadState) {
		this.downloadState = downloadState;
	}
}
