/*
 * Downloads one file over HTTP on a background thread and resumes from a partial file when the URL
 * matches the one stored from the previous run. run() first checks the file on disk against shared
 * preferences, which hold the last URL and a failure count, and saves both back. It then
 * optionally fires a begin report, sends a GET that carries a Range header when resuming, appends
 * the body to the file and sends progress, completion or failure to the listener. cancel() and
 * detachListener() act on run() only through fields that run() checks between steps.
 */
package com.lenovo.lps.sus.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;

import com.lenovo.lps.sus.control.BackgroundUrlThread;
import com.lenovo.lps.sus.utils.NetworkUtil;
import com.lenovo.lps.sus.utils.SUSLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class DownloadThread extends Thread {
	/**
	 * Set by cancel(). It is checked before the request and before each read, and the failure
	 * callback passes it on as clientCancelled.
	 */
	private boolean cancelled = false;
	private Context context = null;
	private DownloadListener listener = null;
	private String logTag = null;
	private String downloadUrl = null;
	private long fileSize = 0;
	private File directory = null;
	private String fileName = null;
	private String filePath = null;
	/**
	 * Adds whole seconds to the connection timeout and is kept within 0 to 4.
	 */
	private int timeoutLevel = 0;
	private String reportUrl = null;

	public DownloadThread(Context context, int timeoutLevel, String logTag, String downloadUrl, long fileSize,
			File directory, String fileName, String reportUrl, DownloadListener listener) {
		this.context = context;
		this.listener = listener;
		this.timeoutLevel = timeoutLevel;
		// Out-of-range levels fall back to 0, so the connection timeout is always between 6000 and
		// 10000 ms; level 3, for example, gives 9000.
		if (timeoutLevel < 0 || timeoutLevel >= 5) {
			this.timeoutLevel = 0;
		}
		this.logTag = logTag;
		if (this.logTag == null) {
			this.logTag = "SUSDownloadManager";
		}
		this.downloadUrl = downloadUrl;
		this.fileSize = fileSize;
		this.directory = directory;
		this.fileName = fileName;
		// directory must be non-null. The path is the directory string, a '/' and the file name,
		// so "dir" and "a.apk" give "dir/a.apk".
		this.filePath = directory.toString() + "/" + fileName;
		this.reportUrl = reportUrl;
	}

	public final void cancel() {
		cancelled = true;
	}

	/**
	 * Once this runs, every callback is skipped, because each call site checks listener for null
	 * first.
	 */
	public final void detachListener() {
		listener = null;
	}

	@Override
	@SuppressWarnings("null")
	public final void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		// begin:确认文件当前信息，保证可以继续下载
		String tmpUrl;
		int failedTimes = 0;
		// With no usable path the thread ends without any callback.
		if ((filePath == null) || (filePath != null && filePath.length() == 0)) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences("SUS_IDENTIFICATIONFILE", 0);
		tmpUrl = pref.getString("SUS_IDENTIFICATIONFILE_DOWNLOADURL", null);
		failedTimes = pref.getInt("SUS_DOWNLOAD_FAIL_NUM", 0);
		// A different or unknown URL means any file at the path belongs to another download, so
		// the file is deleted and the failure count starts over.
		if (tmpUrl == null || !tmpUrl.equals(downloadUrl)) {
			failedTimes = 0;
			if (filePath != null) {
				File fileIfExists = new File(filePath);
				if (fileIfExists.exists()) {
					fileIfExists.delete(); // 如果之前有残留的不一致的脏文件，则删除该文件
				}
			}
		} else {
			if (filePath != null) {
				File fileIfExists = new File(filePath);
				if (fileIfExists.exists()) {
					long sizeDownloaded = fileIfExists.length();

					// A matching size is reported as complete without touching the network, with
					// an elapsed time of 0 and a received size of 0.
					if (sizeDownloaded == fileSize) {
						// 疑似文件大小和实际文件大小一致，应该已下载完毕，直接回调成功
						String dlType = "CONTINUEDL";
						this.notifyComplete(this.filePath, failedTimes, 0, 0, dlType, sizeDownloaded);
						return;
					} else if (sizeDownloaded > fileSize) {
						// 疑似文件还比较大，可以断定是脏文件，删除之
						fileIfExists.delete();

						// 脏文件删除，失败次数要归零
						failedTimes = 0;
					} else {
						// A shorter partial file for the same URL counts as one more failed
						// attempt. A stored count of 2 becomes 3 here and is sent as fnum.
						failedTimes++;
					}
				} else {
					failedTimes = 0;
				}
			}
		}
		// The URL and count are saved before the download starts, so the next run can compare
		// against them even if this one never finishes.
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("SUS_IDENTIFICATIONFILE_DOWNLOADURL", downloadUrl);
		editor.putInt("SUS_DOWNLOAD_FAIL_NUM", failedTimes);
		editor.commit();
		// end:确认文件当前信息，保证可以继续下载

		FileOutputStream streamToFile = null;
		long streamLength = 0;
		long lastReportBytesSoFar = 0;
		boolean fileExists;
		long bytesSoFar = 0;
		int serverResponseCode;
		byte[] buffer;
		HttpGet httpGet = null;
		Header headerContentLength;
		String headerContentLengthStr = null;
		InputStream in = null;
		int bytesRead;
		String dtype = "CONTINUEDL";
		long dlfsize = 0;
		long startTime;
		long endTime;
		long totalDlSize = 0;
		startTime = System.currentTimeMillis();
		try {
			// leaving this block early keeps the result code set just before
			download: {
				buffer = new byte[2048];
				if (filePath != null) {
					// append to existing streamToFile if there is one
					File fileIfExists = new File(filePath);
					// An existing empty file is handled as a first download, and streamLength
					// stays 0.
					if (fileIfExists != null && fileIfExists.exists() && 0 < fileIfExists.length()) {
						streamLength = fileIfExists.length();
						streamToFile = new FileOutputStream(filePath, true); // 追加新数据到文件
						fileExists = true;
					} else {
						fileExists = false;
					}
				} else {
					fileExists = false;
				}
				// The stream opened above is closed at once. The first block of data opens the
				// file again in append mode further down.
				if (fileExists) {
					// attempt to close the file before the download to release FD.
					try {
						streamToFile.close();
						streamToFile = null;
					} catch (IOException ioe) {
						SUSLogger.Log_D("SUS", "exception when closing the file "
								+ "before download : " + ioe);
					}
				}

				// Counting starts from the bytes already on disk, so the Range offset and the
				// final size check both include the resumed part.
				bytesSoFar = streamLength;
				// 统计下载类型
				dtype = "CONTINUEDL";
				if (!fileExists) {
					dtype = "FIRSTDL";
				}

				BasicHttpParams httpParameters = null;
				// 生成下载开始报告
				if (reportUrl != null && reportUrl.length() > 0) {
					// The begin report adds the failure count, the download type and the bytes
					// already on disk. It runs on its own thread, and run() does not wait for it.
					String reportDownloadBeginUrl = reportUrl + "&fnum=" + failedTimes
							+ "&dtype=" + dtype + "&dlfsize=" + streamLength;
					BackgroundUrlThread bgThread = new BackgroundUrlThread(reportDownloadBeginUrl);
					bgThread.start();
					SUSLogger.Log_D("SUS", "generateReportDownloadBeginURL! reportDownloadBeginUrl="
							+ reportDownloadBeginUrl);
				}

				httpParameters = new BasicHttpParams();
				/* 单位是毫秒，此值会影响url下载时的response time */
				HttpConnectionParams.setConnectionTimeout(httpParameters, 6000 + timeoutLevel * 1000);
				// The read timeout is a fixed 10 s, whatever the timeout level.
				HttpConnectionParams.setSoTimeout(httpParameters, 10000);
				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				if (cancelled) {
					serverResponseCode = 491;
					break download;
				}
				httpGet = new HttpGet(downloadUrl);

				if (fileExists) {
					// there was an existing file to write, we want to append
					httpGet.addHeader("Range", "bytes=" + bytesSoFar + "-");
				}

				HttpResponse response;

				try {
					response = httpClient.execute(httpGet);
				} catch (SocketException se) {
					SUSLogger.Log_D("SUS", "timeout exception trying to"
							+ " execute request for " + downloadUrl + " : " + se);
					httpGet.abort();
					serverResponseCode = 491;
					break download;
				} catch (IllegalArgumentException iae) {
					SUSLogger.Log_D("SUS", "Arg exception trying to execute" + " request for "
							+ downloadUrl + " : " + iae);
					httpGet.abort();
					serverResponseCode = 400;
					break download;
				} catch (IOException e) {
					if (NetworkUtil.isNetworkUp(context)) {
						SUSLogger.Log_D("SUS", "Execute Failed " + downloadUrl + ", Net Up");
					} else {
						SUSLogger.Log_D("SUS", "Execute Failed " + downloadUrl + ", Net Down");
					}
					httpGet.abort();
					serverResponseCode = 491;
					break download;
				}
				serverResponseCode = response.getStatusLine().getStatusCode();
				if (serverResponseCode == 503) {
					SUSLogger.Log_D("SUS", "got HTTP response code 503");

					httpGet.abort();
					// A 503 is turned into 193, but the end of run() still handles every code
					// other than 200 as a failure.
					serverResponseCode = 193;
					break download;
				}

				// (fileExists == false) for normal downloads
				// (fileExists == true) for resumed downloads
				if (!(// for normal downloads
				((fileExists == false) && (serverResponseCode == 200))
						||
						// for resumed downloads
						((fileExists == true) && (serverResponseCode == 206)))) {
					SUSLogger.Log_D("SUS", "http error " + serverResponseCode
							+ " for download " + downloadUrl);
					headerContentLength = response.getFirstHeader("Content-Length");
					if (headerContentLength != null) {
						headerContentLengthStr = headerContentLength.getValue();
					}
					httpGet.abort();
					serverResponseCode = 491;
					break download;
				}

				SUSLogger.Log_D("SUS", "received response for " + downloadUrl);
				headerContentLength = response.getFirstHeader("Content-Length");
				if (headerContentLength != null) {
					headerContentLengthStr = headerContentLength.getValue();
					if (headerContentLengthStr != null) {
						// A non-numeric header, or one beyond int range, throws
						// NumberFormatException, which the RuntimeException handler turns into
						// 491. A length mismatch is only logged and does not stop the download.
						int contentLength = Integer.parseInt(headerContentLengthStr);
						if ((contentLength + bytesSoFar) != fileSize) {
							String format = "fileSize error!!! fileSize=%d" + fileSize + "; contentLength=%d" + contentLength;
							SUSLogger.Log_E("SUS", format);
						}
					}
				}

				try {
					HttpEntity entity = response.getEntity();
					in = entity.getContent();
				} catch (IOException ioe) {
					if (NetworkUtil.isNetworkUp(context)) {
						SUSLogger.Log_D("SUS", "Get Failed " + downloadUrl + ", Net Up");
					} else {
						SUSLogger.Log_D("SUS", "Get Failed " + downloadUrl + ", Net Down");
					}
					httpGet.abort();
					serverResponseCode = 491;
					break download;
				}
				while (true) {

					if (cancelled) {
						serverResponseCode = 491;
						break download;
					}
					try {
						bytesRead = in.read(buffer);
					} catch (IOException e) {
						if (NetworkUtil.isNetworkUp(context)) {
							SUSLogger.Log_D("SUS", "Read Failed " + downloadUrl
									+ " Net Up");
						} else {
							SUSLogger.Log_D("SUS", "Read Failed " + downloadUrl
									+ ", Net Down");
						}
						httpGet.abort();
						serverResponseCode = 491;
						break download;
					}

					if (bytesRead == -1) { // end of stream reached
						break;
					}

					// The file is opened lazily in append mode, so a first download creates the
					// file only once data actually arrives.
					if (streamToFile == null) {
						try {
							streamToFile = new FileOutputStream(filePath, true);
						} catch (IOException e) {
							serverResponseCode = 491;
							break download;
						}
					}

					try {
						streamToFile.write(buffer, 0, bytesRead);
						bytesSoFar += bytesRead;
					} catch (IOException e) {
						serverResponseCode = 491;
						break download;
					}

					// 进度通知
					if (listener != null) {
						// totalDlSize counts the bytes received in this run, but it grows only
						// while a listener is attached.
						long thisDownloadSize = bytesSoFar - lastReportBytesSoFar;
						totalDlSize += bytesRead;
						// Progress is reported once the bytes since the last report, times 128,
						// exceed fileSize, which is about every 1/128 of the file. With fileSize
						// 1,280,000, four 2048-byte reads give 8192 × 128 = 1,048,576, so nothing
						// is reported; five reads give 10240 × 128 = 1,310,720, so a report is
						// sent.
						if (thisDownloadSize >= 0 && ((thisDownloadSize << 7) > fileSize)) {
							listener.onDownloadProgress(bytesSoFar, fileSize, dtype);
							lastReportBytesSoFar = bytesSoFar;
						}
					}
				}

				SUSLogger.Log_D("SUS", "download end!" + ",bytesRead=" + bytesRead + "; bytesSoFar="
						+ bytesSoFar + "; " + "headerContentLength=" + headerContentLengthStr + ", for " + downloadUrl);

				// A short stream fails with 491 and leaves the partial file in place for a later
				// resume. An overlong file is deleted after the finally block.
				if (bytesSoFar != fileSize) {
					if (bytesSoFar > fileSize) {
						String format = "download fail!!! bytesSoFar=" + bytesSoFar +
								"; mFileSize=" + fileSize + ". for " + downloadUrl;
						SUSLogger.Log_E("SUS", format);
					}
					serverResponseCode = 491;
					break download;
				}

				SUSLogger.Log_D("SUS", "download completed for " + downloadUrl);
				serverResponseCode = 200; // 下载完成
			}

		} catch (FileNotFoundException fne) {
			SUSLogger.Log_D("SUS", "FileNotFoundException for " + filePath + " : " + fne);
			serverResponseCode = 492;
		} catch (RuntimeException t) {
			SUSLogger.Log_D("SUS", "Exception for " + downloadUrl + t.toString());
			serverResponseCode = 491;
		} finally {
			// The request is aborted even after a success so the connection is released, and then
			// the response stream and the file are closed.
			if (httpGet != null) {
				httpGet.abort();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
				}
			}
			if (streamToFile != null) {
				try {
					streamToFile.close();
				} catch (IOException ioe) {
					SUSLogger.Log_D("SUS", "exception when closing the file "
							+ "after download : " + ioe);
				}
			}

		}

		// Success needs both the exact size and code 200. The callback gets the elapsed time, the
		// bytes received in this run and the bytes that were already on disk.
		if (bytesSoFar == fileSize && HttpStatus.SC_OK == serverResponseCode) {
			// 下载结束时报告
			dlfsize = streamLength;
			endTime = System.currentTimeMillis();
			long dltime = endTime - startTime;
			notifyComplete(filePath, failedTimes, dltime, totalDlSize, dtype, dlfsize);
		} else {
			// More bytes than expected means the file cannot be resumed, so it is deleted and the
			// next run starts from zero.
			if (bytesSoFar > fileSize) {
				SUSLogger.Log_E("SUS", "SUS download fail! bytesSoFar > mFileSize!" +
						" bytesSoFar=" + bytesSoFar + " mFileSize=" + fileSize);
				if (filePath != null) {
					File fileIfExists = new File(filePath);
					if (fileIfExists.exists()) {
						fileIfExists.delete(); // 如果下载长度大于文件长度，就删除之
					}
				}
				SUSLogger.Log_E("SUS", "download fail!!! delete the file! path2fileName=" + filePath);

			}

			//下载失败时休眠2s
			try {
				// The failure callback is delayed by 2 s, and this also happens when the download
				// was cancelled.
				sleep(2000);
			} catch (InterruptedException e) {
				SUSLogger.Log_D("SUS", "exception when sleeping the thread : " + e);
			}

			// The value is read after the sleep, so a cancel() made during the wait still marks
			// the failure as cancelled.
			boolean clientCancelled = cancelled;
			if (listener != null) {
				listener.onDownloadFailed(clientCancelled);
			}
		}
	}

	/**
	 * Forwards to the listener only if one is still attached. The parameter streamLength receives
	 * the bytes received in this run, or 0 when the file was already complete on disk.
	 */
	private void notifyComplete(String dlcontent_filepath, int faildtime, long dltime, long streamLength,
			String dtype, long dlfsize) {

		if (listener != null) {
			listener.onDownloadComplete(dlcontent_filepath, faildtime, dltime, streamLength, dtype, dlfsize);
		}
	}
}
