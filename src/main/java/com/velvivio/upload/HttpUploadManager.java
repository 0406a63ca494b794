/*
 * Queues file uploads and runs at most UPLOAD_MAX_SIZE of them at once. Every accepted request is
 * stored as a package; an HttpUpload starts only while the active list has room, and otherwise the
 * package waits in UPLOAD_READY. When an active upload reports back, the shared observer either
 * retries it, or removes it and then starts the first waiting package. If nothing is waiting, the
 * observer reports the batch outcome from getUploadImageState to the UploadFileObserver. Both
 * lists are changed by caller methods and by those callbacks.
 */
package com.velvivio.upload;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUploadManager {

	/**
	 * Incremented before each new HttpUpload, giving ids 1, 2, 3 and so on. Callbacks use these
	 * ids to find their entry in the active list.
	 */
	private int m_counter = 0;
	/**
	 * Public and not final, so a caller can change the concurrency cap between calls.
	 */
	public int UPLOAD_MAX_SIZE = 4;
	
	/**
	 * Batch-level results from getUploadImageState, separate from the per-file state codes in
	 * HttpUploadVo.
	 */
	public static final int UPLOAD_IMAGE_PROCESS = 0;
	public static final int UPLOAD_IMAGE_SUCCESS = 1;
	public static final int UPLOAD_IMAGE_ERROR = 2;
	
	private List<HttpUpload> m_HttpUploadList = new ArrayList<HttpUpload>();
	private List<HttpUploadPackage> m_HttpUploadPackageList = new ArrayList<HttpUploadPackage>();
	
	UploadFileObserver uploadFileObserver;
	
	public HttpUploadManager(){
		
	}
	
	/**
	 * Returns false without queueing when the path is null or empty. Otherwise it returns true
	 * even when the item must wait; with four active uploads, a fifth stays READY until a callback
	 * starts it.
	 */
	public boolean startUploadFile(HttpUploadVo httpUploadVo,String url, Map<String, String> header, Map<String, String> body){
		boolean bln = false;
		if(TextUtils.isEmpty(httpUploadVo.getFilePath())){
			bln = false;
		}else{
			HttpUploadPackage httpUploadPackage = new HttpUploadPackage();
			httpUploadPackage.setHeader(header);
			httpUploadPackage.setBodyParams(body);
			httpUploadPackage.setUrl(url);
			httpUploadPackage.setHttpUploadVo(httpUploadVo);
			m_HttpUploadPackageList.add(httpUploadPackage);
			bln = true;
			// Set before the capacity check; uploadFile below replaces it with UPLOAD_PROCESS only
			// when the upload actually starts.
			httpUploadVo.setUploadState(HttpUploadVo.UPLOAD_READY);
			if(m_HttpUploadList.size()<UPLOAD_MAX_SIZE){
				m_counter++;
				HttpUpload httpUpload = new HttpUpload(m_counter,httpUploadPackage.getHttpUploadVo(), httpUploadPackage.getUrl(), httpUploadPackage.getHeader(), httpUploadPackage.getBodyParams(), httpUploadObserver);
				httpUpload.uploadFile();
				m_HttpUploadList.add(httpUpload);
			}
		}
		return bln;
	}
	
	 HttpUpload.HttpUploadObserver httpUploadObserver = new HttpUpload.HttpUploadObserver() {

			@Override
			public void UploadSuccess(int id,String result,HttpUploadVo httpUploadVo) {
				
				// A canceled item's reply is ignored; it is only dropped from the active list
				// before the queue moves on.
				if(httpUploadVo.getUploadState()!=HttpUploadVo.UPLOAD_CANCEL){
					try {
						// Success needs a JSON reply with a non-empty "url". A missing key throws
						// JSONException and takes the same retry path as an empty value.
						JSONObject json = new JSONObject(result);
						String url = json.getString("url");
						if(TextUtils.isEmpty(url)){
							// The <= test lets counts 0 through 3 retry. A bad reply on every try
							// therefore gives five attempts: the count climbs to 4 and the fifth
							// bad reply marks the item as failed.
							if(httpUploadVo.getImageErrorSize()<=HttpUploadVo.UPLOAD_ERROR_MAX_SIZE){
								httpUploadVo.addImageErrorSize();
								for(HttpUpload httpUploadTem : m_HttpUploadList){
									if(httpUploadTem.getId()==id){
										// The same HttpUpload restarts with its id and its place
										// in the active list. Returning here keeps its slot taken,
										// so no waiting package starts.
										httpUploadTem.uploadFile();
										return;
									}
								}
							}else{
								httpUploadVo.setUploadState(HttpUploadVo.UPLOAD_ERROR);
								for(HttpUpload httpUploadTem : m_HttpUploadList){
									if(httpUploadTem.getId()==id){
										// Removing inside the loop is followed at once by break,
										// so the iterator never advances after the list has
										// changed.
										m_HttpUploadList.remove(httpUploadTem);
										break;
									}
								}
							}
						}else{
							httpUploadVo.setUploadState(HttpUploadVo.UPLOAD_SUCCESS);
							httpUploadVo.setFileUrl(url);
							for(HttpUpload httpUploadTem : m_HttpUploadList){
								if(httpUploadTem.getId()==id){
									m_HttpUploadList.remove(httpUploadTem);
									break;
								}
							}
						}
					} catch (JSONException e) {
						if(httpUploadVo.getImageErrorSize()<=HttpUploadVo.UPLOAD_ERROR_MAX_SIZE){
							httpUploadVo.addImageErrorSize();
							for(HttpUpload httpUploadTem : m_HttpUploadList){
								if(httpUploadTem.getId()==id){
									httpUploadTem.uploadFile();
									return;
								}
							}
						}else{
							httpUploadVo.setUploadState(HttpUploadVo.UPLOAD_ERROR);
							for(HttpUpload httpUploadTem : m_HttpUploadList){
								if(httpUploadTem.getId()==id){
									m_HttpUploadList.remove(httpUploadTem);
									break;
								}
							}
						}
					}
				}else{
					for(HttpUpload httpUploadTem : m_HttpUploadList){
						if(httpUploadTem.getId()==id){
							m_HttpUploadList.remove(httpUploadTem);
							break;
						}
					}
				}
                // Starts only the first waiting package and returns, since one finished upload
                // frees one slot. The batch result is reported only when nothing is waiting.
                for(HttpUploadPackage nextHttpUploadPackage : m_HttpUploadPackageList){
                	if(nextHttpUploadPackage.getHttpUploadVo().getUploadState()==HttpUploadVo.UPLOAD_READY){
                		m_counter++;
                		HttpUpload httpUpload = new HttpUpload(m_counter,nextHttpUploadPackage.getHttpUploadVo(), nextHttpUploadPackage.getUrl(), nextHttpUploadPackage.getHeader(), nextHttpUploadPackage.getBodyParams(), httpUploadObserver);
                		httpUpload.uploadFile();
                		m_HttpUploadList.add(httpUpload);
                		return;
                	}
                }
                if(uploadFileObserver!=null){
                	// An in-progress result notifies no one, so the observer hears only after the
                	// last active upload settles.
                	if(getUploadImageState()==UPLOAD_IMAGE_SUCCESS){
                		uploadFileObserver.UploadSuccess();
                	}else if(getUploadImageState()==UPLOAD_IMAGE_ERROR){
                		uploadFileObserver.UploadError();
                	}
                }
			}

			@Override
			public void UploadError(int id,int code,HttpUploadVo httpUploadVo) {
				if(httpUploadVo.getUploadState()!=HttpUploadVo.UPLOAD_CANCEL){
					
					// Counting before the strict < test allows three failed attempts in this path.
					// With a count of 0, failures push it to 1 and 2 (both retried), and the third
					// failure reaches 3 and marks the item as failed. The counter is shared with
					// the success path.
					httpUploadVo.addImageErrorSize();
					
					if(httpUploadVo.getImageErrorSize()<HttpUploadVo.UPLOAD_ERROR_MAX_SIZE){
						for(HttpUpload httpUploadTem : m_HttpUploadList){
							if(httpUploadTem.getId()==id){
								httpUploadTem.uploadFile();
								break;
							}
						}
					}else{
						httpUploadVo.setUploadState(HttpUploadVo.UPLOAD_ERROR);
						for(HttpUpload httpUploadTem : m_HttpUploadList){
							if(httpUploadTem.getId()==id){
								m_HttpUploadList.remove(httpUploadTem);
								break;
							}
						}
						for(HttpUploadPackage nextHttpUploadPackage : m_HttpUploadPackageList){
		                	if(nextHttpUploadPackage.getHttpUploadVo().getUploadState()==HttpUploadVo.UPLOAD_READY){
		                		m_counter++;
		                		HttpUpload httpUpload = new HttpUpload(m_counter,nextHttpUploadPackage.getHttpUploadVo(), nextHttpUploadPackage.getUrl(), nextHttpUploadPackage.getHeader(), nextHttpUploadPackage.getBodyParams(), httpUploadObserver);
		                		httpUpload.uploadFile();
		                		m_HttpUploadList.add(httpUpload);
		                		return;
		                	}
		                }
						if(uploadFileObserver!=null){
		                	if(getUploadImageState()==UPLOAD_IMAGE_SUCCESS){
		                		uploadFileObserver.UploadSuccess();
		                	}else if(getUploadImageState()==UPLOAD_IMAGE_ERROR){
		                		uploadFileObserver.UploadError();
		                	}
		                }
					}
				}else{
					// Routes a canceled item through the success handler, which only removes it
					// and moves the queue on; the null result is never parsed.
					UploadSuccess(id, null, httpUploadVo);
				}
			}
		};
	
	/**
	 * Puts each failed package back to READY and restarts it while the cap allows; the rest wait
	 * for callbacks to pick them up. Error counts carry over, so an item that used up its attempts
	 * in the error path fails again after one more failure.
	 */
	public void uploadError(){
		for(HttpUploadPackage nextHttpUploadPackage : m_HttpUploadPackageList){
			if(nextHttpUploadPackage.getHttpUploadVo().getUploadState()==HttpUploadVo.UPLOAD_ERROR){
				nextHttpUploadPackage.getHttpUploadVo().setUploadState(HttpUploadVo.UPLOAD_READY);
            	if(m_HttpUploadList.size()<UPLOAD_MAX_SIZE){
            		m_counter++;
        			HttpUpload httpUpload = new HttpUpload(m_counter,nextHttpUploadPackage.getHttpUploadVo(), nextHttpUploadPackage.getUrl(), nextHttpUploadPackage.getHeader(), nextHttpUploadPackage.getBodyParams(), httpUploadObserver);
        			httpUpload.uploadFile();
        			m_HttpUploadList.add(httpUpload);
            	}
            }
		}
	}
	
	/**
	 * Matches by file path and cancels only the first package found. An HttpUpload that is already
	 * running stays in the active list until its callback removes it.
	 */
	public boolean removeUpload(HttpUploadVo httpUploadVo){
		boolean bln = false;
		for(HttpUploadPackage nextHttpUploadPackage : m_HttpUploadPackageList){
			if(nextHttpUploadPackage.getHttpUploadVo().getFilePath().equals(httpUploadVo.getFilePath())){
				nextHttpUploadPackage.getHttpUploadVo().setUploadState(HttpUploadVo.UPLOAD_CANCEL);
				m_HttpUploadPackageList.remove(nextHttpUploadPackage);
				bln = true;
				break;
			}
		}
		return bln;
	}
	
	/**
	 * Scans in queue order and stops at the first package in progress or failed, so a list of
	 * [ERROR, PROCESS] yields ERROR. READY, SUCCESS and CANCEL packages are skipped, and an empty
	 * list yields SUCCESS.
	 */
	public int getUploadImageState(){
		int state = UPLOAD_IMAGE_SUCCESS;
		for(HttpUploadPackage nextHttpUploadPackage : m_HttpUploadPackageList){
			if(nextHttpUploadPackage.getHttpUploadVo().getUploadState()==HttpUploadVo.UPLOAD_PROCESS){
				state = UPLOAD_IMAGE_PROCESS;
            	break;
            }else if(nextHttpUploadPackage.getHttpUploadVo().getUploadState()==HttpUploadVo.UPLOAD_ERROR){
            	state = UPLOAD_IMAGE_ERROR;
            	break;
            }
		}
		return state;
	}
	
	/**
	 * Always detaches the observer. The lists are cleared only when the scan does not find an
	 * upload in progress, and the return value says whether they were cleared.
	 */
	public boolean Reset(){
		uploadFileObserver = null;
		boolean bln = false;
		if(getUploadImageState()==UPLOAD_IMAGE_PROCESS){
			bln = false;
		}else{
			m_HttpUploadList.clear();
			m_HttpUploadPackageList.clear();
			bln = true;
		}
		return bln;
	}
	
	public void setUploadFileObserver(UploadFileObserver uploadFileObserver){
		this.uploadFileObserver = uploadFileObserver;
	}
	
	/**
	 * Receives one call per settled batch, from whichever callback leaves no package waiting.
	 */
	public interface UploadFileObserver {
		public void UploadSuccess();

		public void UploadError();
	}
	
}
