/*
 * Sends one JSON string as an HTTP POST body on a background thread and hands the response text
 * back to a listener on the UI thread. A caller builds it with a return-type code, the JSON and
 * optionally a ProgressBar or ProgressDialog, sets the listener, then calls
 * executeOnExecutor(url). onPreExecute shows the progress view, doInBackground performs the
 * request and yields either the body or null, and onPostExecute hides the progress view before
 * passing the return-type code and the result to the listener.
 */
package com.soldanix.util;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class APIHandler_Post extends AsyncTask<String, View, String> 
{
    /**
     * Must be set before the task finishes, since onPostExecute calls it without a null check.
     */
    private OnJsonResultListener mListener;  
    /**
     * Opaque code echoed unchanged to the listener, so one listener can tell several requests
     * apart.
     */
    private int mReturnType;
    private String mJson;    
    private ProgressDialog mProgressDialog;
    private ProgressBar mProgressBar; 
   
    /**
     * Without a progress view both view fields stay null, so the task runs with no visible
     * indicator.
     */
    public APIHandler_Post(int returnType, String json){
    	mReturnType = returnType;
        mJson = json;
    }
    
    public APIHandler_Post(int returnType, ProgressBar progressBar, String json){
    	mReturnType = returnType;
        mProgressBar = progressBar; 
        mJson = json;
    }
    
    public APIHandler_Post(int returnType, ProgressDialog progressDialog, String json){
    	mReturnType = returnType;
        mProgressDialog = progressDialog;
        mJson = json;
    }

	@SuppressLint({ "InlinedApi", "NewApi" })
	public void executeOnExecutor(String api)
	{
		// From API 11 the thread pool lets several handlers run at once instead of queueing; older
		// versions only offer execute().
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, api);
		} else {
			execute(api);
		}		
	}   
	
    @Override
    protected void onPreExecute() 
    {
        super.onPreExecute();      
        if (mProgressBar != null){
        	mProgressBar.setVisibility(ProgressBar.VISIBLE);
        }
        if (mProgressDialog != null){
        	mProgressDialog.show();
        }
    }
    
	@Override
	protected String doInBackground(String... url) 
	{	
		String result;
		try {
			// 1、使用HttpPost對象設定傳送的目的網址
			HttpParams httpParams = new BasicHttpParams();
			// Connecting may take up to 2000 ms and each wait for data up to 8000 ms before the
			// call throws and the result becomes null.
			HttpConnectionParams.setConnectionTimeout(httpParams, 2000);
			HttpConnectionParams.setSoTimeout(httpParams, 8000);
			
			HttpClient httpclient = new DefaultHttpClient(httpParams);

			// Only the first argument is used as the target URL.
			HttpPost httpPost = new HttpPost(url[0]);

			// 2、要傳送的資料
			StringEntity se = new StringEntity(mJson,HTTP.UTF_8);
			
			// 3、把參數加到httpPost的body中去
			httpPost.setEntity(se);
			
			// 4、設定資料格式
			httpPost.setHeader("Accept", "application/json"); 
			httpPost.setHeader("Content-type", "application/json");
            			
			// 5、httpResponse就是網頁server傳回的資料 
			HttpResponse httpResponse = httpclient.execute(httpPost);

			// 6、也可以讀取出resEntity中的內容 
			result = EntityUtils.toString(httpResponse.getEntity());

			// A body that is not a JSON object, such as an error page, fails here like the request.
			new JSONObject(result);

		} catch (Exception e) {
			// Any exception, timeouts included, ends in a null result rather than a throw. The
			// HTTP status is not inspected, so any JSON object body becomes the result.
			e.printStackTrace();
            return null;
		}		
			
		// Reached only after the body parsed as a JSON object; the log records the URL, not the
		// body.
		Log.e("APIHelper", "api => " + url[0]);
        return result;
	}   

	protected void onProgressUpdate(Integer... progress)
	{
	}

    @Override
    protected void onPostExecute(String result)
    {  
    	// The progress view is hidden before the listener runs, including when the result is null.
    	this.handleView();    	
    	
		// call listener
    	mListener.onJsonResult(mReturnType, result);
    }
    
    private void handleView()
    {
        if (mProgressBar != null){
        	mProgressBar.setVisibility(ProgressBar.GONE);
        }
        if (mProgressDialog != null){
        	mProgressDialog.dismiss();
        }
    }	
    
	//----- listener   
	public void setOnJsonResultListener(OnJsonResultListener o)
	{
		mListener = o;
	}
	   
	public interface OnJsonResultListener
	{
		public void onJsonResult(int returnType, String result);
	}
    
}
