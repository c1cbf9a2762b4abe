/*
 * Helpers that consume the input stream of a URLConnection the caller has already opened. One
 * reads it into a String and another copies it into a file. They return null or false when given
 * nothing to read.
 */
package br.com.welveZa.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class UrlConnectWithSSLValidation {
	public static void trustAllCerts_() throws NoSuchAlgorithmException, KeyManagementException {
		// Create a trust manager that does not validate certificate chains
		TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return null;
			}

			@Override
			public void checkClientTrusted(
					X509Certificate[] certs, String authType) {
			}

			@Override
			public void checkServerTrusted(
					X509Certificate[] certs, String authType) {
			}
		} };

		// Install the all-trusting trust manager
		SSLContext sc = SSLContext.getInstance("SSL");
		sc.init(null, trustAllCerts, new SecureRandom());
		HttpsURLConnection
				.setDefaultSSLSocketFactory(sc.getSocketFactory());
		// Create all-trusting host name verifier
		HostnameVerifier allHostsValid = new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
		};

		// Install the all-trusting host verifier
		HttpsURLConnection.setDefaultHostnameVerifier(allHostsValid);
	}
	
	// Prints the content read from the connection; the returned string stays empty
	public static String getUrlContent_OLD(URLConnection con) throws Exception {
		if (con == null) {
			return null;
		}
		int ch;
		String content = null;
		Reader reader = new InputStreamReader(con.getInputStream());
		content = "";
		while (true) {
			ch = reader.read();
			if (ch == -1)
				break;
			System.out.print((char) ch);
		}
		return content;
	}
	
	/**
	 * Characters are decoded with the platform default charset and appended one at a time. The
	 * reader is closed in finally even when a read fails, and that exception still reaches the
	 * caller. An empty body yields an empty string.
	 */
	public static String getUrlContent(URLConnection con) throws Exception {
		if (con == null) {
			return null;
		}
		int ch;
		String content = null;
		Reader reader = new InputStreamReader(con.getInputStream());
		content = "";
		try {
			while (true) {
				ch = reader.read();
				if (ch == -1)
					break;
				content += (char) ch;
			}
		} finally {
			reader.close();
		}
		return content;
	}
	
	public static boolean copyUrlContentToFile(URLConnection connection, String destFileName)
			throws IOException {
		// Invalid arguments return false without touching the file; an existing file at
		// destFileName is overwritten by FileOutputStream.
		if (connection == null || destFileName==null || destFileName.isEmpty()) {
			return false;
		}

		DataInputStream di = null;
		DataOutputStream fo = null;
		byte[] b = new byte[1];

		try {
			di = new DataInputStream(connection.getInputStream());
			fo = new DataOutputStream(new FileOutputStream(destFileName));

			// Copies one byte per read call until read returns -1 at the end of the stream.
			while (-1 != di.read(b, 0, 1)) {
				fo.write(b);
			}
		} finally {
			// Close failures are swallowed so they cannot replace an exception thrown by the copy;
			// true is returned only when the loop ended without one.
			try {
				if (di != null)
					di.close();
			} catch (IOException e) {

			}
			try {
				if (fo != null)
					fo.close();
			} catch (IOException e) {

			}
		}
		return true;
	}
}
