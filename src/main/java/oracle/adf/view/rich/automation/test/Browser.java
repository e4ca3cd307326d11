package oracle.adf.view.rich.automation.test;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.openqa.selenium.Platform;

public class Browser
{

  /**
   * Browser type enumeration with the browser's display name and Selenium identifier.
   */
  public enum
  BrowserType
  {
    
    CHROME("Chrome", "*googlechrome", true),
    SAFARI("Safari", "*safari", true),
    FIREFOX("Firefox", "*firefox", true),
    INTERNET_EXPLORER("IE", "*iexplore", false),
    EDGE("Edge", "*edge", true),
    ANDROID_BROWSER("Android", "*android", true),
    IOS_SAFARI("IOS Safari", "*ios", false),
    PHANTOMJS("PhantomJS", "*webdriver", false);

    
    
    private final String _seleniumIdentifier;
    private final String _displayName;
    private final Boolean _cachable;
    
    /**
     * Map from the display name of the browser to its BrowserType.
     */
    private static final Map<String, BrowserType> _NAME_TO_BROWSER_TYPE;
    static
    {
      _NAME_TO_BROWSER_TYPE = new HashMap<String, BrowserType>();
      for (BrowserType browserType : BrowserType.values())
      {
        // Keys come from toString(), which returns the display name, so lookups here match
        // "Chrome" or "IE", not the constant names. Two constants with the same display name would
        // leave only the later one in the map.
        _NAME_TO_BROWSER_TYPE.put(browserType.toString(), browserType);
      }
    }

    /**
     * Each constant carries a display name for lookup and messages, the identifier used in
     * selenium strings, and whether an instance may be reused across tests.
     */
    private BrowserType(String name, String seleniumIdentifier, Boolean cachable)
    {
      _displayName = name;
      _seleniumIdentifier = seleniumIdentifier;
      _cachable = cachable;
    }

    public String getDisplayName()
    {
      return _displayName;
    }
    
    /**
     * Returns if the browser is cached accross different tests of the same type and configuration.
     * @return true, if the browser may be cached accross different tests.
     */
    public Boolean isCachable() 
    {
      return _cachable;
    }
    
    @Override
    public String toString()
    {
      return this.getDisplayName();
    }
    
    /**
     * Get the BrowserType using the seleniumIdentifier of the BrowserType
     * @param seleniumIdentifier
     * @return BrowserType that matches, null otherwise.
     */
    public static BrowserType fromSeleniumIdentifier(String seleniumIdentifier)
    {
      for (BrowserType type : BrowserType.values())
      {
        // Exact, case-sensitive match, so "*Firefox" or an identifier followed by a path returns
        // null.
        if (type._seleniumIdentifier.equals(seleniumIdentifier))
          return type;
      }
      return null;
    }

    /**
     * Returns null for an unknown or null name rather than throwing, unlike valueOf.
     */
    public static BrowserType valueOfDisplayName(String name)
    {
      return _NAME_TO_BROWSER_TYPE.get(name);
    }
  }
  
  /**
   * Default browsers carry no path, so their selenium string is just the type identifier. The
   * version "Unknown" is what toString shows.
   */
  public static final Browser DEFAULT_FIREFOX = 
          new Browser("default-firefox", BrowserType.FIREFOX, null, "Unknown");
  public static final Browser DEFAULT_CHROME = 
          new Browser("default-chrome", BrowserType.CHROME, null, "Unknown");
  public static final Browser DEFAULT_IE = 
          new Browser("default-ie", BrowserType.INTERNET_EXPLORER, null, "Unknown");
  public static final Browser DEFAULT_SAFARI = 
          new Browser("default-safari", BrowserType.SAFARI, null, "Unknown");
  public static final Browser DEFAULT_ANDROID_BROWSER = 
          new Browser("default-android", BrowserType.ANDROID_BROWSER, null, "Unknown");
  public static final Browser DEFAULT_IOS_SAFARI = 
          new Browser("default-ios-safari", BrowserType.IOS_SAFARI, "127.0.0.1:3001", "Unknown");
  public static final Browser DEFAULT_PHANTOMJS = 
          new Browser("default-phantomjs", BrowserType.PHANTOMJS, null, "Unknown");
  public static final Browser DEFAULT_EDGE = 
          new Browser("default-edge", BrowserType.EDGE, null, "Unknown");

  /**
   * Constructor for standard browsers
   * @param id id for the browser.
   * @param seleniumBrowserString browser identifier used by Selenium to define the browser to be
   * used, optionally surrounded by double quotes.
   * @param browserType display name of the browser type.
   * @param browserVersion browser version.
   * 
   * @deprecated use the constructor taking a {@link BrowserType}
   */
  @Deprecated
  public Browser(String id, String seleniumBrowserString, String browserType, 
                 String browserVersion)
  {
    // The type is resolved from the display name (for example "Firefox"), not from the selenium
    // identifier, so an identifier such as "*firefox" is rejected here.
    _browserType = BrowserType.valueOfDisplayName(browserType);
    if (_browserType == null)
    {
      throw new IllegalArgumentException("Invalid browser name: " + browserType + 
                                         ". Should be one of Chrome, Safari, Firefox, IE, " +
                                         "PhantomJS, IOS or Android.");
    }
    _id = id;
    // Only a pair of quotes is removed, and only when the string both starts and ends with one. A
    // lone leading quote is kept.
    if (seleniumBrowserString.startsWith("\"") && 
               seleniumBrowserString.endsWith("\""))
      _seleniumBrowserString = seleniumBrowserString.substring(1, seleniumBrowserString.length() - 1);
    else
      _seleniumBrowserString = seleniumBrowserString;
    _browserVersion = browserVersion;
    // Instances built this way are always local: no hub URL, and getPlatform() reports
    // Platform.ANY.
    _hubUrl = null;
    _platform = null;
  }

  public Browser(String id, 
                 BrowserType browserType,
                 /* the path of the browser, if specified */
                 String path,
                 String browserVersion)
  {
    _id = id;
    _browserType = browserType;
    // A path is joined after one space, for example "*firefox /usr/bin/firefox". getExecutable()
    // depends on that space to split the path back out.
    _seleniumBrowserString = path == null ? 
              browserType._seleniumIdentifier : 
              (browserType._seleniumIdentifier + " " + path);
    _browserVersion = browserVersion;
    _hubUrl = null;
    _platform = null;
  }

  /**
   * Constructor for remote browsers
   * @param id id for the browser.
   * @param browserType browser type.
   * @param version browser version.
   * @param hubUrl the url of the hub corresponding for the remote browser
   * @param platform the platform that is being used 
   */
  public Browser(String id,
                 BrowserType browserType,
                 String version,
                 URL hubUrl,
                 Platform platform)
  {
    _id = id;
    _browserType = browserType;
    _browserVersion = version;
    _hubUrl = hubUrl;
    _platform = platform;
    // Remote browsers never carry a path, so getExecutable() returns null for them.
    _seleniumBrowserString = browserType._seleniumIdentifier;
  }

  /**
   * Returns the id for the browser. 
   * @return id for the browser.
   */
  public String getId()
  {
    return _id;
  }

  /**
   * Returns the selenium string used to identify the browser.
   * @return the selenium string used to identify the browser.
   */
  public String getSeleniumBrowserString()
  {
    return _seleniumBrowserString;
  }

  /**
   * Returns the browser type.
   * @return the browser type.
   */
  public BrowserType getBrowserType()
  {
    return _browserType;
  }

  /**
   * Returns the browser version.
   * @return the browser version.
   */
  public String getBrowserVersion()
  {
    return _browserVersion;
  }

  /**
   * If the browser is a remote browser.
   * 
   * @return true if the browser is a remote browser
   */
  public boolean isRemoteBrowser()
  {
    // Remote status depends only on the hub URL. A platform alone does not make a browser remote.
    return null != _hubUrl;
  }

  /**
   * Returns the hub url associated to the browser. If the browser is local, the method returns 
   * null.
   * @return the hub url associated to the browser. If the browser is local, the method returns 
   * null.
   */
  public URL getHubUrl()
  {
    return _hubUrl;
  }

  /**
   * Returns the platform associated to the browser. If no platform is set, the method returns
   * {@link Platform#ANY}.
   * @return the platform associated to the browser, or {@link Platform#ANY} if none is set.
   */
  public Platform getPlatform()
  {
    // ANY stands in for an unset platform, while toString() shows the platform only when one was
    // actually given.
    return _platform == null ? Platform.ANY : _platform;
  }

  /**
   * Returns the executable path corresponding to the selenium string 
   * if selenium browser string is to be used to launch the browser.
   * It returns null if an executable is not found in the seleniumBrowserString.
   * @return the executable path corresponding to the selenium string 
   * if selenium browser string is to be used to launch the browser.
   * null if an executable is not found in the seleniumBrowserString.
   */
  public String getExecutable()
  {
    String execStr = null;
    // Everything after the first space is treated as the path, so a path that itself contains
    // spaces stays whole. For "*firefox /opt/my ff/firefox" the result is "/opt/my ff/firefox".
    int spaceIndex = _seleniumBrowserString.indexOf(" ");
    if (spaceIndex != -1)
    {
      execStr = _seleniumBrowserString.substring(spaceIndex).trim();
      // An identifier followed only by blanks gives an empty string after trimming, which is
      // reported as null.
      if (execStr.isEmpty())
        execStr = null;
    }

    return execStr;
  }

  @Override
  public String toString()
  {
    StringBuilder toStr = new StringBuilder();
    toStr.append(_browserType.getDisplayName());
    
    if (_browserVersion != null)
      toStr.append(" (v").append(_browserVersion).append(")");
    
    if (_platform != null)
      toStr.append(" on ").append(_platform);
    
    if (_hubUrl != null)
      toStr.append(" using hub ").append(_hubUrl);
    
    toStr.append(" (id: ").append(_id).append(")");
    
    return toStr.toString();
  }

  @Override
  public boolean equals(Object obj)
  {
    // Identity is the id alone, so two browsers with the same id but different types or hubs are
    // equal. The id must not be null or equals and hashCode throw.
    return (obj instanceof Browser && _id.equals(((Browser) obj).getId()));
  }

  @Override
  public int hashCode()
  {
    return _id.hashCode();
  }
  
  private final String _id;
  private final String _seleniumBrowserString;
  private final BrowserType _browserType;
  private final String _browserVersion;
  private final URL _hubUrl;
  private final Platform _platform;

}
