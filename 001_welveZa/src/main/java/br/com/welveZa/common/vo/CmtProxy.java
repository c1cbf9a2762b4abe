package br.com.welveZa.common.vo;

import br.com.welveZa.common.exception.CmtException;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class CmtProxy {
	public final static String PROXY_MODE_DO_NOT_USE = "doNotUse";
	public final static String PROXY_MODE_informSettings = "informSettings";
	private static Proxy proxy = null;

  private String username;
  private String password;
  private String hostname;
  private String port;
  private ConfigC config;
  private PropertyValueC translator;
  /**
   * Constructor class.
   */

  public CmtProxy (ConfigC config, PropertyValueC translator)
  {
    this.config = config;
    this.translator = translator;
  }

  /**
   * @param username the username to set
   */
  public void setUsername (String username)
  {
    this.username = username;
  }

  /**
   * @param password the password to set
   */
  public void setPassword (String password)
  {
    this.password = password;
  }

  /**
   * @param hostname the hostname to set
   */
  public void setHostname (String hostname)
  {
    this.hostname = hostname;
  }

  /**
   * @param port the port to set
   */
  public void setPort (String port)
  {
    this.port = port;
  }

  /**
   * Gets the host name of the server proxy.
   *
   * @return The host name of the server proxy
   */
  private String getProxyHostname () throws CmtException
  {

    String proxyHostname = null;

    try
    {

      // A variável abaixo verifica se está indicado no browser o uso de
      // um servidor proxy.

      System.setProperty ("java.net.useSystemProxies", "true");

      // No página abaixo colocar o endereço que deseja saber se tem um servidor proxy.

      List<Proxy> l = ProxySelector.getDefault ().select (
              new URI ("http://www.yahoo.com/"));

      // As in isToUseProxy, the last proxy with an address wins; the result is null when none has
      // one.
      for
          (Iterator<Proxy> iter = l.iterator (); iter.hasNext ();)
      {
        Proxy proxy = iter.next ();

        InetSocketAddress addr = (InetSocketAddress) proxy.address ();

        // O servidor proxy foi encontrado?

        if (addr != null)
        {
          proxyHostname = addr.getHostName ();
        }
      }
    }
    catch (Exception e)
    {
      throw new CmtException (e.getMessage ());
    }

    return proxyHostname;
  }

  /**
   * Gets the port of the server proxy.
   *
   * @return The port of the server proxy
   */
  private String getProxyPort () throws CmtException
  {
    int proxyPort = 0;
    // Stays null when no selected proxy has an address; otherwise holds the last such proxy's port
    // in decimal.
    String proxyPortStr = null;
    try
    {

      // A variável abaixo verifica se está indicado no browser o uso de
      // um servidor proxy.

      System.setProperty ("java.net.useSystemProxies", "true");

      // No página abaixo colocar o endereço que deseja saber se tem um servidor proxy.

      List<Proxy> l = ProxySelector.getDefault ().select (
              new URI ("http://www.yahoo.com/"));

      for
          (Iterator<Proxy> iter = l.iterator (); iter.hasNext ();)
      {
        Proxy proxy = iter.next ();

        InetSocketAddress addr = (InetSocketAddress) proxy.address ();

        // O servidor proxy foi encontrado?

        if (addr != null)
        {
          proxyPort = addr.getPort ();

          try
          {
            proxyPortStr = Integer.toString (proxyPort);
          }
          catch (Exception e)
          {
          }
        }
      }
    }
    catch (Exception e)
    {
      throw new CmtException (e.getMessage ());
    }

    return proxyPortStr;
  }

  /**
   * This method receives settings for access to the internet through the proxy server WS.
   *
   * @return boolean informing error or not
   */
  public boolean getTheProxySettingsForInternetAccess () throws CmtException
  {
    // Host and port come from the system proxy; user and password from config only prefill the
    // dialog.
    this.setHostname (getProxyHostname ());
    this.setPort (getProxyPort ());
    String userNameValue = config.getWShttpProxyUser ();
    String passwordValue = config.getWShttpProxyPassword ();
    // Loops until OK is pressed with both fields filled, or Cancel; returns false only on Cancel.
    boolean exitingTheLoop = false;
    boolean isOk = true;

    /* show the information to the user fill. */
    while (!exitingTheLoop)
    {
      JLabel info = new JLabel (translator.tryGet ("enter_the_same_username_and_password_for_network"));
      JLabel jUserName = new JLabel (translator.tryGet ("username"));
      JTextField userName = new JTextField (userNameValue);
      JLabel jPassword = new JLabel (translator.tryGet ("password"));
      JTextField password_ = new JPasswordField (passwordValue);
      Object[] ob =
              {info, jUserName, userName, jPassword, password_};
      int result = JOptionPane.showConfirmDialog (null, ob,
              "WelveZa - " + translator.tryGet ("proxy_settings"), JOptionPane.OK_CANCEL_OPTION);

      /* If the button ok was pressed. */
      if (result == JOptionPane.OK_OPTION)
      {
        // OK with either field empty shows the dialog again, keeping what was typed.
        userNameValue = userName.getText ();
        passwordValue = password_.getText ();

        /* If the variables step on not connect to WS, and therefore inserted them
         * into the local variables (inputs user, password, url).
         */
        if (!userNameValue.equals ("") && !passwordValue.equals (""))
        {
          exitingTheLoop = true;
          this.setUsername (userNameValue);
          this.setPassword (passwordValue);
        }
      }
      else
      {

        /* If the click button "cancel", quit the loop. */
        exitingTheLoop = true;
        // Cancel leaves the stored username and password unchanged.
        isOk = false;
      }
    }
    return isOk;
  }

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
