/*
 * Finds a non-loopback address for this machine, preferring one whose text begins with "10.", and
 * returns it as an InetAddress, a canonical host name or an address string. All three public
 * methods share one private search, and each returns null when that search finds nothing.
 */
package oracle.adf.view.rich.automation.test;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

/**
 * Utility class with handy methods to get the machine's IP
 */
public class NetworkUtils {

  private NetworkUtils() {
  }

  public static String getLocalHostExternalName() throws SocketException, UnknownHostException {
    InetAddress addr = _getExternalAddress();
    return (addr == null) ? null : addr.getCanonicalHostName();
  }

  public static String getLocalHostExternalIP() throws SocketException, UnknownHostException {
    InetAddress addr = _getExternalAddress();
    return (addr == null) ? null : addr.getHostAddress();
  }

  public static InetAddress getLocalHostExternalAddress() throws SocketException, UnknownHostException {
    return _getExternalAddress();
  }

  private static InetAddress _getExternalAddress() throws SocketException, UnknownHostException {
    InetAddress inetAddress = null;
    for (Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces(); e.hasMoreElements(); ) {
      NetworkInterface iface = e.nextElement();
      if (iface.isLoopback() || iface.isVirtual())
        continue;
      for (InterfaceAddress addr : iface.getInterfaceAddresses()) {
        InetAddress address = addr.getAddress();
        if (address.isLoopbackAddress())
          continue;
        String ipAddress = address.getHostAddress();
        if (ipAddress.startsWith("10.")) {
          return address;
        }
        inetAddress = address;
      }
    }
    // Only when no interface gave a candidate is the local host address tried, and it is kept only
    // if it starts with "10."; otherwise null is returned.
    if (inetAddress == null) {
      InetAddress address = InetAddress.getLocalHost();
      String ipAddress = address.getHostAddress();
      if (ipAddress.startsWith("10.")) {
        return address;
      }
    }
    return inetAddress;
  }

}
