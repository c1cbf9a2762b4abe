/*
 * Reports host details: the local address, OS name and Java version, plus MAC addresses read from
 * NetworkInterface. getMacAddress and getNewMac cache their results in static fields, so the
 * interfaces are scanned at most once for a non-empty result. getNewMac also builds the allMacs
 * listing that getAllMacs returns.
 */
package br.com.welveZa.common.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class NetInfo {
	
	/**
	 * Obtain the IP
	 * @return
	 */
	public String getIpAddress() {
		
		String ipInfo = null;
		try
		{
			InetAddress address = InetAddress.getLocalHost();
			// InetAddress.toString gives the "hostname/address" form, not just the IP; any failure
			// yields "".
			ipInfo = address.toString(); 
		}
		catch (Exception e)
		{
			ipInfo = "";
		}
		return ipInfo;
	}
	
	private static String myMacAddress = null;
	
	/**
	 * Obtain the local MAC address
	 * @return MAC address
	 */
	public String getMacAddress() {
		
		// An empty cached value counts as missing, so a failed lookup is retried on the next call.
		if(myMacAddress == null || myMacAddress.isEmpty()) {
			
			String macStr = "";
			try {			
				macStr = NetInfo.getMac();
			} catch(Exception e) {
			} 
			myMacAddress = macStr;
		}	
		return myMacAddress;
	}
	
	public static String getMac() {

		String macStr = "";
		String lastMac = "";
		String firstMac = "";	
		try
		{
			Enumeration<NetworkInterface> networks = NetworkInterface.getNetworkInterfaces();
			while(networks.hasMoreElements())
			{
				NetworkInterface network = networks.nextElement();
				byte[] mac = network.getHardwareAddress();			
				
				if(mac != null)
				{
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < mac.length; i++)
					{
						// %02X prints a byte as two uppercase hex digits even when the byte is
						// negative, e.g. "0A-1B-2C-3D-4E-5F".
						sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
					}					
					// Keeps only 6-byte addresses: six two-digit groups plus five dashes make 17
					// characters.
					if(sb.toString().length() == 17) {
						
						macStr = sb.toString();
						
						if(firstMac.isEmpty()) {
							firstMac = macStr;
						}
						
						// keep the lowest MAC address
						if(lastMac.isEmpty() || (lastMac.compareTo(macStr) > 0)){
							// String comparison of equal-length uppercase hex picks the smallest
							// address; that value is what getMac returns.
							lastMac = macStr;
						}									
					}
				}
			}
		}			
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return lastMac;
	}
	
	private static String allMacs = null;
	private static String newMac;
	
	public static String getAllMacs() {
		if(allMacs == null) {
			getNewMac();
		}
		return allMacs;
	}	
		
	public static String getNewMac() {

		// Computed once per JVM: even "" is cached, since only null triggers a scan.
		if(newMac == null) {
			String macStr = "";
			String lastMac = "";
			String lastNetworkName = "";
			String networkName = "";
			allMacs = "";
			Map<String, String> macs = new HashMap<>();
			String lastNetworkNameAux = "";			
			
			try
			{
				// The result is unused; if this throws, the scan is skipped and both newMac and
				// allMacs stay "".
				InetAddress.getLocalHost();
				Enumeration<NetworkInterface> networks = NetworkInterface.getNetworkInterfaces();
				while(networks.hasMoreElements())
				{
					NetworkInterface network = networks.nextElement();
					
					// Virtual interfaces are skipped entirely.
					if(! network.isVirtual()) {
						
						byte[] mac = network.getHardwareAddress();			
						
						if(mac != null)
						{
							StringBuilder sb = new StringBuilder();
							for (int i = 0; i < mac.length; i++)
							{
								sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
							}
							
							if(sb.toString().length() == 17) { //validate
																	
								macStr = sb.toString();
								networkName = network.getName();
								
								// rename so that wlan interfaces sort first and eth0/eth1 sort last
								if(networkName.startsWith("wlan")) {
									networkName = networkName.replace("wlan", "a");
								} else if(networkName.equals("eth0") || networkName.equals("eth1")) {
									networkName = networkName.replace("eth", "ethzzzzz");
								}
								
								
								// Keeps the MAC of the interface whose adjusted name is smallest
								// under comp; this runs before the duplicate check, so skipping
								// below never affects it.
								if((lastNetworkName.isEmpty()) || (comp(lastNetworkName, networkName) > 0)){
									lastMac = macStr;
									lastNetworkName = networkName;
								}									
								
								
								// A MAC already stored keeps its entry when comp says the stored
								// value is not smaller than the new name. The stored value still
								// carries its "name:" prefix in that comparison.
								lastNetworkNameAux = macs.get(macStr);
								if(lastNetworkNameAux != null) {
									if(comp(lastNetworkNameAux, networkName) >= 0) { //ignorar
										continue;
									}
								}
								
								macs.put(macStr, "name:" + networkName);
							}
						}				
					}					
				}
				
				// Turns HashMap.toString output like "{K=name:a0, ...}" into "K name:a0, ...";
				// entry order is not defined.
				allMacs = macs.toString().replace("{", "").replace("}", "").replace("=", " ");
				
			}			
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			newMac = lastMac;
		}		
		return newMac;
	}
	
	/**
	 * Orders by length first and only then alphabetically, e.g. "a0" comes before "eth2", and
	 * "eth2" before "ethzzzzz0".
	 */
	private static int comp(String name1, String name2) {
		int ans = name1.length() - name2.length();
		if(ans == 0) {
			ans = name1.compareTo(name2);
		}
		return ans;
	}	
	
	/**
	 * 
	 * @return
	 */
	public String getUserSO() {
		String so = System.getProperty("os.name");
		return so;
	}
	
	/**
	 * 
	 * @return
	 */
	public String getJavaVersion() {
		String version = System.getProperty("java.version");
		return version;
	}
}
