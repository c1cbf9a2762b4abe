/*
 * Reads, writes, appends, copies and deletes local files and directories, fetches HTTP content
 * into strings or files, and draws a simple grid table on a PDF page. Text reads and writes build
 * reader or writer chains on an optional charset name, falling back to the platform default when
 * it is null (and in most methods also when it is empty). The optional cipher step goes through
 * two private helpers that return their input unchanged if CryptoCS fails. Most I/O failures are
 * rethrown as CmtExceptionIO or CmtExceptionUrlConnection carrying only the cause's text.
 * Directory operations recurse through the single-file operations, and proxied downloads replace
 * the JVM-wide default Authenticator.
 */
package br.com.welveZa.common.dao;

import br.com.welveZa.common.exception.CmtExceptionIO;
import br.com.welveZa.common.exception.CmtExceptionUrlConnection;
import br.com.welveZa.common.util.CryptoCS;
import br.com.welveZa.common.vo.ConfigC;
import br.com.welveZa.net.ProxyAuthenticator;
import br.com.welveZa.net.UrlConnectWithSSLValidation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * Has no fields, so calls share no instance state and any instance behaves like any other.
 */
public class FileDAO{

	
// FILE, DIR ******************************************************
	
	public String getContentFile(String fileName, String charsetName, boolean decifrar) throws CmtExceptionIO {
		String text = this.getContentFile(fileName, charsetName);
		
		if(decifrar){
			text = this.decryptText(text);
		}
		
		return text;
	}
	
	/**
	 * Returns null for a null or empty name. Otherwise the file is read line by line and each line
	 * gets "\n", so "a\r\nb" comes back as "a\nb\n", a missing final newline is added, and an
	 * empty file yields "".
	 */
	public String getContentFile(String fileName, String charsetName) throws CmtExceptionIO {
		if(fileName==null || fileName.isEmpty()) return null;
		
		FileInputStream is;
		try {
			is = new FileInputStream(fileName);
		} catch (FileNotFoundException e1) {
			throw new CmtExceptionIO(e1.getMessage());
		}
		InputStreamReader isr = null;
		// A null or empty charset uses the platform default; an unknown name closes the stream
		// before the error is rethrown.
		if(charsetName==null || charsetName.isEmpty()){
			isr = new InputStreamReader(is);
		}else{
			try {
				isr = new InputStreamReader(is, charsetName);
			} catch (UnsupportedEncodingException e) {
				try { is.close(); } catch (IOException e2) {}
				throw new CmtExceptionIO(e.getMessage());
			}
		}
		
		BufferedReader br = new BufferedReader(isr);
		String text = null;
		String s = "";
		try {
			while((text = br.readLine()) != null) 
				s += text+"\n";
		} catch (IOException e) {
			try { br.close(); } catch (IOException e2) {}
			throw new CmtExceptionIO(e.getMessage());
		}
        try { br.close(); } catch (IOException e) {}
        try { isr.close(); } catch (IOException e) {}
        try { is.close(); } catch (IOException e) {}
	    
		return s;
	}
	
	
	/**
	 * Reads at most stringLength characters from the start of the file with no line handling, so
	 * "\r\n" pairs are kept as they are; a negative length returns null and zero returns "".
	 */
	public String getContentFile(String fileName, String charsetName, int stringLength) throws CmtExceptionIO {
		if(fileName==null || fileName.isEmpty() || stringLength<0) return null;
		
		FileInputStream is;
		try {
			is = new FileInputStream(fileName);
		} catch (FileNotFoundException e1) {
			throw new CmtExceptionIO(e1.getMessage());
		}
		InputStreamReader isr = null;
		if(charsetName==null || charsetName.isEmpty()){
			isr = new InputStreamReader(is);
		}else{
			try {
				isr = new InputStreamReader(is, charsetName);
			} catch (UnsupportedEncodingException e) {
				try { is.close(); } catch (IOException e2) {}
				throw new CmtExceptionIO(e.getMessage());
			}
		}
		
		BufferedReader br = new BufferedReader(isr);
		String s = "";
		char[] cArray = new char[stringLength];

        try {
			int n = 0, r;
			while(n < stringLength && (r = br.read(cArray, n, stringLength - n)) != -1) n += r;
			s += new String(cArray, 0, n);
		} catch (IOException e) {
			try { br.close(); } catch (IOException e2) {}
			throw new CmtExceptionIO(e.getMessage());
		}
		
        try { br.close(); } catch (IOException e) {}
        try { isr.close(); } catch (IOException e) {}
        try { is.close(); } catch (IOException e) {}
	    
		return s;
	}
	
	

	/**
	 * Null text or name writes nothing; with cifrar the text is encrypted first, and if encryption
	 * fails the plain text is written instead.
	 */
	public void saveToFile(String text, String fileName, boolean cifrar) throws CmtExceptionIO{
		if(fileName==null || text==null) return;
		
		if(cifrar){
			text = this.encryptText(text);
		}
		this.saveToFile(text, fileName);
	}
	
	/**
	 * Replaces the file content with text in the platform default charset, creating the file if
	 * needed; an open failure is wrapped with the cause's toString rather than its message.
	 */
	public void saveToFile(String text, String fileName) throws CmtExceptionIO{
		if(fileName==null || text==null) return;
		FileWriter fstream = null;
		try {
			fstream = new FileWriter(fileName);
		} catch (IOException e) {
			throw new CmtExceptionIO(e.toString());
		}
		// Closing the PrintWriter also closes fstream; PrintWriter records write errors internally
		// instead of throwing them.
		try (PrintWriter out = new PrintWriter(fstream)) {
			out.print(text);
		}
        try {fstream.close();} catch (IOException e) {}
	}
	
	/**
	 * Same overwrite with an explicit charset, but failures reach the caller unwrapped; finally
	 * closes the writer, which flushes the buffered text and releases the file even when write
	 * throws.
	 */
	public void saveToFile(String text, String fileName, String charset) throws Exception{
		if(fileName==null || text==null) return;
		
		BufferedWriter out = null;
		if(charset==null || charset.isEmpty()){
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName)));
		}else{
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), charset));
		}

		try { out.write(text); } finally { out.close(); }
	}
	
	
	/**
	 * Appends to the end of the file, creating it if missing; an empty text or name does nothing.
	 * With cifrar each call encrypts only its own chunk, so a file built by several appends holds
	 * separately encrypted pieces.
	 */
	public void appendToFile(String text, String fileName, String charsetFile, boolean cifrar) throws CmtExceptionIO{
		if(fileName==null || fileName.isEmpty() 
		|| text==null || text.isEmpty()) return;
		
	    try { 
	    	if(cifrar){
	    		text = this.encryptText(text);
	    	}

	    	BufferedWriter out = null;
	    	// Only null picks the platform default here; an empty name goes to the named-charset
	    	// constructor, and any exception from the charset, open or write is wrapped as
	    	// CmtExceptionIO.
	    	if(charsetFile==null){
	    		out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName, true)));
	    	}else{
	    		out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName,true), charsetFile));
	    	}
	    	try { out.write(text); } finally { out.close(); }
	        
	    } catch (Exception ex) {
	        throw new CmtExceptionIO( ex.toString() );
	    }
		
	}
	


	/**
	 * A null name makes the File constructor throw NullPointerException before the null check of
	 * the File overload is reached.
	 */
	public void copyFile(String sourceFileName, String destFileName) throws CmtExceptionIO{
		copyFile(new File(sourceFileName), new File(destFileName));
	}
	
	/**
	 * Overwrites destFile with the bytes of sourceFile through NIO channels; destFile is created
	 * first when missing, so its parent directory must already exist.
	 */
	public void copyFile(File sourceFile, File destFile) throws CmtExceptionIO{
		if(sourceFile==null || destFile==null) return;

		if(!destFile.exists()) {
			try {
				destFile.createNewFile();
			} catch (IOException e) {
				throw new CmtExceptionIO( e.getMessage() );
			}
		}

		FileChannel source = null;
		FileChannel destination = null;
		try {
			try {
				source = new FileInputStream(sourceFile).getChannel();
			} catch (FileNotFoundException e) {
				throw new CmtExceptionIO( e.getMessage() );
			}
			try {
				destination = new FileOutputStream(destFile).getChannel();
			} catch (FileNotFoundException e) {
				throw new CmtExceptionIO( e.getMessage() );
			}
			long count = 0;
			long size;
			try {
				size = source.size();
			} catch (IOException e) {
				throw new CmtExceptionIO( e.getMessage() );
			}
			try {
				while((count += destination.transferFrom(source, count, size-count))<size);
			} catch (IOException e) {
				throw new CmtExceptionIO( e.getMessage() );
			}
		} finally {
			// Both channels are closed whichever step failed; close errors are ignored so they
			// cannot replace the exception already thrown.
			if(source != null) {
				try {
					source.close();
				} catch (IOException e) {
				}
			}
			if(destination != null) {
				try {
					destination.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Convenience form that discards the response code and redirect message.
	 */
	public void copyUrlContentToFile(String URLName, String destFileName, String proxyMode, String proxyHost, String proxyPort, String proxyUser, String proxyPassword) throws CmtExceptionUrlConnection, CmtExceptionIO, IOException, NoSuchAlgorithmException, KeyManagementException {
		if(URLName==null || destFileName==null || destFileName.isEmpty()) return;
		
		this.copyUrlContentToFile(URLName, destFileName, proxyMode, proxyHost, proxyPort, proxyUser, proxyPassword, new StringBuilder(), new StringBuilder());
		
	}
			
			
	/**
	 * Downloads URLName into destFileName, optionally through an HTTP proxy; httpResponseCode and
	 * redirectMsg are output buffers appended to, so callers pass fresh builders and read them
	 * afterwards.
	 */
	public void copyUrlContentToFile(String URLName, String destFileName, String proxyMode, String proxyHost, String proxyPort, String proxyUser, String proxyPassword, StringBuilder httpResponseCode, StringBuilder redirectMsg) throws CmtExceptionUrlConnection, CmtExceptionIO, IOException, NoSuchAlgorithmException, KeyManagementException {
		if(URLName==null || destFileName==null || destFileName.isEmpty()) return;

		// Null proxy fields become "" so the equals check and the port parse below work on
		// strings.
		proxyMode = proxyMode==null? "" : proxyMode;
		proxyHost = proxyHost==null? "" : proxyHost;
		proxyPort = proxyPort==null? "" : proxyPort;
		proxyUser = proxyUser==null? "" : proxyUser;
		proxyPassword = proxyPassword==null? "" : proxyPassword;

		// Only spaces are percent-encoded: "a b.zip" becomes "a%20b.zip", and other reserved
		// characters pass through unchanged.
		URLName = URLName.replaceAll(" ", "%20");
        URL url = new URL(URLName);
        
        URLConnection urlConnection;
        HttpURLConnection httpUrlCon;
        
        
        // Only the exact mode "informSettings" uses a proxy; any other value, including "",
        // connects directly.
        if(proxyMode.equals("informSettings")){
    		// setDefault is process-wide, so these credentials answer authentication requests from
    		// every connection in the JVM from now on, not just this download.
    		Authenticator.setDefault(new ProxyAuthenticator(proxyUser, proxyPassword));
    		// An empty or unparsable port falls back to 443; "8080" gives 8080.
    		int port = 443;
    		try {
    			port = Integer.parseInt(proxyPort);
    		} catch (Exception e) { }
    		SocketAddress addr = new InetSocketAddress(proxyHost, port);
            Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);
            // Two connections are opened to the same URL: httpUrlCon is used to read the status,
            // while urlConnection is handed to the copy at the end; the cast requires an http or
            // https URL.
            urlConnection = url.openConnection(proxy);
            httpUrlCon = (HttpURLConnection) url.openConnection(proxy);
        }else{
            urlConnection = url.openConnection();
            httpUrlCon = (HttpURLConnection) url.openConnection();
        }
        urlConnection.setRequestProperty ( "User-Agent", ConfigC.getHttpUserAgent() );
        httpUrlCon.setRequestProperty ( "User-Agent", ConfigC.getHttpUserAgent() );
        
        httpUrlCon.setRequestMethod("GET");
        httpUrlCon.connect(); 

        //normally, 3xx is redirect
        int status = httpUrlCon.getResponseCode();
        // Only 302, 301 and 303 are followed, and only once; other codes such as 307 fall through
        // and the first URL is used.
        if (status == HttpURLConnection.HTTP_MOVED_TEMP
                || status == HttpURLConnection.HTTP_MOVED_PERM
                    || status == HttpURLConnection.HTTP_SEE_OTHER){
        	
        	// new URL accepts only an absolute Location, so a relative one throws
        	// MalformedURLException; both connections are rebuilt with the same proxy handling as
        	// above.
        	String newUrl = httpUrlCon.getHeaderField("Location");
        	url = new URL(newUrl);

        	if(proxyMode.equals("informSettings")){
        		Authenticator.setDefault(new ProxyAuthenticator(proxyUser, proxyPassword));
        		int port = 443;
        		try {
        			port = Integer.parseInt(proxyPort);
        		} catch (Exception e) { }
        		SocketAddress addr = new InetSocketAddress(proxyHost, port);
                Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);
                urlConnection = url.openConnection(proxy);
                httpUrlCon = (HttpURLConnection) url.openConnection(proxy);
            }else{
                urlConnection = url.openConnection();
                httpUrlCon = (HttpURLConnection) url.openConnection();
            }
        	
        	// Records the source and target of the single hop followed; nothing is appended when
        	// there was no redirect.
        	redirectMsg.append("URL Location from " + URLName + " to " + newUrl);
            System.out.println("Redirect to URL : " + newUrl);
            
        }
		
        // After a redirect this reads, and thereby opens, the new URL's status; otherwise it
        // repeats the first status already received.
        httpResponseCode.append(httpUrlCon.getResponseCode());


		// The body is read through urlConnection, not httpUrlCon.
		UrlConnectWithSSLValidation.copyUrlContentToFile(urlConnection, destFileName);

	}
	
	/**
	 * GET with no size limit.
	 */
	public String getUrlContent(String URLName) throws CmtExceptionUrlConnection {
		
		return getUrlContent(URLName, null, null);
		
	}
	
	/**
	 * Passes no size limit.
	 */
	public String getUrlContent(String URLName, HashMap<String, String> varsTosendInPost) throws CmtExceptionUrlConnection {
		
		return getUrlContent(URLName, varsTosendInPost, null);
		
	}
	
	/**
	 * Spaces become %20 before the request; a null URL passes through and makes the call return
	 * null.
	 */
	public String getUrlContent(String URLName, HashMap<String, String> varsTosendInPost, Integer maxContentSizeToRead) throws CmtExceptionUrlConnection {

		URLName = URLName==null ? null : URLName.replaceAll(" ", "%20");
		
        String text = getUrlContentWithoutUsingProxy(URLName, varsTosendInPost, maxContentSizeToRead);

        return text;
	}
	
	@SuppressWarnings("unused")
	private String getUrlContentWithoutUsingProxyWith(String URLName) throws CmtExceptionUrlConnection {
		if(URLName==null || URLName.isEmpty()) return null;
		
		String boundary = Long.toHexString(System.currentTimeMillis()); // Just generate some unique random value.

		URL url;
		try {
			url = new URL(URLName);
		} catch (MalformedURLException e) {
			throw new CmtExceptionUrlConnection( e.getMessage() );
		}
        URLConnection urlConnection;
		try {
			urlConnection = url.openConnection();
			urlConnection.setRequestProperty ( "User-Agent", ConfigC.getHttpUserAgent() );
		    urlConnection.setDoOutput(true); // Triggers POST.
		    urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

		} catch (IOException e2) {
			throw new CmtExceptionUrlConnection(e2.getMessage());
		}

		BufferedReader in;
		try {
	        in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
		} catch (IOException e2) {
			throw new CmtExceptionUrlConnection( e2.getMessage() );
		}
	    String inputLine;
	    String text = "";

	    try {
			while ((inputLine = in.readLine()) != null) {
			    text += inputLine+"\n";
			}
		} catch (IOException e) {
			throw new CmtExceptionUrlConnection( e.getMessage() );
		}
	    
        try { in.close(); } catch (IOException e) {}

        try {
			((HttpURLConnection)urlConnection).getResponseCode();
		} catch (IOException e) {
			//nao faz nada;
		}
	    
		return text;
	}
	
	@SuppressWarnings("unused")
	private String getUrlContentWithoutUsingProxy_OLD(String URLName, HashMap<String, String> varsTosendInPost, Integer maxContentSizeToRead) throws CmtExceptionUrlConnection {
		if(URLName==null || URLName.isEmpty()) return null;
		
		URL url;
		try {
			url = new URL(URLName);
		} catch (MalformedURLException e) {
			throw new CmtExceptionUrlConnection( e.getMessage() );
		}
        URLConnection urlConnection;
		try {
			urlConnection = url.openConnection();
			urlConnection.setRequestProperty ( "User-Agent", ConfigC.getHttpUserAgent() );
			urlConnection.setRequestProperty ( "Accept-Charset", ConfigC.getCharsetHttpURLConnection() );
	        if(varsTosendInPost!=null && !varsTosendInPost.isEmpty()){
	        	
	    		String charset = "UTF-8";
	    		String CRLF = "\r\n";
	    		String boundary = Long.toHexString(System.currentTimeMillis()); // Just generate some unique random value.

	        	urlConnection.setDoOutput(true); // Triggers POST.
	    		urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
	    		
	    		PrintWriter writer = new PrintWriter(new OutputStreamWriter(urlConnection.getOutputStream(), charset), true);
	    		
	    		for (Map.Entry<String, String> entry : varsTosendInPost.entrySet()) {

	    			writer.append("--" + boundary).append(CRLF);
	                writer.append("Content-Disposition: form-data; name=\""+entry.getKey()+"\"").append(CRLF);
	                writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
	                writer.append(CRLF).append(entry.getValue()).append(CRLF).flush();
	    			
	    		}
	        }
		} catch (IOException e2) {
			throw new CmtExceptionUrlConnection(e2.getMessage());
		}

		BufferedReader in;
		try {
	        in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
		} catch (IOException e2) {
			throw new CmtExceptionUrlConnection( e2.getMessage() );
		}
	    String inputLine;
	    String s = "";

	    try {
			while ((inputLine = in.readLine()) != null) {
			    s += inputLine+"\n";
			    if(maxContentSizeToRead!=null && s.length()>=maxContentSizeToRead)
			    	break;
			}
		} catch (IOException e) {
			throw new CmtExceptionUrlConnection( e.getMessage() );
		}
	    
        try { in.close(); } catch (IOException e) {}

        try {
			((HttpURLConnection)urlConnection).getResponseCode();
		} catch (IOException e) {
			//nao faz nada;
		}
	    
		return s;
	}
	
	/**
	 * Sends a GET when varsTosendInPost is null or empty and a multipart/form-data POST otherwise,
	 * then returns the body as lines each ended by "\n". A null or empty URL returns null;
	 * malformed URLs and I/O failures become CmtExceptionUrlConnection.
	 */
	private String getUrlContentWithoutUsingProxy(String URLName, HashMap<String, String> varsTosendInPost, Integer maxContentSizeToRead) throws CmtExceptionUrlConnection {
		if(URLName==null || URLName.isEmpty()) return null;
		
		String s = "";

		String CRLF = "\r\n";
		String charset = "UTF-8";
		// The boundary placed in the Content-Type header must match the separators written in the
		// body below.
		String boundary = Long.toHexString(System.currentTimeMillis()); // Just generate some unique random value.

		try 
		{
			URLConnection connection;
			connection = new URL(URLName).openConnection();
			connection.setRequestProperty("User-Agent", ConfigC.getHttpUserAgent());
			connection.setRequestProperty("Accept-Charset", ConfigC.getCharsetHttpURLConnection());

			if(varsTosendInPost!=null && !varsTosendInPost.isEmpty()){
			
				// With output enabled, HttpURLConnection sends POST once getOutputStream is used.
				connection.setDoOutput(true); // Triggers POST.
			
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				try (
			        OutputStream output = connection.getOutputStream();
				    PrintWriter writer = new PrintWriter(new OutputStreamWriter(output, charset), true);
				)
				{
					// Each entry becomes one text part: a "--boundary" line, a Content-Disposition
					// line naming the field, a Content-Type line, a blank line, then the value;
					// part order follows HashMap iteration, which is not fixed.
					for (Map.Entry<String, String> entry : varsTosendInPost.entrySet()) {
						writer.append("--" + boundary).append(CRLF);
						writer.append("Content-Disposition: form-data; name=\""+entry.getKey()+"\"").append(CRLF);
				        writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
				        writer.append(CRLF).append(entry.getValue()).append(CRLF).flush();
						
					}
					// The closing "--boundary--" line ends the body; the resources are closed
					// before the response is requested.
					writer.append("--" + boundary + "--").append(CRLF).flush();
				}
				
			}
			
			// The response is decoded with the platform default charset, whatever Accept-Charset
			// asked for.
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			try {
			String inputLine;

			while ((inputLine = in.readLine()) != null) {
				s += inputLine+"\n";
				// The limit is checked after a whole line is added, so the result can exceed it:
				// with a limit of 10 and 8-character lines, the first line gives 9 characters, the
				// second 18, and reading stops there with 18 returned.
				if(maxContentSizeToRead!=null && s.length()>=maxContentSizeToRead)
					break;
			}
			
		    } finally { try { in.close(); } catch (IOException e) {} }

	        // The status is read after the body and discarded; an IOException here is ignored and
	        // does not change the result.
	        try { ((HttpURLConnection)connection).getResponseCode(); } catch (IOException e) {}


		} catch (MalformedURLException e) {
			throw new CmtExceptionUrlConnection( e.getMessage() );
		} catch (IOException e) {
			throw new CmtExceptionUrlConnection( e.getMessage() );
		}
	    
		return s;
	}
	
	
	

	
	/**
	 * Deletes one file or an empty directory, checking in turn that it exists, is writable and,
	 * for a directory, holds no entries; each failed check throws its own message. Null or empty
	 * names do nothing.
	 */
	public void deleteFile(String fileName) throws CmtExceptionIO{
		if(fileName==null || fileName.isEmpty()) return;
		
		boolean success = false;
	    File file = new File(fileName);

	    if (!file.exists()) {
	    	throw new CmtExceptionIO("Delete: no such file or directory: " + fileName);
	    }

	    if (!file.canWrite()) {
	    	throw new CmtExceptionIO("Delete: write protected: " + fileName);
	    }

	    // If it is a directory, make sure it is empty
	    if (file.isDirectory()) {
		    String[] files = file.list();
		    if (files.length > 0) {
		    	throw new CmtExceptionIO("Delete: directory not empty: " + fileName);
		    }
	    }

	    // Attempt to delete it
	    success = file.delete();

	    if (!success) {
	    	throw new CmtExceptionIO("Delete: deletion failed");
	    }
		
	}
	
	public boolean fileExists(String fileName){
		if(fileName==null || fileName.isEmpty()) return false;
		
		File file = new File(fileName);

	    return file.exists();
	}
	
	/**
	 * Creates the directory and any missing parents; the results of mkdirs and setWritable are
	 * ignored, so nothing is reported when creation fails or the directory already exists.
	 */
	public void createDir(String string) {
	    File file;
		file = new File(string);
		file.mkdirs();
		
		file.setWritable(true);
	}

	
	
	/**
	 * Empties a directory but keeps the directory itself: each subdirectory is cleaned first so
	 * that deleteFile, which refuses non-empty directories, can then remove it. Failures on single
	 * entries are swallowed and the loop continues, which can leave a partly cleaned tree.
	 */
	public void cleanFolder(String directory) throws CmtExceptionIO{
		if(directory==null || directory.isEmpty()) return;
		

    	File diretorio = new File(directory);

		String directoryAux;

    	File[] fList = diretorio.listFiles();
    	// listFiles gives null when the path is not a directory or cannot be listed, so such paths
    	// are left untouched.
    	if (fList == null) return;
    	String fileName;
    	for (File item : fList) {
    		fileName = item.getName();
    		directoryAux = directory+"/"+fileName;

    	    if (new File(directoryAux).isDirectory()){
    	        cleanFolder(directoryAux);
    	    }
		    try {
		    	deleteFile(directoryAux);
		    } catch (Exception e1) {
		    	//nao para o processo;
		    }
    	}      

	}
	
	public boolean isDirectory(String directory){
		boolean ans = false;
		File f = new File(directory);
		ans = f.isDirectory();
		return ans;
	}

	

	
	/**
	 * Null or empty names copy nothing.
	 */
	public void copyDirectory(String sourceDir, String destDirName) throws CmtExceptionIO{
		if(sourceDir==null || sourceDir.isEmpty() || destDirName==null || destDirName.isEmpty()) return;
		
		this.copyDirectory(new File(sourceDir), new File(destDirName));
	}
	
	/**
	 * Mirrors srcDir into dstDir recursively, overwriting files of the same name and keeping extra
	 * files already in dstDir; a plain file as srcDir is copied as a single file.
	 */
	public void copyDirectory(File srcDir, File dstDir)  throws CmtExceptionIO{
		if(srcDir==null || dstDir==null) return;
		
		if (srcDir.isDirectory()) {
	        if (!dstDir.exists()) {
	            // mkdir creates only the last level, so the parent of the top-level dstDir must
	            // exist; nested levels are created as the recursion reaches them.
	            dstDir.mkdir();
	        }

	        String[] children = srcDir.list();
	        for (String child : children) {
	            copyDirectory(new File(srcDir, child), new File(dstDir, child));
	        }
	    } else {
		    copyFile(srcDir, dstDir);
	    }
	}
	
	/**
	 * Reads the whole file, replaces every occurrence of regex as literal text (String.replace,
	 * not a regular expression) and writes it back with the same charset. Because reading adds
	 * "\n" to each line, "\r\n" endings become "\n" and a final newline is added.
	 */
	public void replaceText(String filename, String regex, String replacement, String charset) throws Exception {
		if(filename==null || filename.isEmpty() || regex==null || replacement==null) return;
		
		String text = this.getContentFile(filename, charset);
		
		text = text.replace(regex, replacement);
		
		this.saveToFile(text, filename, charset);
		
	}

	
	/**
	 * Turns forward slashes into backslashes, then collapses doubled backslashes in one pass:
	 * "a/b//c" becomes "a\b\\c" and then "a\b\c". Null stays null.
	 */
	public String replaceBarsInPath(String path){
		if(path==null) return null;
		return path.replace("/", "\\").replace("\\", "\\").replace("\\\\", "\\");
	}
	
	/**
	 * Tests write access with a probe file: names dir + "/htmlsfnse" + 1, 2, … are tried until one
	 * does not exist, "test" is written there, its existence decides the answer, and it is
	 * deleted. A path that is not a directory gives false without writing.
	 */
	public boolean canWriteInDirectory(String dir){
		boolean ans = false;
		
		File f = new File(dir);
		int cont = 0;
		String filename = dir+"/htmlsfnse";
		
		if(f.isDirectory()){
			do {
				cont++;
			}while(this.fileExists(filename+cont));
			filename = filename+cont;
		}else {
			return ans;
		}
		
		//tenta escrever
		try {
			this.saveToFile("test", filename);
			ans = this.fileExists(filename);
			// If this delete throws, ans already holds true from the check above, so the directory
			// is still reported as writable.
			this.deleteFile(filename);
		} catch (CmtExceptionIO e) {
		}
		
		return ans;
	}

	/**
	 * File.length returns 0 for a missing file, so 0 does not prove the file exists; only a null
	 * path yields null.
	 */
	public Long getFileSize(String pathName){
		if(pathName==null) return null;
		File f = new File(pathName);
		return f.length();
		
	}
	
	/**
	 * Sums the lengths of all regular files below dir, recursing into subdirectories; an
	 * unreadable or non-directory dir contributes 0.
	 */
	public static long getFolderSize(File dir) {
	    long ret = 0;
	    File[] files = dir.listFiles();
	    if(files == null) return ret;
	    for(File f : files) {
	        if(f.isDirectory()) {
	            ret += getFolderSize(f);
	        } else {
	            ret += f.length();
	        }
	    }
	    return ret;
	}

	
	
	/**
	 * Returns the lowercased text after the last dot: "Report.PDF" gives "pdf", and a name with no
	 * dot gives the whole name lowercased, since lastIndexOf returns -1 and substring starts at 0.
	 */
	public static String getFileExtension(String filename){
        if(filename==null) return null;

        int index = filename.lastIndexOf('.');
        String ext = filename.substring(index + 1).toLowerCase();
        
        return ext;
	}
	
	
	/**
	 * Any exception from CryptoCS.encrypt is swallowed and the plain text returned, so callers
	 * cannot tell whether the output is encrypted.
	 */
	private String encryptText(String text){
		try {
			text = CryptoCS.encrypt(text);
		} catch (Exception e) {
			//deixa como texto simples
		}
		return text;
	}
	
	/**
	 * Same fallback for decryption: input that cannot be decrypted, such as a file saved without
	 * cifrar, is returned as is.
	 */
	private String decryptText(String text){
		try {
			text = CryptoCS.decrypt(text);
		} catch (Exception e) {
			//retorna o texto como esta
		}
		return text;
	}
	
	
	

    /**
     * Draws a grid from y downward and writes one line of bold 12-point Helvetica per cell. PDF
     * coordinates grow upward from the page bottom, so each row sits 20 points lower. content
     * needs at least one row, because the column count comes from content[0]; a shorter later row
     * leaves cells empty, a longer one draws extra cells to the right of the grid.
     */
    public static void drawTable(PDPage page, PDPageContentStream contentStream, float y, float margin, String[][] content) throws IOException {
        final int rows = content.length;
        final int cols = content[0].length;
        final float rowHeight = 20f;
        final float tableWidth = page.findMediaBox().getWidth()-(2*margin);
        final float tableHeight = rowHeight * rows;
        // On a 612-point wide page with margin 50, tableWidth is 512 and 4 columns get 128 points
        // each.
        final float colWidth = tableWidth/(float)cols;
        final float cellMargin=5f;

        //draw the rows
        float nexty = y ;
        // Using <= draws rows + 1 lines, so 3 rows get 4 lines including top and bottom borders;
        // the column loop likewise draws cols + 1 lines.
        for (int i = 0; i <= rows; i++) {
            contentStream.drawLine(margin,nexty,margin+tableWidth,nexty);
            nexty-= rowHeight;
        }

        //draw the columns
        float nextx = margin;
        for (int i = 0; i <= cols; i++) {
            contentStream.drawLine(nextx,y,nextx,y-tableHeight);
            nextx += colWidth;
        }

        //now add the text
        contentStream.setFont(PDType1Font.HELVETICA_BOLD, 12);
        
        float textx = margin+cellMargin;
        // Text baselines sit 15 points below each row's top line and 5 points right of its column
        // line, inside the 20-point row.
        float texty = y-15;
        for(String[] row : content){
            for(String cell : row){

                // Each cell is its own text object, so moveTextPositionByAmount starts from the
                // page origin and the earlier cell's position does not add to it.
                contentStream.beginText();
                contentStream.moveTextPositionByAmount(textx,texty);
                contentStream.drawString(cell);
                contentStream.endText();
                textx += colWidth;
            }
            texty-=rowHeight;
            textx = margin+cellMargin;
        }
    }

	public boolean isFile(String fileName){
		if(fileName==null || fileName.isEmpty()) return false;
		
		File file = new File(fileName);

	    return file.isFile();
	}
	
	
	/**
	 * Reads the whole stream as default-charset lines each ended by "\n" and closes it through the
	 * reader, so the caller cannot read it further.
	 */
	public static String inputStreamToString(InputStream in) throws IOException{
		String strIn = "";
		String line;
		BufferedReader input = new BufferedReader(new InputStreamReader(in));
		while ((line = input.readLine()) != null) {
			strIn +=line+"\n";
		}
		input.close();
		
		return strIn;
	}
	

}
