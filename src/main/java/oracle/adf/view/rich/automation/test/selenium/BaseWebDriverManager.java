/*
 * Creates, tracks and tears down one current Selenium WebDriver for a configured Browser: either a
 * local driver of the matching type or a RemoteWebDriver sent to a hub. createWebDriverInstance
 * goes through _buildWebDriver, which picks a per-browser factory method, and stores the result in
 * _currentWebdriver, which subclasses read through getCurrentWebdriver. Shutdown runs in a fixed
 * order. closeOpenWindows closes the windows that canCloseWindow allows and accepts stray alerts.
 * quitWebDriver then quits the driver, clears the reference and stops any ChromeDriverService
 * started for local Chrome. Subclasses must supply the local Firefox driver and the Firefox
 * native-events setting.
 */
package oracle.adf.view.rich.automation.test.selenium;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.adf.view.rich.automation.test.Browser;

import org.openqa.selenium.Alert;
import org.openqa.selenium.Capabilities;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.Platform;
import org.openqa.selenium.UnexpectedAlertBehaviour;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.edge.EdgeDriver;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.firefox.FirefoxProfile;
import org.openqa.selenium.firefox.RichFirefoxProfile;
import org.openqa.selenium.ie.InternetExplorerDriver;
import org.openqa.selenium.logging.LogType;
import org.openqa.selenium.logging.LoggingPreferences;
import org.openqa.selenium.net.PortProber;
import org.openqa.selenium.phantomjs.PhantomJSDriver;
import org.openqa.selenium.phantomjs.PhantomJSDriverService;
import org.openqa.selenium.remote.CapabilityType;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.safari.SafariDriver;

public abstract class BaseWebDriverManager {
    /**
     * Default public constructor.
     */
    public BaseWebDriverManager() {
        super();
    }

    /**
     * Creates a new instance of WebDriver for the passed browser,
     * just a convenience over a call to
     * {@link #createWebDriverInstance(Browser browser)}
     *
     * @param browser the browser for which to create a new instance of {@link WebDriver}
     * @return the new webdriver instance for browser passed in
     */
    public WebDriver getInstance(Browser browser) {
        // Always builds a new driver and never checks getCurrentWebdriver, so reuse is left to
        // subclasses such as the caching managers.
        return createWebDriverInstance(browser);
    }

    /**
     * Convenience method for shutting down an existing instance of WebDriver,
     * if any, and resetting the reference to the webdriver held to null, ensuring
     * instance creation is allowed in {@link #createWebDriverInstance(Browser)}, just a convenience over a call to
     * {@link #shutdownInstance() }
     */
    public void releaseInstance() {
        // Here releasing means quitting, so the next getInstance starts a new browser rather than
        // reusing this one.
        shutdownInstance();
    }

    /**
     * Creates an instance of WebDriver based on the Browser information provided
     * @param browser the browser for which a new instance of WebDriver must be created
     * @return a fresh instance of WebDriver or a remote web driver (for remotely configured browsers)
     */
    protected WebDriver createWebDriverInstance(Browser browser) {
        _LOG.fine("createWebDriverInstance()");        
        // Overwrites the stored reference without quitting any driver already held, so
        // shutdownInstance must run first or the old browser stays running with nothing pointing
        // at it. If _buildWebDriver throws, the field keeps its previous value.
        _currentWebdriver = _buildWebDriver(browser);        
        _LOG.fine("createWebDriverInstance() END");
        return _currentWebdriver;
    }

    protected void shutdownInstance() {
        _LOG.fine("shutdownInstance()");
        // Windows must be closed before quitting, because closeOpenWindows reads
        // getCurrentWebdriver and quitWebDriver sets it to null; in the reverse order the close
        // step would find nothing.
        closeOpenWindows();
        // closeOpenWindows may already have quit the driver, for Chrome on Windows or after a
        // failure; the second call then finds null and only clears state again.
        quitWebDriver();
        _LOG.fine("shutdownInstance() END");
    }

    /**
     * Closes all windows that may be closed, accepting any alert left open
     * after each one; quits the driver when closing fails
     */
    protected void closeOpenWindows() {
        _LOG.fine("closeOpenWindows()");
        WebDriver webDriver = getCurrentWebdriver();
         if (webDriver == null) {
            //nothing to close
            _LOG.fine("closeOpenWindows() - webDriver is null");
            return;
        }

        // Local ChromeDriver also extends RemoteWebDriver, so this check covers local Chrome as
        // well as hub drivers; other driver types go straight to closing windows.
        if (webDriver instanceof RemoteWebDriver) {
            // chrome on windows is quit instead of closing its windows
            Capabilities cap = ((RemoteWebDriver)webDriver).getCapabilities();
            switch(cap.getPlatform()) {
            // These platform cases fall through to the Chrome test. For example, a Chrome driver
            // that reports Platform.XP is quit here and the window loop below never runs.
            case WINDOWS:
            case ANY:
            case VISTA:
            case XP:
            case WIN8:
                if(cap.getBrowserName() != null && 
                   cap.getBrowserName().toLowerCase().contains("chrome")) {
                    _LOG.fine("quit call for chrome... ");
                    quitWebDriver();
                    return;
                }
            // Also reached by fall-through when the browser name does not contain chrome, so those
            // drivers go on to close their windows one by one.
            default:
                break;
            }
        }
        try {
            Set<String> windowHandles = webDriver.getWindowHandles();
            _LOG.fine("try to close all windows... ");
            for (String windowHandle : windowHandles) {
                // The base class allows every window. BaseCachingWebDriverManager refuses its main
                // window, so its session survives and can be reused.
                if (!canCloseWindow(windowHandle)){
                    // this window must be kept open
                    continue;
                }
                _LOG.fine("closing handle: " + windowHandle);
                // close() acts on the window the driver is switched to, so the switch must come
                // first; afterwards the driver is still switched to the window it just closed.
                webDriver.switchTo().window(windowHandle).close();
                if (isSafariDriver(webDriver)) {
                    //safariDriver doesn't support switching to alert, so don't try closing it
                    continue;
                }
                try {
                    // accept any alert left open; not done for PhantomJS
                    if(webDriver instanceof PhantomJSDriver){
                        continue;
                    }
                    _LOG.fine("try closing alert if any... ");
                    _LOG.fine("webDriver.switchTo(): " + webDriver.switchTo());
                    // if no alert is present, this call will throw
                    Alert alert = webDriver.switchTo().alert();
                    if (alert != null) {
                        alert.accept();
                    }
                } catch (WebDriverException e) {
                    // ignore
                    _LOG.fine("Exception when try closing alert if any... Ignore");
                }
            }
        } catch (WebDriverException e) {
            //quit when closing the windows fails
            _LOG.fine("call quit as there is an exception..");
            // Any failure while listing, switching or closing drops the remaining windows and
            // quits the whole driver, so the manager still ends with no broken session held.
            quitWebDriver();
        }
        _LOG.fine("closeOpenWindows() END");
    }

    /**
     * Determines whether the browser window, using given windowHandle, can be closed.
     *
     * @param windowHandle the handle for the browser window
     * @return true, if can close window; false, otherwise.
     */
    protected boolean canCloseWindow(String windowHandle) {
        // Default policy: every window may be closed.
        return true;
    }

    protected void quitWebDriver() {
        try {
            _LOG.fine("quitWebDriver()");
            WebDriver wd = getCurrentWebdriver(); 
            if(wd != null){
                _LOG.fine("call wd.quit()");
                wd.quit();
            }        
        } catch (WebDriverException e) {
            // A failed quit is only logged; the finally block still clears the state so a new
            // driver can be created.
            _LOG.fine("an exception occured for call wd.quit(). Ignoring");
        } finally {
            // Cleared in finally so that even a quit that throws leaves no stale reference, and
            // getCurrentWebdriver returns null afterwards.
            _currentWebdriver = null;
            // The Chrome service is stopped whatever the browser type, but it exists only after
            // createChromeDriver; the next Chrome driver therefore builds a new service, on a
            // freshly probed port unless chrome.driver.port fixes it.
            if (getChromeService() != null) {
                _LOG.fine("stopping chrome service.. ");
                getChromeService().stop();
                _chromeService = null;
            }
        }
        _LOG.fine("quitWebDriver() END");
    }

    protected WebDriver getCurrentWebdriver() {
        return _currentWebdriver;
    }

    protected ChromeDriverService getChromeService() {
        return _chromeService;
    }

    protected WebDriver createSafariDriver(Browser browser) {
        _LOG.fine("createSafariDriver()");
        DesiredCapabilities cpb = DesiredCapabilities.safari();
        // Unexpected alerts are set to be left open rather than handled by the driver, here and
        // for every other driver built in this class; closeOpenWindows and its callers accept them
        // themselves.
        cpb.setCapability(CapabilityType.UNEXPECTED_ALERT_BEHAVIOUR, UnexpectedAlertBehaviour.IGNORE);
        cpb = this.setLogging(cpb);
        return new SafariDriver(cpb);
    }
    
    protected WebDriver createAndroidDriver(Browser browser){
        // Always throws, so a local ANDROID_BROWSER fails in _buildWebDriver, which wraps this in
        // a RuntimeException; only the remote path supports Android.
        throw new UnsupportedOperationException("AndroidDriver is not supported as of WebDriver 2.40");
    }

    /**
     * Local Firefox creation has no default here and is always delegated to the subclass.
     */
    protected abstract WebDriver createFirefoxDriver(Browser browser);

    protected WebDriver createInternetExplorerDriver(Browser browser) {
        _LOG.fine("Creating new InternetExplorerDriver");
        DesiredCapabilities cpb = DesiredCapabilities.internetExplorer();
        cpb.setCapability(CapabilityType.UNEXPECTED_ALERT_BEHAVIOUR, UnexpectedAlertBehaviour.IGNORE);
        cpb = this.setLogging(cpb);
        return new InternetExplorerDriver(cpb);
    }
    
    protected WebDriver createEdgeDriver(Browser browser) {
        _LOG.fine("Creating new EdgeDriver");
        DesiredCapabilities cpb = DesiredCapabilities.edge();
        cpb.setCapability(CapabilityType.UNEXPECTED_ALERT_BEHAVIOUR, UnexpectedAlertBehaviour.IGNORE);
        cpb = this.setLogging(cpb);
        return new EdgeDriver(cpb);
    }

    protected WebDriver createChromeDriver(Browser browser) {
        // Starts the shared ChromeDriverService, or reuses it if it is already running, before the
        // driver is built, so the driver can be bound to it below.
        this.createChromeService();
        _LOG.fine("Creating new ChromeDriver");
        DesiredCapabilities cpb = DesiredCapabilities.chrome();
        cpb.setCapability(CapabilityType.UNEXPECTED_ALERT_BEHAVIOUR, UnexpectedAlertBehaviour.IGNORE);
        cpb = this.setLogging(cpb);
        return(this.getChromeService() != null ? new ChromeDriver(this.getChromeService(), cpb) : new ChromeDriver(cpb));
    }

    protected boolean isSafariDriver(WebDriver wd) {
        // Matches a local SafariDriver, or any RemoteWebDriver whose reported browser name
        // contains safari in any letter case, such as a Safari session on a hub.
        return wd instanceof SafariDriver 
            || ((wd instanceof RemoteWebDriver) && 
                ((RemoteWebDriver)wd).getCapabilities().getBrowserName().toLowerCase().contains("safari"));
    }
    
    /**
     * Creates an instance of remote web-driver for an iPhone
     * @param browser the configured  browser for which to create an instance of {@link WebDriver}
     * @return the initialized {@link RemoteWebDriver} for iPhone emulation
     * @see RemoteWebDriver
     */
    protected WebDriver createIPhoneDriver(Browser browser) {
        URL urlToHost;
        try {
            // For iPhone, the Browser executable field is not a path but a host with port, which
            // fills the %s in _REMOTE_IPHONE_DRIVER_URL to form the hub address.
            String hostWithPort = browser.getExecutable();
            urlToHost = new URL(String.format(_REMOTE_IPHONE_DRIVER_URL, hostWithPort));
            DesiredCapabilities cpb = DesiredCapabilities.iphone();
            cpb.setCapability(CapabilityType.UNEXPECTED_ALERT_BEHAVIOUR, UnexpectedAlertBehaviour.IGNORE);
            cpb = this.setLogging(cpb);
            return new RemoteWebDriver(urlToHost, cpb);
        } catch (MalformedURLException e) {
            // A malformed host becomes an IllegalArgumentException, which _buildWebDriver wraps
            // again as a RuntimeException.
            throw new IllegalArgumentException(e);
        }
    }

    protected WebDriver createPhantomJSDriver(Browser browser) {
        DesiredCapabilities cpb = DesiredCapabilities.phantomjs();
        // PhantomJS takes its binary path from the Browser executable, whereas Chrome finds
        // chromedriver through a system property or the PATH.
        cpb.setCapability(PhantomJSDriverService.PHANTOMJS_EXECUTABLE_PATH_PROPERTY, browser.getExecutable());
        cpb.setCapability("phantomjs.page.settings.userAgent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/39.0.2171.95 Safari/537.36");
        cpb = this.setLogging(cpb);
        PhantomJSDriver driver = new PhantomJSDriver(cpb);
        // The window is resized right after start, so every PhantomJS session renders at 1400 by
        // 900.
        driver.manage().window().setSize(new Dimension(1400, 900));
        return driver;
    }

    private WebDriver _buildRemoteWebDriver(Browser browser) {
        _LOG.fine("_buildRemoteWebDriver()");
        DesiredCapabilities capability = null;
        // Only the capabilities differ per browser; every remote driver goes to the hub URL taken
        // from the Browser. PHANTOMJS has no case here, so a remote PhantomJS browser reaches the
        // default and throws.
        switch (browser.getBrowserType()) {
        case CHROME:
            capability = DesiredCapabilities.chrome();
            break;  
        case SAFARI:
            capability = DesiredCapabilities.safari();
            break;
        case INTERNET_EXPLORER:
            capability = DesiredCapabilities.internetExplorer();
            // requireWindowFocus is set only for remote Internet Explorer.
            capability.setCapability("requireWindowFocus", true);
            break;
        case EDGE:
            capability = DesiredCapabilities.edge();
            break;
        case FIREFOX:
            capability = DesiredCapabilities.firefox();
            FirefoxProfile fp = new RichFirefoxProfile();
            // The subclass decides native events before the script time preferences are added to
            // the same profile.
            setDefaultNativeEvents(fp);
            //allow long running scripts
            fp.setPreference("dom.max_script_run_time", 120);
            fp.setPreference("dom.max_chrome_script_run_time", 120);
            capability.setCapability(FirefoxDriver.PROFILE, fp);
            break;
        case ANDROID_BROWSER:
            capability = DesiredCapabilities.android();
            break;
        case IOS_SAFARI:
            capability = DesiredCapabilities.ipad();
            break;
        default:
            throw new IllegalArgumentException("Unknown browser type");            
        }
        // Set after the switch so that every remote browser type gets it. Version and platform are
        // overridden only when the Browser supplies them; otherwise the DesiredCapabilities
        // defaults stay.
        capability.setCapability(CapabilityType.UNEXPECTED_ALERT_BEHAVIOUR, UnexpectedAlertBehaviour.IGNORE);
        String browserVersion = browser.getBrowserVersion();
        if (browserVersion != null)
            capability.setVersion(browserVersion);

        Platform platform = browser.getPlatform();
        if (platform != null)
            capability.setPlatform(platform);
        capability = this.setLogging(capability);
        _LOG.fine("_buildRemoteWebDriver() END");
        return new RemoteWebDriver(browser.getHubUrl(), capability);
    }

    protected abstract void setDefaultNativeEvents(FirefoxProfile fp);

    private WebDriver _buildWebDriver(Browser browser) {        
        _LOG.fine("_buildWebDriver()");
        WebDriver webdriver = null;
        try {
            // Remote browsers bypass the per-type factory methods, so subclass overrides such as
            // createFirefoxDriver only affect local drivers.
            if (browser.isRemoteBrowser()) {
                return _buildRemoteWebDriver(browser);
            } else {
                _LOG.fine("Building new WebDriver instance for browser: " + browser);
                switch (browser.getBrowserType()) {
                case CHROME:
                    webdriver = createChromeDriver(browser);
                    break;
                case SAFARI:
                    webdriver = createSafariDriver(browser);
                    break;
                    
                case INTERNET_EXPLORER:
                    webdriver = createInternetExplorerDriver(browser);
                    break;
                case EDGE:
                    webdriver = createEdgeDriver(browser);
                    break;
                case FIREFOX:
                    webdriver = createFirefoxDriver(browser);
                    break;
                case ANDROID_BROWSER:
                    webdriver = createAndroidDriver(browser);
                    break;
                case IOS_SAFARI:
                    webdriver = createIPhoneDriver(browser);
                    break;
                case PHANTOMJS:
                    webdriver = createPhantomJSDriver(browser);
                    break;
                }
            }
        } catch (Exception e) {
            // Every failure on either path, including the IllegalArgumentException,
            // UnsupportedOperationException and IllegalStateException raised above, is logged and
            // rethrown as a RuntimeException naming the browser's display name.
            String message =
                String.format("Failed to create instance of '%s' due to an error. Bailing out. The current test will fail. Exception message: '%s'",
                              browser.getBrowserType().getDisplayName(), e.getMessage());
            _LOG.severe(message);
            e.printStackTrace();
            
            throw new RuntimeException(message, e);
        }
        _LOG.fine("_buildWebDriver() END");
        return webdriver;
    }


    protected ChromeDriverService createChromeService() {
        // A running service is reused across drivers; one that is absent or stopped is replaced by
        // a new one.
        if(this.getChromeService() != null && this.getChromeService().isRunning()){
            _LOG.fine("ChromeDriverService already running...");
            return this.getChromeService();
        }
        _LOG.fine("Creating new ChromeDriverService");
        ChromeDriverService.Builder builder = new ChromeDriverService.Builder();
        // The webdriver.chrome.driver system property takes precedence, and the PATH is searched
        // only when it is unset.
        String exePath = System.getProperty("webdriver.chrome.driver");
        if (exePath == null) {
            _LOG.fine("Finding executable at " + exePath);
            exePath = _findExecutable("chromedriver");
        }
        
        // When chromedriver cannot be found, creation fails at once with IllegalStateException
        // instead of building a service with no executable.
        if (exePath == null) {
            StringBuilder message = new StringBuilder("Could not locate 'chromedriver'.");
            message.append("Please ensure that the executable is present in system PATH.\n").append("Alternatively you may also point to chromedriver by setting the '").append("webdriver.chrome.driver").append("' system property.\n").append("Please refer http://code.google.com/p/selenium/wiki/ChromeDriver for information on how to setup ChromeDriver.");
            _LOG.severe(message.toString());
            throw new IllegalStateException(message.toString());
        }
        
        // The port is fixed before the build, so the driver and the service agree on it.
        Integer chromeServerPort = _getChromeServerPort();
        _LOG.fine(String.format("Building ChromeDriverService using path '%s' on port '%s'", exePath, chromeServerPort));
        builder.usingDriverExecutable(new File(exePath));
        _chromeService = builder.usingPort(chromeServerPort).build();
        return _chromeService;
    }

    
    /**
     * Returns the bare name if that name is executable from the working directory. Otherwise it
     * returns the absolute path of the first match in PATH order, or null if nothing matches.
     */
    private String _findExecutable(String name) {
        // First check the working directory
        File file = new File(name);
        // A relative File resolves against the working directory, so this only finds a
        // chromedriver sitting in the current directory.
        if (file.canExecute()) {
            return name;
        }

        // Check all directories in the PATH environment variable
        Map<String, String> env = System.getenv();

        String path = env.get("PATH");

        // On Windows, PATH may be named Path, so look it up case-insensitively
        if (path == null) {
            for (Map.Entry<String, String> entry : env.entrySet()) {
                if ("path".equalsIgnoreCase(entry.getKey())) {
                    path = entry.getValue();
                    break;
                }
            }
        }

        if (path != null) {
            boolean isWindows = Platform.getCurrent().is(Platform.WINDOWS);

            // Directories are searched in PATH order and the first match returns, so an earlier
            // PATH entry wins over a later one.
            for (String psegment : path.split(File.pathSeparator)) {
                File dir = new File(psegment);
                File[] items = dir.listFiles();
                // Entries that are not directories are skipped, and so are directories that
                // cannot be listed, for which listFiles returns null.
                if (dir.isDirectory() && items != null)
                    for (File item : items) {
                        // Outside Windows, files that are not executable are skipped before their
                        // names are compared; on Windows, executability is checked only after a
                        // name matches.
                        if (!isWindows && !item.canExecute()) {
                            continue;
                        }
                        String fileName = item.getName();
                        if (isWindows) {
                            if (fileName.equalsIgnoreCase(name) && item.canExecute()) {
                                return item.getAbsolutePath();
                            } else if (fileName.length() != name.length() + 4) {
                                continue;
                            } else if (!fileName.substring(0, name.length()).equalsIgnoreCase(name)) {
                                continue;
                            }
                            String suffix = fileName.substring(name.length());

                            // executables, batch and DOS command files are accepted
                            if (((".exe".equalsIgnoreCase(suffix)) || (".bat".equalsIgnoreCase(suffix)) ||
                                 (".com".equalsIgnoreCase(suffix))) && (item.canExecute())) {
                                return item.getAbsolutePath();
                            }
                        } else if (name.equals(fileName)) {
                            return item.getAbsolutePath();
                        }
                    }
            }
        }

        return null;
    }
    
    private Integer _getChromeServerPort() {
        // see if a system port has been specified
        String portFromSysProperty = System.getProperty(_CHROME_SERVER_PORT_PROPERTY);
        // When chrome.driver.port is unset, a free port is probed; a value that is not a number
        // makes Integer.valueOf throw NumberFormatException.
        return portFromSysProperty == null ? PortProber.findFreePort() : Integer.valueOf(portFromSysProperty);
    }

    /**
     * Enables only SEVERE-level browser console logs. It changes and returns the same capabilities
     * object, so callers may reassign the result or ignore it.
     */
    protected DesiredCapabilities setLogging(DesiredCapabilities cpb) {
        LoggingPreferences logs = new LoggingPreferences();
        logs.enable(LogType.BROWSER, Level.SEVERE);
        cpb.setCapability(CapabilityType.LOGGING_PREFS, logs);
        return cpb;
    }
    
    /**
     * The single driver this manager owns; null whenever none is active.
     */
    private WebDriver _currentWebdriver;
    /**
     * Set by createChromeService and cleared by quitWebDriver, so it is non-null only while a
     * local Chrome driver may be using it.
     */
    private ChromeDriverService _chromeService;
    private static final String _CHROME_SERVER_PORT_PROPERTY = "chrome.driver.port";
    
    private static final String _REMOTE_IPHONE_DRIVER_URL = "http://%s/wd/hub";

    private static final Logger _LOG = Logger.getLogger(BaseWebDriverManager.class.getName());

}
