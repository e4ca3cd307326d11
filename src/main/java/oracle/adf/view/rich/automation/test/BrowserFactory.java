/*
 * Turns browser descriptions into Browser objects for tests. A single factory is picked from the
 * os.name property, and its subclass supplies the OS default browser and reads a browser's version
 * from its executable. A selenium string has any surrounding quotes stripped and is then handled
 * in one of four ways: as an http(s) hub spec, as "*identifier [path]", as a bare alias, or as a
 * file path whose name reveals the type. Lookups that cannot resolve a type return null instead of
 * throwing.
 */
package oracle.adf.view.rich.automation.test;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.adf.view.rich.automation.test.Browser.BrowserType;
import oracle.adf.view.rich.automation.test.browserfactory.MacBrowserFactoryImpl;
import oracle.adf.view.rich.automation.test.browserfactory.UnixBrowserFactoryImpl;
import oracle.adf.view.rich.automation.test.browserfactory.WinBrowserFactoryImpl;

import org.openqa.selenium.Platform;

public abstract class BrowserFactory
{
  public static BrowserFactory getInstance()
  {
    // The instance is created lazily and kept in a static field; if os.name matches none of the
    // checks it stays null, null is returned and the next call tries again.
    if (_instance == null)
    {
      String osname = System.getProperty("os.name").toLowerCase();
      // These are independent ifs, so a name matching more than one check keeps the implementation
      // from the last matching check.
      if (osname.contains("mac"))
        _instance = new MacBrowserFactoryImpl();

      if (osname.contains("win"))
        _instance = new WinBrowserFactoryImpl();

      if (osname.contains("unix") || osname.contains("linux"))
        _instance = new UnixBrowserFactoryImpl();

      if (_LOG.isLoggable(Level.FINE))
        _LOG.fine("Created BrowserFactory instance: " + _instance);
    }

    return _instance;
  }

  public abstract Browser getDefaultBrowserForOperatingSystem();

  public Browser.BrowserType getBrowserTypeFromPath(String path)
  {
    if (_LOG.isLoggable(Level.FINE))
      _LOG.fine("Finding browser type from path: " + path);

    // Matching is a case-insensitive substring test in this fixed order, and the first hit wins:
    // "C:\Program Files\Google\Chrome\chrome.exe" gives CHROME, and a path containing only
    // "google" still reaches CHROME through the later check.
    String lpath = path.toLowerCase();
    if (lpath.contains("firefox"))
    {
      return BrowserType.FIREFOX;
    }
    if (lpath.contains("safari"))
    {
      return BrowserType.SAFARI;
    }
    if (lpath.contains("chrome"))
    {
      return BrowserType.CHROME;
    }
    if (lpath.contains("android"))
    {
      return BrowserType.ANDROID_BROWSER;
    }
    if (lpath.contains("google"))
    {
      return BrowserType.CHROME;
    }
    if (lpath.contains("iexplore"))
    {
      return BrowserType.INTERNET_EXPLORER;
    }
    if (lpath.contains("edge"))
    {
      return BrowserType.EDGE;
    }
    if (lpath.contains("phantomjs"))
    {
      return BrowserType.PHANTOMJS;
    }
    
    if (_LOG.isLoggable(Level.SEVERE))
      _LOG.severe("Unable to determine the browser type from the path "+path);

    return null;
  }

  public Browser getBrowserFromSeleniumString(String browserId, 
                                             String seleniumString)
  {
    if (_LOG.isLoggable(Level.FINE))
    {
      _LOG.fine("Finding browser from selenium string: '" + seleniumString + "', browserId: " + 
                browserId);
    }

    // Trim quotes if any
    if (seleniumString.startsWith("\"") && seleniumString.endsWith("\""))
      seleniumString = seleniumString.substring(1, seleniumString.length() - 1);
    
    // Hub specs go to _getRemoteBrowser with the URL;type;platform=p;version=v syntax and never
    // reach the pattern below.
    if (seleniumString.startsWith("http://") || seleniumString.startsWith("https://"))
    {
      return _getRemoteBrowser(browserId, seleniumString);
    }
    
    // find() looks for a "*" followed by word characters, plus an optional whitespace-led
    // remainder: "*firefox /usr/bin/firefox" gives group 1 "*firefox" and group 2 "
    // /usr/bin/firefox", which is trimmed to the path.
    Matcher m = Pattern.compile("(\\*\\w+)(\\s+.+)?").matcher(seleniumString);
    BrowserType type = null;
    String path = null;
    String version = null;
    
    if(m.find())
    {
      // *firefox /path/to/firefox/binary
      type = BrowserType.fromSeleniumIdentifier(m.group(1));
      // An unknown identifier leaves type null, so the method returns null at the end.
      if (type != null && m.group(2) != null)
      {
        path = m.group(2).trim();
      }
    }
    else if (seleniumString.startsWith("*"))
    {
      // Selenium alias: *firefox, etc
      type = BrowserType.fromSeleniumIdentifier(seleniumString);
      if (type != null)
      {
        // Not a path
        Browser browser = new Browser(browserId, type, null, "Unknown");
        
        if (_LOG.isLoggable(Level.FINE))
          _LOG.fine("Created browser: " + browser);
        
        return browser;
      }
    }
    else
    {
      type = getBrowserTypeFromPath(seleniumString);
      
      if (type != null)
      {
        path = seleniumString;
      }
    }

    // The subclass is asked for the version only when the path names an existing file; otherwise
    // "Unknown" is stored.
    if (version == null && path != null && new File(path).exists())
    {
      version = getBrowserVersion(path);
    }
    
    if (type != null)
    {
      // Passing the path makes Browser store "identifier path", from which getExecutable later
      // recovers the path.
      Browser browser = new Browser(browserId, type, path, version == null ? "Unknown" : version);
  
      if (_LOG.isLoggable(Level.FINE))
        _LOG.fine("Created browser: " + browser);
      return browser;
    }

    return null;
  }

  public Browser getBrowserFromPath(String browserId, String path)
  {
    if (_LOG.isLoggable(Level.FINE))
      _LOG.fine("Finding browser from path: '" + path + "', browserId: " + browserId);

    BrowserType type = getBrowserTypeFromPath(path);
    
    if (type == null)
    {
      return null;
    }
    
    // Here the version is looked up without checking that the file exists, and a null result is
    // stored as is, which Browser.toString then omits.
    String version = getBrowserVersion(path);
    
    if (version == null && _LOG.isLoggable(Level.SEVERE))
    {
      _LOG.severe("Unable to determine the version " + path);
    }
        
    Browser browser = new Browser(browserId, type, path, version);

    if (_LOG.isLoggable(Level.FINE))
      _LOG.fine("Created browser: " + browser);
    
    return browser;
  }

  public abstract String getBrowserVersion(String path);
  
  protected String getProcessOutput(String... args) throws IOException, InterruptedException
  {
    ProcessBuilder pb = new ProcessBuilder(args);
    // Standard error is merged into standard output so one reader drains everything the child
    // writes.
    pb.redirectErrorStream(true);
    Process p = pb.start();
    // Closing the child's input tells it no input will come, so a command that reads stdin does
    // not wait forever.
    p.getOutputStream().close();
    BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    int exitCode;
    
    try
    {
      // All output is read before waitFor, because waiting first could block once the child fills
      // the pipe buffer; println rejoins lines with the platform line separator.
      for (;;)
      {
        String line = br.readLine();
        
        if (line == null)
        {
          break;
        }
        
        pw.println(line);
      }
      
      exitCode = p.waitFor();
    }
    finally
    {
      br.close();
      p.destroy();
    }
    
    // A nonzero exit discards the collected output and raises IOException, so callers get either
    // the full output of a successful run or an exception.
    if (exitCode != 0)
    {
      throw new IOException("Process failed with exit code "+exitCode);
    }
    
    pw.flush();
    
    String output = sw.toString();
    
    if (_LOG.isLoggable(Level.FINE))
    {
      _LOG.fine("Process output is: "+output);
    }
    
    return output;
  }
  
  // Syntax: URL;type;platform=p;version=v
  private static Browser _getRemoteBrowser(String browserId, String data)
  {
    if (_LOG.isLoggable(Level.FINE))
    {
      _LOG.fine("Finding remote browser from: " + data + ", browserId: " + browserId);
      _LOG.fine("Syntax: URL;type;platform=p;version=v");
    }
    
    String[] parts = data.split(";");
    if (parts.length < 2)
    {
      _LOG.severe("Invalid remote pattern. Expected: URL;type;platform=p;version=v");
      return null;
    }
    
    URL url;
    
    try
    {
      url = new URL(parts[0]);
    }
    catch (MalformedURLException e)
    {
      e.printStackTrace();
      return null;
    }
      
    final String VERSION = "version=";
    final String PLATFORM = "platform=";
    
    // The type field is taken exactly as written. An unknown identifier is reported and gives no
    // browser.
    BrowserType browserType = BrowserType.fromSeleniumIdentifier(parts[1]);
    if (browserType == null)
    {
      _LOG.severe("Unknown remote browser type: " + parts[1]);
      return null;
    }
    String version = null;
    String platform = null;
    
    int size = parts.length;
    
    // Key parts may come in any order after the type; a repeated key keeps its last value, and
    // unrecognized parts are only logged.
    for (int i = 2; i < size; i++)
    {
      String part = parts[i];
      if (part.startsWith(VERSION))
      {
        version = part.substring(VERSION.length());
      }
      else if (part.startsWith(PLATFORM))
      {
        platform = part.substring(PLATFORM.length());
      }
      else if (_LOG.isLoggable(Level.SEVERE))
      {
        _LOG.severe("Part of string not recognized: " + part);
      }
    }
    
    Platform platformValue = null;
    if (platform != null)
    {
      try
      {
        // Platform.valueOf needs the exact enum constant name, so "linux" is rejected and the
        // whole spec yields null.
        platformValue = Platform.valueOf(platform);
      }
      catch (IllegalArgumentException e)
      {
        _LOG.severe("Unknown platform: " + platform);
        return null;
      }
    }
    
    // A null platform is later reported by getPlatform as Platform.ANY, and the non-null hub URL
    // makes isRemoteBrowser true.
    Browser browser = new Browser(browserId, 
                                  browserType, 
                                  version, 
                                  url, 
                                  platformValue);

    if (_LOG.isLoggable(Level.FINE))
      _LOG.fine("Created browser: " + browser);
    
    return browser;
  }
  
  private static BrowserFactory _instance;
  private static final Logger _LOG = Logger.getLogger(BrowserFactory.class.getName());

}
