package br.com.welveZa.common.vo;

import br.com.welveZa.common.exception.CmtException;
import br.com.welveZa.gui.v15.CSGuiMain;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Finds the proxy that the system settings give for HTTP, and applies a proxy host, port and
 * credentials as JVM-wide system properties and the default Authenticator.
 */
public class CmtProxy
{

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
   * @return the username
   */
  public String getUsername ()
  {
    return username;
  }

  /**
   * @param username the username to set
   */
  public void setUsername (String username)
  {
    this.username = username;
  }

  /**
   * @return the password
   */
  public String getPassword ()
  {
    return password;
  }

  /**
   * @param password the password to set
   */
  public void setPassword (String password)
  {
    this.password = password;
  }

  /**
   * @return the hostname
   */
  public String getHostname ()
  {
    return hostname;
  }

  /**
   * @param hostname the hostname to set
   */
  public void setHostname (String hostname)
  {
    this.hostname = hostname;
  }

  /**
   * @return the port
   */
  public String getPort ()
  {
    return port;
  }

  /**
   * @param port the port to set
   */
  public void setPort (String port)
  {
    this.port = port;
  }


  /**
   * True only when the last proxy selected for a fixed HTTP address has a socket address; a DIRECT
   * entry has none and gives false.
   */
  public boolean isToUseProxy () throws CmtException
  {
    boolean answer = false;
    try
    {

      //  A variável abaixo verifica se está indicado no browser o uso de
      // um servidor proxy.

      System.setProperty ("java.net.useSystemProxies", "true");

      // No página abaixo colocar o endereço que deseja saber se tem um servidor proxy.

      List<Proxy> l = ProxySelector.getDefault ().select (
              new URI ("http://www.yahoo.com/"));

      // Each entry overwrites answer, so only the last entry in the list decides.
      for
          (Iterator<Proxy> iter = l.iterator (); iter.hasNext ();)
      {
        Proxy proxy = iter.next ();

        // Non-DIRECT proxies carry an InetSocketAddress; DIRECT ones return null here.
        InetSocketAddress addr = (InetSocketAddress) proxy.address ();

        // O servidor proxy foi encontrado?

        if (addr == null)
          answer = false;
        else
          answer = true;
      }
    }
    catch (Exception e)
    {
      // Any failure reaches the caller as a CmtException carrying only the message.
      throw new CmtException (e.getMessage ());
    }

    return answer;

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

  /**
   * Function responsible to tune or not the server access proxy.
   */
  public void setProxySettings ()
  {
    String proxyMode = config.getProxyMode ();
    String proxyHost = "";
    String proxyPort = "";
    String proxyUser = "";
    String proxyPass = "";

    // With "doNotUse" all four values stay empty; any other mode takes them from config.
    if (!proxyMode.equals ("doNotUse"))
    {
      proxyHost = config.getWShttpProxyHost ();
      proxyPort = config.getWShttpProxyPort ();
      proxyUser = config.getWShttpProxyUser ();
      proxyPass = config.getWShttpProxyPassword ();
    }

    List<Proxy> proxies = null;

    try
    {
      proxies = ProxySelector.getDefault ().
              select (new URI ("http://www.php.net/manual/en/index.php"));
    }
    catch (URISyntaxException ex)
    {
      Logger.getLogger (CSGuiMain.class.getName ()).log (Level.SEVERE, null, ex);
    }

    // Only the first proxy selected for the address is considered.
    Proxy proxy = proxies.get (0);

    // System.setProperty rejects null values, so missing config values become empty strings.
    final String host = (proxyHost == null) ? "" : proxyHost;
    final String port_ = (proxyPort == null) ? "" : proxyPort;
    final String login = (proxyUser == null) ? "" : proxyUser;
    final String pwd = (proxyPass == null) ? "" : proxyPass;

    if ((proxy.type () != Proxy.Type.DIRECT && !proxyMode.equals ("doNotUse"))
        || proxyMode.equals ("informSettings"))
    {
      // Replaces the JVM-wide authenticator; every later authentication request in the process
      // gets this login and password.
      Authenticator.setDefault (new Authenticator ()
      {
        @Override
        public PasswordAuthentication getPasswordAuthentication ()
        {
          return new PasswordAuthentication (login, pwd.toCharArray ());
        }
      });

      // HTTP and HTTPS get the same host, port and credentials. System properties are
      // process-wide, so these reach all later connections that read them.
      System.setProperty ("http.proxyUser", login);
      System.setProperty ("http.proxyPassword", pwd);
      System.setProperty ("http.proxyHost", host);
      System.setProperty ("http.proxyPort", port_);
      System.setProperty ("https.proxyUser", login);
      System.setProperty ("https.proxyPassword", pwd);
      System.setProperty ("https.proxyHost", host);
      System.setProperty ("https.proxyPort", port_);
    }
  }
}
