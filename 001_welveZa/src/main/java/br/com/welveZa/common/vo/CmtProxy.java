package br.com.welveZa.common.vo;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.SocketAddress;

public class CmtProxy {
	public final static String PROXY_MODE_DO_NOT_USE = "doNotUse";
	public final static String PROXY_MODE_informSettings = "informSettings";
	private static Proxy proxy = null;

	public static Proxy getProxy() {
		return proxy;
	}

	public static void setProxySettings(String proxyMode, String hostname, String port, String username, String password) {
		final String proxyUser;
		final String proxyPassword;

		proxyMode = proxyMode == null ? "" :  proxyMode;
		if (!proxyMode.equals(PROXY_MODE_informSettings) ) {
			hostname = "";
			port = "";
			username = "";
			password = "";	
		}
		proxyUser = username;
		proxyPassword = password;

		Authenticator.setDefault(new Authenticator() {
			@Override
			public PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(proxyUser, proxyPassword.toCharArray());
			}
		});

		System.setProperty("http.proxyUser", proxyUser);
		System.setProperty("http.proxyPassword", proxyPassword);	
		System.setProperty("http.proxyHost", hostname);
		System.setProperty("http.proxyPort", port);
		System.setProperty("https.proxyUser", proxyUser);
		System.setProperty("https.proxyPassword", proxyPassword);
		System.setProperty("https.proxyHost", hostname);
		System.setProperty("https.proxyPort", port);

		proxy = null;
		if (proxyMode.equals(PROXY_MODE_informSettings)) {
		    int portNumber = 443;

		    try {
		    	portNumber = Integer.parseInt(port);
		    } catch (Exception e) {}	

		    SocketAddress addr = new InetSocketAddress(hostname, portNumber);
		    proxy = new Proxy(Proxy.Type.HTTP, addr) ; 
		}
	}
}
