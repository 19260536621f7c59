/*
 * Fetches a JSON update file over HTTP and reads it as text. getFile downloads the whole body into
 * memory and returns it as a ByteArrayInputStream. parseXml wraps that stream in a reader, prints
 * each line to standard output and gathers the lines into a StringBuffer.
 */
package com.lanvenix.org.jht_app_android.update;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class ParseXmlService  {
	/**
	 * Fixed location of the update file; parseXml always reads from it.
	 */
	private static String url = "http://203.0.113.10:8181/jhtupdate/jht-android.json";

	@SuppressLint("NewApi")
	@TargetApi(9)
	public  HashMap<String, String> parseXml() throws Exception {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		BufferedReader br = new BufferedReader(new InputStreamReader(getFile(url)));
		StringBuffer sb = new StringBuffer();// 保存json数据
		String readline = "";
		// readLine drops line ends, so the buffered text is the file's lines joined with no
		// separators.
		while ((readline = br.readLine()) != null) {
			System.out.println("readline:" + readline);
			sb.append(readline);
		}

		return hashMap;
	}

	public InputStream getFile(String urlpath) throws Exception{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		URL url = new URL(urlpath);
		URLConnection urlconn = url.openConnection();
		HttpURLConnection httpconn = (HttpURLConnection) urlconn;
		int HttpResult = httpconn.getResponseCode(); 
		System.out.println(HttpResult);
		// Only a 200 response is read; any other code prints a failure message, and the method
		// still returns a stream, over zero bytes.
		if(HttpResult == HttpURLConnection.HTTP_OK){   
			int filesize = urlconn.getContentLength();
			System.out.println(filesize);
			BufferedInputStream bis = new BufferedInputStream(urlconn.getInputStream()); 
			BufferedOutputStream bos = new BufferedOutputStream(os); 
			int num=-1;   
			// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
			byte[] buffer = new byte[1024];
			while((num=bis.read(buffer))!=-1){   
				bos.flush();   
				bos.write(buffer,0,num);   
			}    
			bos.flush();  
			bos.close();    
			bis.close();   
		}else {   
			System.out.print("连接失败！");

		}  

		ByteArrayInputStream bis = new ByteArrayInputStream(os.toByteArray());
		return bis;

	}	
}
