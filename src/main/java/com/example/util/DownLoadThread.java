/*
 * Thread subclass that stores a DownFileTask and keeps Thread's inherited run.
 */
package com.example.util;

public class DownLoadThread extends Thread {
	private DownFileTask downfielTask;

	public DownLoadThread(DownFileTask downfielTask) {
		this.downfielTask = downfielTask;
	}

}
