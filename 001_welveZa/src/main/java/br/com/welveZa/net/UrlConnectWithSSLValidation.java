package br.com.welveZa.net;

import br.com.welveZa.common.exception.CmtExceptionUrlConnection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Provide methods to bypass the HTTPS certificate validation.
 */
public class UrlConnectWithSSLValidation {
	
	/*
	 * SSL HTTPS trust the certificate
	 */
	public static void trustTheCertificate(final URL url) throws CmtExceptionUrlConnection{
		try {
		        // Create a trust manager that does not validate certificate chains
		       TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {
		               @Override
		               public X509Certificate[] getAcceptedIssuers() {
		                 return null;
		               }
		               @Override
		               public void checkClientTrusted(final X509Certificate[] certs, final String authType) {
		               }
		               @Override
		               public void checkServerTrusted(final X509Certificate[] certs, final String authType) {
		               }
		       }
		       };
		
		 // Install the all-trusting trust manager
		       final HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
		       final String protocol = "SSL";
				final SSLContext sc = SSLContext.getInstance(protocol);
		       sc.init(null, trustAllCerts, new SecureRandom());
		       conn.setSSLSocketFactory(sc.getSocketFactory());
		       
		   // Create all-trusting host name verifier
		       final HostnameVerifier allHostsValid = new HostnameVerifier() {
		           @Override
		           public boolean verify(final String hostname, 
		        		   final SSLSession session) {
		               return true;
		            }
		        };
		// Install the all-trusting host verifier
		       conn.setHostnameVerifier(allHostsValid);
		
		}catch(final Exception e){
			throw new CmtExceptionUrlConnection(e.getMessage());
		}
	}

	/*
	 * -----------------------------
	 * GET THE URL CONTENT
	 * FOR UNKNOWNY HOST CERTIFICATES ( simple certificates without CA authority SSLHandshakeException error) 
	 */
	private static String getUrlContent(final URLConnection con) throws Exception {
		if (con == null) return null;
		String content = null;
		final Reader reader = new InputStreamReader(con.getInputStream());
		int ch;
		content = "";
		while (((ch = reader.read()) != -1)) {
			content += (char) ch;
		}
		return content;
	}	

	/*
	 * -----------------------------
	 * COPIA URL CONTENT PARA UM ARQUIVO LOCAL DE SAIDA FORMA UTILIZADA PARA CERTIFICADOS NAO RECONHECIDOS ( 
	 * certificados simples sem autoridade CA SSLHandshakeException error) 
	 */
	private static boolean copyUrlContentToFile(final URLConnection connection, final String destFileName) throws IOException {
		if (connection == null  ||  destFileName == null  ||  destFileName.isEmpty()) return false; 
		 DataInputStream di = null;
		 DataOutputStream fo = null;

		 final byte[] b = new byte[1];
	  	 di = new DataInputStream(connection.getInputStream());
		 fo = new DataOutputStream(new FileOutputStream(destFileName));
	  	
		 while (-1 != di.read(b, 0, 1)){
			 fo.write(b);
		 }
		 try{
			 di.close();
			 fo.close();
		 }catch(final IOException ie){
		 }
		 
		 return true;
	}

}//end class
