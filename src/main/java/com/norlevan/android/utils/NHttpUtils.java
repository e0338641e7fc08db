/*
 * Sends HTTP POST requests through HttpURLConnection and returns the response body as a string.
 * The two Post overloads send either URL-encoded form fields built by getRequestData or a raw JSON
 * string. Both use the instance timeouts and charset, and on a 200 response both hand the stream
 * to dealResponseResult. A cookie taken from Set-Cookie by getSessionId is kept in a static field
 * shared by every instance and sent as the Cookie header on later Post calls. postFile builds a
 * multipart/form-data body from text fields and files and, unlike the Post overloads, lets
 * exceptions reach the caller.
 */
package com.norlevan.android.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

import nl.beldelix.StringUtil;

public class NHttpUtils {
	protected NLogback log = new NLogback(NHttpUtils.class);
	
	/**
	 * Charset name used by the Post overloads both to encode the request bytes and in the
	 * Content-Type header; postFile always uses UTF-8 instead.
	 */
	protected String encode = "utf-8";
	/**
	 * Timeouts in milliseconds for the Post overloads; postFile takes its own timeout argument
	 * instead.
	 */
	protected int connectTimeout = 5000;
	protected int readTimeout = 5000;
	/**
	 * Static, so one cookie value is shared by all instances; only the form Post updates it,
	 * through getSessionId, while both Post overloads send it.
	 */
	protected static String sessionId;

	/**
	 * Returns the response body only on HTTP 200; any other status, or any protocol, URL or I/O
	 * failure, is logged and yields null. Content-Length is set from the byte count of the encoded
	 * form string, not its character count.
	 */
	public String Post(String surl, Map<String, String> params) {
		InputStream is = null;
		OutputStream os = null;
		HttpURLConnection connection = null;
		try {
			byte[] data = getRequestData(params).toString().getBytes(encode);
			URL url = new URL(surl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			connection.addRequestProperty("Content-Type",
					String.format("application/x-www-form-urlencoded;charset=%s", encode));
			connection.addRequestProperty("Content-Length", String.valueOf(data.length));
			connection.addRequestProperty("Connection", "keep-alive");
			connection.addRequestProperty("Cache-Control", "no-cache");
			if (!StringUtil.isNullOrEmpty(sessionId)) {
				connection.addRequestProperty("Cookie", String.format("%s", sessionId));
			}
			os = connection.getOutputStream();
			os.write(data);
			// Reading the status code completes the exchange, so the Set-Cookie header is
			// available to getSessionId next, whatever the status.
			int statusCode = connection.getResponseCode();
			getSessionId(connection);
			if (statusCode == HttpURLConnection.HTTP_OK) {
				is = connection.getInputStream();
				return dealResponseResult(is);
			}
		} catch (ProtocolException pe) {
			log.error(pe);
		} catch (MalformedURLException me) {
			log.error(me);
		} catch (IOException ex) {
			log.error(ex);
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException ex) {
				log.error(ex);
			}
			try {
				if (os != null)
					os.close();
			} catch (IOException ex) {
				log.error(ex);
			}
			try {
				if (connection != null)
					connection.disconnect();
			} catch (Exception e) {
				log.error(e);
			}
		}
		return null;
	}
	/**
	 * Keeps only the text before the first semicolon of Set-Cookie, e.g. "SID=abc; Path=/" stores
	 * "SID=abc". A missing header, or one with no semicolon, returns null and leaves the cookie
	 * stored earlier untouched.
	 */
	protected String getSessionId(HttpURLConnection connection){
		String sPro = connection.getHeaderField("Set-Cookie");
		if(StringUtil.isNullOrEmpty(sPro)){
			return null;
		}
		if(sPro.indexOf(";")==-1){
			return null;
		}
		sessionId = sPro.substring(0, sPro.indexOf(";"));
		return sessionId;
	}
	/**
	 * Sends jsonData as an application/json body. An encoding failure returns an empty string
	 * before any connection is made, while a non-200 status or an I/O failure returns null, so
	 * callers can get two different empty results. It sends the stored cookie but does not read
	 * Set-Cookie from the response.
	 */
	@SuppressWarnings("resource")
	public String Post(String surl, String jsonData) {
		InputStream is = null;
		byte[] data = null;
		try {
			data = jsonData.getBytes(encode);
		} catch (UnsupportedEncodingException e) {
			log.error(e);
		}
		if (data == null) {
			return "";
		}
		HttpURLConnection connection = null;
		OutputStream os = null;
		try {
			URL url = new URL(surl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			connection.addRequestProperty("Content-Type", String.format("application/json;charset=%s", encode));
			connection.addRequestProperty("Content-Length", String.valueOf(data.length));
			connection.addRequestProperty("accept", "application/json");
			connection.addRequestProperty("Connection", "keep-alive");
			connection.addRequestProperty("Cache-Control", "no-cache");
			if(!StringUtil.isNullOrEmpty(sessionId)){
				connection.addRequestProperty("Cookie", String.format("%s", sessionId));
			}
			os = connection.getOutputStream();
			os.write(data);
			os.flush();
			int returnCode = connection.getResponseCode();
			if (returnCode == HttpURLConnection.HTTP_OK) {
				is = connection.getInputStream();
				return dealResponseResult(is);
			}
		} catch (ProtocolException pe) {
			log.error(pe);
		} catch (MalformedURLException me) {
			log.error(me);
		} catch (IOException ex) {
			log.error(ex);
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException ex) {
				log.error(ex);
			}
			try {
				if (os != null)
					os.close();
			} catch (IOException ex) {
				log.error(ex);
			}
			try {
				if (connection != null)
					connection.disconnect();
			} catch (Exception e) {
				log.error(e);
			}
		}
		return null;

	}

	/**
	 * Joins entries as key=value pairs separated by &, URL-encoding only the values with encode;
	 * e.g. {q: "a b"} gives "q=a+b". Keys are appended as given, and pair order follows the map's
	 * iteration order. An exception, such as one from a null value, is logged and the pairs built
	 * so far are returned.
	 */
	private StringBuffer getRequestData(Map<String, String> params) {
		StringBuffer stringBuffer = new StringBuffer();
		try {
			int index = 0;
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// index counts the pairs already written, so & goes only between pairs and never
				// before the first.
				if (index != 0) {
					stringBuffer.append("&");
				}
				stringBuffer.append(entry.getKey());
				stringBuffer.append("=");
				stringBuffer.append(URLEncoder.encode(entry.getValue(), encode));
				index++;
			}
		} catch (Exception ex) {
			log.error(ex);
		}
		return stringBuffer;
	}

	/**
	 * Reads the stream to its end in 1024-byte chunks held in memory, then decodes the bytes with
	 * the platform default charset. Returns null if reading fails. The stream itself is closed by
	 * the caller.
	 */
	private String dealResponseResult(InputStream is) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		try {
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			return new String(baos.toByteArray());
		} catch (IOException e) {
			log.error(e);
		} finally {
			try {
				baos.close();
			} catch (IOException e) {
				log.error(e);
			}
		}
		return null;
	}

	/**
	 * Plain substring test: true when the text contains both "message" and "code" anywhere, e.g.
	 * {"code":1,"message":"x"}. It does not parse JSON, so those words appearing inside any value
	 * also count.
	 */
	public boolean isMessage(String sJson) {
		if (sJson == null) {
			return false;
		}
		if (!sJson.contains("message") || !sJson.contains("code")) {
			return false;
		}
		return true;
	}
	/**
	 * Writes a multipart/form-data body in which each text field, then each file, becomes a part
	 * opened by "--" plus the boundary and CRLF, followed by its headers, a blank line and its
	 * content. The body ends with "--", the boundary, "--" and CRLF. The response text is returned
	 * for any status, read from the error stream when the status is not 200.
	 */
	@SuppressWarnings("resource")
	public String postFile(String postUrl,Map<String,String> params,Map<String,File> files,int timeOut) throws Exception{
		String BOUNDARY = UUID.randomUUID().toString();  //边界标识   随机生成  
		
        String PREFIX = "--" , LINEND = "\r\n";  
        String MULTIPART_FROM_DATA = "multipart/form-data";  
        String CHARSET = "UTF-8";  
        URL uri = new URL(postUrl);  
        String result = null;
        DataOutputStream outStream = null;
        BufferedReader in =null;
        HttpURLConnection conn = null;  //新建一个URL连接  
        try {  
            conn = (HttpURLConnection) uri.openConnection();  
            conn.setReadTimeout(timeOut);//设置超时的时间   
            conn.setConnectTimeout(timeOut);//设置链接超时的时间   
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");  //设置请求的方法为"POST"，默认是GET   
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Charset", "UTF-8");//设置编码   
            //设置contentType  
            conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY); //multipart/form-data   form-data 窗体数据被编码为名称/值对(默认)    
            // All request properties are set before connect, since they cannot be changed once the
            // connection is open.
            conn.connect();
            outStream = new DataOutputStream(conn.getOutputStream());
            if(params!=null){  
            	StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> entry : params.entrySet()) {  
                    sb.append(PREFIX);  
                    sb.append(BOUNDARY);  
                    sb.append(LINEND);  
                    sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINEND);  
                    sb.append("Content-Type: text/plain; charset=" + CHARSET + LINEND);  
                    sb.append("Content-Transfer-Encoding: ").append("8bit").append(LINEND);  
                    sb.append(LINEND);  
                    sb.append(entry.getValue());  
                    sb.append(LINEND);  
                }  
                // Text parts are gathered in one StringBuilder and written in a single call.
                outStream.write(sb.toString().getBytes());
                outStream.flush();
            }  
            if(files!=null){
            for (Map.Entry<String, File> entry : files.entrySet()) {  
                StringBuilder sb = new StringBuilder();  
                sb.append(PREFIX);  
                sb.append(BOUNDARY);  
                sb.append(LINEND);  
                sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"; filename=\"").append(entry.getValue().getName()).append("\"").append(LINEND);
                sb.append("Content-Type: application/octet-stream; charset=").append(CHARSET).append(LINEND);  
                sb.append(LINEND);  
                outStream.write(sb.toString().getBytes());  
                // Each file is streamed in 4096-byte chunks rather than loaded whole, and is
                // closed in finally even if a write fails.
                InputStream fileIn = new FileInputStream(entry.getValue());  
                try {
                    byte[] buf = new byte[4096];  
                    int len = 0;  
                    while ((len = fileIn.read(buf)) != -1) {  
                        outStream.write(buf, 0, len);  
                        outStream.flush();
                    }  
                } finally {
                    fileIn.close();  
                }
                // CRLF ends the file content so that the next boundary line starts on a line of
                // its own.
                outStream.write(LINEND.getBytes());  
                outStream.flush();
            }}  
            // The extra "--" after the boundary marks the closing delimiter, telling the server
            // that no parts follow.
            outStream.write((PREFIX + BOUNDARY + PREFIX + LINEND).getBytes());
            outStream.flush();
            InputStream in2 = null;
            if (conn.getResponseCode() == 200) {  
            	in2 = conn.getInputStream();
            }else{
            	in2 = conn.getErrorStream();
            }
            		
            in = new BufferedReader(new InputStreamReader(in2, "UTF-8"));  
            StringBuffer strBuf = new StringBuffer();    
            String line = null;      
            // readLine drops line breaks, so a multi-line response is joined with nothing between
            // the lines.
            while ((line = in.readLine()) != null) {  
                strBuf.append(line);      
            }   
            result = strBuf.toString();   
        }      
            catch (Exception ex) {  
            	throw ex;
        } finally {  
            // The connection is disconnected before the streams close; an IOException from closing
            // is rethrown to the caller.
            try{
            	if(conn!=null){
            		conn.disconnect();
            	}
                if(outStream!=null){
                	outStream.close();
                }
                if(in!=null){
                	in.close();
                }
            }catch(IOException e){
            	throw e;
            }
        }  
		
		return result;
	}
}
