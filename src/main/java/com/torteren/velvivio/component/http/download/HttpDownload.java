/*
 * Downloads one URL to a file on a background thread that the constructor starts. It can resume
 * from the current file length with an HTTP Range header. The worker streams the response body
 * into a RandomAccessFile and sends start, progress, finish and error as Handler messages, so
 * HttpDownloadObserver callbacks run on the Handler's thread, not on the worker.
 * DownloadFileManagerObserver callbacks are posted to the same Handler along with the caller's
 * position value. CancelDownload clears a volatile flag that the read loop tests before each read.
 */
package com.torteren.velvivio.component.http.download;

import android.os.Handler;
import android.os.Message;

import com.torteren.velvivio.web.entity.DownloadFileInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 
 * <b>Function </b>:HTTP下载<br/>
 * <b>Module </b>: HttpDownload<br/>
 * -----------------------------------------<br/> 
 */


public class HttpDownload {

	/*开关下载*/
	private volatile boolean m_IsDownload = false;	
	/*已经下载大小*/														
	private int m_DownloadSize;		
	/*文件大小*/				
	private int m_FileSize;			
	/*下载进度*/					
	private int m_DownloadPercentage;		
	/*下载信息文件*/												
	private DownloadFileInfo m_DownloadFileInfo;				
	/*回调观察者*/	
	private HttpDownloadObserver m_Observer;												
	/*回调观察者*/		
	private DownloadFileManagerObserver m_DownloadFileManagerObserver;											
	/*用于多线程下载，统一下载*/
	private HttpClient client;	

	/*预处理标志*/
	private final int DOWNLOAD_START = 0;
	/*过程标志*/
	private final int DOWNLOAD_MESSAGE = 1;
	/*完成标志*/
	private final int DOWNLOAD_FINASH = 2;
	/*错误标志*/
	private final int DOWNLOAD_ERROR = 3;
	
	/*错误信息*/
	private String m_HttpError=null;
	/*输入流*/
	private InputStream m_InFile = null;
	/*输出流*/	
	private RandomAccessFile m_OutFile = null;

	/**线程交互*/
	private Handler handler = new Handler() {
		// Each case reads the shared fields when the message is handled, so a progress message can
		// report a later percentage than the one current when it was sent.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_START:
				m_Observer.DownloadStart(m_DownloadFileInfo.GetId());
				break;
			case DOWNLOAD_MESSAGE:
				m_Observer.ProgressDownload(m_DownloadFileInfo.GetId(), m_DownloadPercentage);
				break;
			case DOWNLOAD_FINASH:	
				m_Observer.DownloadFinish(m_DownloadFileInfo.GetId());
				break;
			case DOWNLOAD_ERROR:
				m_Observer.DownloadError(m_DownloadFileInfo.GetId(),m_HttpError);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 
	 * <b>Description: </b>下载文件
	 * <b>Function: </b>
	 * @param url url
	 * @param downloadFileInfo 下载文件信息
	 * @param observer 回调观察者
	 * @param isGoon 是否断点续传
	 */
	public HttpDownload(final String url,final DownloadFileInfo downloadFileInfo,HttpDownloadObserver observer,final boolean isGoon,final DownloadFileManagerObserver dmObserver,final int postion)
	{
		m_DownloadFileInfo=downloadFileInfo;
		m_Observer=observer;
		m_DownloadFileManagerObserver=dmObserver;
		// Set before the thread starts, so the loop runs until a cancel or the end of the stream.
		m_IsDownload=true;
		new Thread(new Runnable(){	 
			@Override
			public void run()
			{	
				client = new DefaultHttpClient();  	
				HttpGet get = new HttpGet(url);
				File fileDir = new File(m_DownloadFileInfo.GetPath());
				if(!fileDir.exists())
				{
					fileDir.mkdirs();
				}
				File file = new File(m_DownloadFileInfo.GetPath()+m_DownloadFileInfo.GetName());
				// The existing length is the resume offset; a file of 300000 bytes sends
				// "bytes=300000-". The int cast limits this to files under 2 GB.
				int fileSize=(int)file.length();
				/*断点续传*/
				if(isGoon)
				{
					get.addHeader("Range", "bytes=" + fileSize + "-");  
				}
				try 
				{
					HttpResponse response = client.execute(get);
					// 200 carries the whole body and 206 carries only the requested range.
					if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK||response.getStatusLine().getStatusCode()==HttpStatus.SC_PARTIAL_CONTENT)
					{
						SendMsg(DOWNLOAD_START);
						// This is the length of the body sent, not of the whole file. If it equals
						// the existing file length or is 0, the file is treated as already
						// present, and the callback "File is exists" is posted instead of a
						// transfer.
						m_FileSize = (int)response.getEntity().getContentLength();
						/*判断文件是否已经存在*/
						if(m_FileSize!=fileSize&&m_FileSize!=0)
						{
							handler.post(new Runnable(){
								public void run()
								{
									m_DownloadFileManagerObserver.DownloadFileStart(postion);
								}
							});
							/*断点续传*/
							if(isGoon)
							{
								if(!file.exists())
								{
									try {
										file.createNewFile();
									} catch (IOException e) {
										
									}
								}
							}
							else
							{
								// Without resume, the file is recreated empty so that writing
								// starts at byte 0.
								if(file.exists())
								{
									file.delete();
								}
								try {
									file.createNewFile();
								} catch (IOException e) {
									
								}
							}
							/*缓存区*/
							byte[] buf = new byte[512000];	
							int len;
							// Mode "rwd" writes file content through to storage on every write.
							m_OutFile=new RandomAccessFile(file,"rwd");
							// The seek happens only on 206. A server that ignores Range and
							// answers 200 causes the file to be overwritten from offset 0.
							if(response.getStatusLine().getStatusCode()==HttpStatus.SC_PARTIAL_CONTENT)
							{
								m_OutFile.seek(fileSize);
							}
							m_InFile = response.getEntity().getContent();
							// The flag is tested before each read, so a cancel takes effect only
							// after the current read returns, and a cancelled loop skips
							// DownloadFileFinish.
							while(true)
							{	
								/*取消下载或读完时结束*/
								if(m_IsDownload&&(len = m_InFile.read(buf))!=-1)
								{
									/*下载*/
									m_OutFile.write(buf,0,len);
									// Only this response's bytes are counted, against this
									// response's length. A resume from 300000 bytes with 700000
									// remaining shows 50% after 350000 new bytes.
									m_DownloadSize += len;
									float perLong=(float)m_DownloadSize / (float)m_FileSize;
									m_DownloadPercentage=(int)(perLong * 100);
									SendMsg(DOWNLOAD_MESSAGE);
								}	
								else
								{
									/*取消下载时不报完成*/
									if(m_IsDownload)
									{
										handler.post(new Runnable(){
											public void run()
											{
												m_DownloadFileManagerObserver.DownloadFileFinish(postion);
											}
										});
									}
									break;
								}
							}
						}
						/*已经存在文件*/
						else
						{
							handler.post(new Runnable(){
								public void run()
								{
									m_DownloadFileManagerObserver.DownloadFileError("File is exists",postion);
								}
							});
						}
						// Also sent in the already-present branch, so the manager still shows a
						// finished download and installs the existing file.
						if(m_IsDownload)
						{
							SendMsg(DOWNLOAD_FINASH);
						}
					}
					else
					{
						// A status other than 200 or 206 is reported as its status line text.
						m_HttpError=response.getStatusLine().toString();
						handler.post(new Runnable(){
							public void run()
							{
								m_DownloadFileManagerObserver.DownloadFileError(m_HttpError,postion);
							}
						});
						SendMsg(DOWNLOAD_ERROR);
					}
				} 
				catch (IOException e)
				{	
					if(e!=null)
					{
						m_HttpError=e.toString();
					}
					handler.post(new Runnable(){
						public void run()
						{
							m_DownloadFileManagerObserver.DownloadFileError(m_HttpError,postion);
						}
					});
					SendMsg(DOWNLOAD_ERROR);
				}
				finally
				{
					// Runs on success, error and cancel, and releases the connection and both
					// streams.
					client.getConnectionManager().shutdown();
					try 
					{
						if(m_InFile!=null)
						{
							m_InFile.close();
						}
						if(m_OutFile!=null)
						{
							m_OutFile.close();
						}
					} catch (IOException e) 
					{
					}
				}
			}
		}).start();
	}

	/**
	 * 
	 * <b>Description: </b>返回DownloadFileInfo
	 * <b>Function: </b> 
	 * @return
	 */
	public DownloadFileInfo GetDownloadFileInfo()
	{
		return m_DownloadFileInfo;
	}

	/**
	 * 
	 * <b>Description: 取消下载</b>
	 * <b>Function: </b> 
	 */
	public void CancelDownload()
	{
		// The manager removes the task and its notification at once, while the worker may still be
		// blocked in a read.
		m_IsDownload=false;
		m_Observer.DownloadCancel(m_DownloadFileInfo.GetId());
	}

	/**
	 * <b>Description: 线程回调函数</b>
	 * <b>Function: </b> 
	 * @param flag
	 */
	public void SendMsg(int flag) 
	{
		// Only the message type is sent; the handler reads the details from the fields.
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}
}
