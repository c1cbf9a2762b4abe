/*
 * Fetches HTTP resources either into a local file or as text. The file path first resolves
 * redirects by hand in checkRedirect, which opens a fresh non-following GET per hop through
 * getHttpURLConnection, then streams the final URL's body to disk through the proxy from CmtProxy.
 * The text path sends a multipart/form-data POST when form fields or attachment files are given,
 * otherwise a plain GET, and joins the response lines. Both public paths retry exactly once after
 * calling UrlConnectWithSSLValidation.trustTheCertificate when the URL is https, and wrap the
 * first failure's message for other protocols.
 */
package br.com.welveZa.common.dao;

import br.com.welveZa.common.exception.CmtExceptionIO;
import br.com.welveZa.common.exception.CmtExceptionUrlConnection;
import br.com.welveZa.common.vo.CmtLog;
import br.com.welveZa.common.vo.CmtProxy;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.net.UrlConnectWithSSLValidation;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UrlDAO {

	public void copyUrlContentToFile( String URLName, 
			                          String destFileName, StringBuilder httpResponseCode,
			                          CmtLog logs ) 
			                                             throws CmtExceptionUrlConnection, CmtExceptionIO 
			                                                   ,IOException,NoSuchAlgorithmException
			                                                   ,KeyManagementException
	{
		// A null URL or a null or empty destination is a silent no-op: no request is made and no
		// file is written.
		if(URLName==null||destFileName==null||destFileName.isEmpty()) return;

		
		// Redirects are resolved before spaces are encoded, so the final URL returned here is what
		// gets %20-escaped; every status code seen on the way is appended to httpResponseCode.
		URLName = checkRedirect( URLName, httpResponseCode, logs);
		
		
		URLName = URLName.replaceAll(" ","%20");

		URL url = new URL(URLName);
		try{
			copyUrlContentToFile( url, destFileName);
		}catch(Exception e){
			// Any failure on a non-https URL becomes a CmtExceptionIO carrying only the message;
			// for https, a second failure is not caught and propagates as it is.
			if( !url.getProtocol().equals("https") ) throw new CmtExceptionIO( e.getMessage() );
			//Retry after trusting the site's certificate
			UrlConnectWithSSLValidation.trustTheCertificate( url );
			
			copyUrlContentToFile( url, destFileName);
		}
	}
	
	
	
	/**
	 * Copies the body one byte per read and write call, using the proxy from CmtProxy when one is
	 * set.
	 */
	private void copyUrlContentToFile( URL url, String destFileName ) throws IOException
	{
		if(url==null||destFileName==null||destFileName.isEmpty()) return;

		URLConnection urlConnection = null;
		if( CmtProxy.getProxy()==null )urlConnection = url.openConnection();
		else urlConnection = url.openConnection( CmtProxy.getProxy() );
		
		urlConnection.setRequestProperty("User-Agent", ConfigC.getHttpUserAgent());
		
		DataInputStream di = null;
		DataOutputStream fo = null;
		byte b[] = new byte[1];
		
		// The input stream is opened before the FileOutputStream, so a connection or HTTP error
		// leaves an existing destination file untouched and creates no new one.
		di = new DataInputStream( urlConnection.getInputStream() );
		try{
			fo = new DataOutputStream( new FileOutputStream(destFileName) );
			
			while( -1!=di.read(b,0, 1) )fo.write(b);
		}finally{
			// Errors on close are ignored so they never replace an exception thrown by the copy
			// loop.
			try{
				di.close();
			}catch(IOException e){}
			try{
				if( fo!=null )fo.close();
			}catch(IOException e){}
		}

	}
	
	
	
	/**
	 * Follows 301, 302 and 303 responses one hop at a time and returns the first URL that answers
	 * with any other code; 307 and 308 end the loop like any other code.
	 */
	private String checkRedirect( String URLName, StringBuilder httpResponseCode, CmtLog logs ) throws IOException, MalformedURLException, NoSuchAlgorithmException, KeyManagementException
	{

		Map<String, Integer> visited = new HashMap<>();
		for (;;) {
		           // Counts visits per exact URL string: in a cycle A, B, A, B, A, B, A the fourth
		           // arrival at A makes times 4 and throws.
		           final int times = visited.compute(URLName, (key, count) -> 
		                                                      count == null ? 1 : count + 1
		                                            );
		           if (times > 3) throw new IOException("Stuck in redirect loop");
		
		           final HttpURLConnection httpUrlCon = getHttpURLConnection( URLName );
		           final int responseCode;
		           final String locationHeader;
		           try{
		           	// Only the status and the Location header are read before disconnecting; the
		           	// body is never consumed.
		           	responseCode = httpUrlCon.getResponseCode();
		           	locationHeader = httpUrlCon.getHeaderField("Location");
		           }finally{
		           	httpUrlCon.disconnect();
		           }
		           // Codes are appended with no separator, so a 301 followed by a 200 leaves
		           // "301200" in the builder.
		           if( httpResponseCode!=null )httpResponseCode.append( responseCode );
		           switch ( responseCode ) {
			                case HttpURLConnection.HTTP_MOVED_PERM:
			                case HttpURLConnection.HTTP_MOVED_TEMP:
			                case HttpURLConnection.HTTP_SEE_OTHER:
			                		     String location = locationHeader;
					                     final URL base = new URL(URLName);
					                     final URL next = new URL(base, location); 
					                     final String URLNameRedirect = next.toExternalForm();
					                     if( logs!=null )logs.addLog("URL REDIRECTED: "+URLName+" redirected to "+URLNameRedirect);
					                     URLName = URLNameRedirect;
					                     continue;
		           }

		           break;
		}
		return URLName;
    }

	
	
	private HttpURLConnection getHttpURLConnection( String URLName ) throws MalformedURLException, NoSuchAlgorithmException
	                                                                       ,KeyManagementException,IOException
	{
		if(URLName==null||URLName.isEmpty()) return null;

		
		URLName = URLName.replaceAll(" ","%20");

		URL url = new URL(URLName);
		HttpURLConnection httpUrlCon = null;
		if( CmtProxy.getProxy()==null )httpUrlCon = (HttpURLConnection) url.openConnection();
		else httpUrlCon = (HttpURLConnection) url.openConnection( CmtProxy.getProxy() );
		
		
		// Automatic following is off so 3xx responses reach checkRedirect instead of being
		// followed inside the connection.
		httpUrlCon.setInstanceFollowRedirects(false);

		
		httpUrlCon.setRequestProperty("User-Agent", ConfigC.getHttpUserAgent());
		httpUrlCon.setRequestMethod("GET");
		return httpUrlCon;
	}
	
	
	
	/**
	 * Each shorter overload passes null for the omitted arguments, which means a plain GET with no
	 * read limit.
	 */
	public String getUrlContent( String URLName ) throws CmtExceptionUrlConnection
	{
		return getUrlContent( URLName, null, null, null );
	}
	
	
	public String getUrlContent( String URLName, HashMap<String, String> varsTosendInPost ) throws CmtExceptionUrlConnection
	{
		return getUrlContent( URLName, varsTosendInPost, null, null );
	}
	
	
	public String getUrlContent( String URLName, HashMap<String, String> varsTosendInPost, ArrayList<String> attachments ) throws CmtExceptionUrlConnection
	{
		return getUrlContent( URLName, varsTosendInPost, attachments, null );
	}
	
	
	
	public String getUrlContent( String URLName, HashMap<String, String> varsTosendInPost, ArrayList<String> attachments, Integer maxContentSizeToRead ) throws CmtExceptionUrlConnection
	{
		// The URL is parsed here only to reject malformed input early and to read its protocol for
		// the retry decision.
		URLName = URLName.replaceAll(" ","%20");

		URL url = null;
		try{
			url = new URL(URLName);
		}catch(MalformedURLException ex){
			throw new CmtExceptionUrlConnection( ex.getMessage() );
		}
		
		String text = null;
		try{
			text = getUrlContentWithoutUsingProxy( URLName, varsTosendInPost, attachments, maxContentSizeToRead );
		}catch(Exception e){
			// Non-https errors are wrapped; an https error triggers one retry, and that retry's
			// CmtExceptionUrlConnection propagates.
			if( !url.getProtocol().equals("https") ) throw new CmtExceptionUrlConnection( e.getMessage() );
			//Retry after trusting the site's certificate
			UrlConnectWithSSLValidation.trustTheCertificate( url );
			text = getUrlContentWithoutUsingProxy( URLName, varsTosendInPost, attachments, maxContentSizeToRead );
		}
		
		return text;
	}
	
	
	
	/**
	 * Reads the content of a URL, sending the given variables and files as multipart/form-data when present.
	 * 
	 * @param URLName
	 * @param varsTosendInPost
	 * @param attachments
	 * @throws CmtExceptionUrlConnection
	 */
	private String getUrlContentWithoutUsingProxy(String URLName, HashMap<String, String> varsTosendInPost, ArrayList<String> attachments, Integer maxContentSizeToRead ) throws CmtExceptionUrlConnection
	{
		if(URLName==null||URLName.isEmpty()) return null;

	   StringBuilder text = new StringBuilder();	

	   String CRLF = "\r\n";
	   // The current time in hex serves as the multipart boundary; it must not occur inside any
	   // field value or file content.
	   String boundary =Long.toHexString(System.currentTimeMillis());
	
	   
	   try{
			// Unlike the file path, this connection ignores CmtProxy and does not turn off
			// redirect following.
			URLConnection connection = new URL(URLName).openConnection();
			connection.setRequestProperty("User-Agent", ConfigC.getHttpUserAgent());
			connection.setRequestProperty("Accept-Charset", ConfigC.getCharsetHttpURLConnection());
			
			
			// Form fields or attachments switch to a multipart body, and setDoOutput makes an HTTP
			// connection send POST; otherwise a plain GET is made.
			if(  (varsTosendInPost!=null&&!varsTosendInPost.isEmpty()) || 
				 (attachments!=null&&!attachments.isEmpty()) 
			  )
			{

				connection.setDoOutput(true);
				
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				
				// Try-with-resources closes writer and output here, completing the request body
				// before the response is read below.
				try(OutputStream output = connection.getOutputStream();
				    PrintWriter writer = new PrintWriter(new OutputStreamWriter(output, ConfigC.getCharsetHttpURLConnection()), true);
				){
					if( varsTosendInPost!=null&&!varsTosendInPost.isEmpty() )
					{
		            	for(Map.Entry<String,String> entry : varsTosendInPost.entrySet())
		            	{
		            		writer.append("--" + boundary).append(CRLF);
					        // Each field becomes one part: boundary line, headers, blank line,
					        // value, CRLF; key and value are written without escaping.
					        writer.append("Content-Disposition: form-data; name=\""+entry.getKey()+"\"").append(CRLF);
					        writer.append("Content-Type: text/plain; charset=" + ConfigC.getCharsetHttpURLConnection()).append(CRLF);
					        writer.append(CRLF).append(entry.getValue()).append(CRLF).flush();
		            	}
					}
	            	
					if( attachments!=null&&!attachments.isEmpty() )
					{
						FileDAO fileDAO = new FileDAO();
						for(String filename : attachments)
						{
							// Missing files are skipped; every file present is sent under the same
							// field name arquivo with a text/plain header, whatever its content.
							if( !fileDAO.fileExists(filename) )continue;
							
							final File textFile = new File(filename);
							writer.append("--" + boundary).append(CRLF);
					        writer.append("Content-Disposition: form-data; name=\"arquivo\"; filename=\"" + textFile.getName() + "\"").append(CRLF);
					        writer.append("Content-Type: text/plain; charset=" + ConfigC.getCharsetHttpURLConnection()).append(CRLF);
					        writer.append(CRLF).flush();
					        Files.copy(textFile.toPath(), output); // Import files' content from binary streams.
					        output.flush(); // Important before continuing with writer!
					        writer.append(CRLF).flush(); // CRLF ends this part.
						}
	            	}

					
					writer.append("--" + boundary + "--").append(CRLF).flush();
				
				}
			}
			
			
            // Response bytes are decoded with the platform default charset, not the Accept-Charset
            // sent above.
            BufferedReader in = new BufferedReader(new InputStreamReader(
                                                          connection.getInputStream())
                                             );
            try{
               String inputLine;
               while ((inputLine = in.readLine()) != null)
               {
                  // readLine strips line terminators and the platform separator is inserted only
                  // between lines, so the text never ends with one.
                  if(text.length()>0)text.append( System.lineSeparator() );
                  text.append(inputLine);
                  // The limit is checked after a whole line is added, so the result can exceed it:
                  // with limit 10 and two 8-character lines, 8 is under the limit and the next
                  // append reaches 17 with a one-character separator.
                  if( maxContentSizeToRead!=null&&text.length()>=maxContentSizeToRead ) break;
               }
            }finally{
               try{
               	in.close();
               }catch(IOException e){}
            }
            
            
            // The response code is fetched after reading and its value discarded; the cast assumes
            // an HTTP or HTTPS URL.
            try{
            	((HttpURLConnection) connection).getResponseCode();
            }catch( IOException e){}

		}catch(MalformedURLException e){
			// Both exception kinds are reduced to their message in CmtExceptionUrlConnection, and
			// the cause is not kept.
			throw new CmtExceptionUrlConnection( e.getMessage() );
		}catch(IOException e){
			throw new CmtExceptionUrlConnection( e.getMessage() );
		}

		return text.toString();
	}
	
	
	
}
