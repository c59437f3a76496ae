/*
 * Downloads one URL to savePath in the background, resuming from downloadedBytes. Bytes go into
 * savePath plus ".tmp" at the resume offset. The file is renamed to savePath only when the whole
 * body was read without cancellation. onPreExecute builds the HTTP client that downloadFile uses
 * and then closes, so each task runs once. Progress and the outcome reach the DownloadListener set
 * through setCallback, and the untyped overrides forward to the typed methods.
 */
package com.lornerex.gamestrategy.update;

import com.lornerex.gamestrategy.GameStrategyApplication;
import com.qihoo.appstore.task.BackgroundTask;
import com.qihoo.psdk.floating.LogUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FileDownloadTask extends BackgroundTask {
	private DownloadHttpClient httpClient;
	private DownloadListener callback;
	/**
	 * Bytes already on disk at the start and the running count afterwards; also the seek offset
	 * into the .tmp file.
	 */
	private long downloadedBytes = 0L;
	/**
	 * Full size in bytes, or 0 when the server sent no Content-Length.
	 */
	private long totalBytes = 0l;
	/**
	 * Byte count at the last progress report, used to space reports out.
	 */
	private long lastReportedBytes = 0l;
	private String url;
	private String savePath;

	public FileDownloadTask(long downloadedByte, String urlStr, String savedFilePath) {
		downloadedBytes = downloadedByte;
		url = urlStr;
		savePath = savedFilePath;
	}
 private boolean downloadFile() {
	 RandomAccessFile accessFile =null;
	 InputStream contentStream=null;
	 boolean result=true;	
	 HttpGet get = new HttpGet(url);
	 // 要求服务器传递资源的范围（开始位置)
	 get.addHeader(new BasicHeader("Range", "bytes=" + downloadedBytes + "-"));
	 try {
		 HttpResponse response = httpClient.execute(get);
		 
		 StatusLine statusLine = response.getStatusLine();
		 int statusCode = statusLine.getStatusCode();
		 // 200 sends the whole file from its start; anything but 206 is no part of it
		 if (statusCode == 200) {
			 downloadedBytes = 0;
		 } else if (statusCode != 206) {
			 return false;
		 }
		
		 Header contentLenHeader = response.getFirstHeader("Content-Length");
		 
		 if (contentLenHeader != null) {
			 String valueStr = contentLenHeader.getValue();
			 // Example: with 4000 bytes saved and a Content-Length of 6000 for the remaining
			 // range, totalBytes is 10000 and the first report is 40%. After a 200,
			 // downloadedBytes is 0, so totalBytes equals the Content-Length.
			 totalBytes = Long.parseLong(valueStr) + downloadedBytes;
		 }
		 
		 // without a Content-Length the size is unknown, and no progress is shown
		 int progressPerc = totalBytes > 0 ? (int) ( downloadedBytes * 100 /totalBytes) : 0;
		 publishProgress(new Integer[]{progressPerc});
		 contentStream = response.getEntity().getContent();
		
		 File partialFile = new File(savePath+".tmp");
		 File parentFile = partialFile.getParentFile();
		 // Missing parent directories are created before the .tmp file.
		 if (parentFile != null && !parentFile.exists()) {
			 parentFile.mkdirs();
		 }
		 if (!partialFile.exists()){
			 partialFile.createNewFile();
		 }
		 accessFile = new RandomAccessFile(partialFile, "rw");
		// 从原以前开始下载的位置开始写入数据
		accessFile.seek(downloadedBytes);
		
		byte[] buffer = new byte[1024];
		int offset = 0;
		// The cancel flag is checked before each read, so a pause takes effect within one 1 KB
		// chunk.
		while (!isCancelled() && (offset = contentStream.read(buffer)) > 0) {
		 downloadedBytes += offset;
		 // Reports only when progress has grown by at least 2 points since the last report.
		 // lastReportedBytes starts at 0, so a resumed download reports on its first chunk: with
		 // 4000 of 10000 saved, (5024 − 0)·100/10000 = 50.
		 if( totalBytes > 0 && ((downloadedBytes - lastReportedBytes )*100/totalBytes) >=2 ){
			 progressPerc = (int) ( downloadedBytes * 100 /totalBytes);
			 publishProgress(new Integer[]{progressPerc});
			 lastReportedBytes =  downloadedBytes;
		 }
		 accessFile.write(buffer, 0, offset);
		}
		// A cancelled download keeps its .tmp file, so a later start can resume from its length.
		if (isCancelled()) {
			return false;
		}
		File tmp = new File(savePath+".tmp");
		File output = new File(savePath);
		// Only at this point does a file appear at savePath.
		tmp.renameTo(output);
	 } catch (Exception e) {
		// Any exception, including a Content-Length that fails to parse, ends the download as
		// failed and leaves the .tmp file in place.
		result = false;
		e.printStackTrace();
	 }finally{   
		try { 
			if(contentStream!=null){
				contentStream.close();
			}
			if (accessFile!=null) {
				accessFile.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		 // The client is closed after every attempt; a new task builds its own in onPreExecute.
		 this.httpClient.close();
	 }
	 return result;
 }

	protected Boolean runDownload(Void[] params) {
		return downloadFile();
	}

	public void setCallback(DownloadListener callback) {
		this.callback = callback;
	}

	protected void onCancelled(Boolean result) {
		if (callback == null) {
			return;
		}
		this.callback.onStart();
	}

	@Override
	protected void onCancelled(Object result) {
		onCancelled((Boolean) result);
	}

	/**
	 * The result is true only when the body was read fully, without cancellation and without an
	 * exception.
	 */
	protected void onPostExecute(Boolean result)
	{
	  LogUtil.debug("SimpleDownload", "onPostExecute result == " + result);
    if (this.callback == null){
      return;
    }
    this.callback.onFinished(result.booleanValue());
	}

	@Override
	protected void onPostExecute(Object result) {
		onPostExecute((Boolean) result);
	}
   
	@Override
	protected void onPreExecute() {
		// Both connecting and reading time out after 45 seconds, and redirects are followed, so
		// the final host receives the Range header.
		this.httpClient = DownloadHttpClient.create(null, GameStrategyApplication.getInstance());
		HttpParams httpParams = this.httpClient.getParams();
		int connectionTimeoutMillis = 45000;
		 HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeoutMillis);
		 int socketTimeoutMillis = 45000;
		 HttpConnectionParams.setSoTimeout(httpParams, socketTimeoutMillis);
		 HttpClientParams.setRedirecting(httpParams, true);
	}

	/**
	 * Forwards the first value to the callback, which may not be set.
	 */
	protected void onProgressUpdate(Integer[] progress) {
		LogUtil.debug("SimpleDownload", "onProgressUpdate progress == " + progress[0]);
 	    if (this.callback == null){
      return;
    }
 	  this.callback.onProgress(progress[0].intValue());
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		onProgressUpdate((Integer[]) values);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return runDownload((Void[]) params);
	}
}
