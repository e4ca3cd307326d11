package oracle.adf.view.rich.automation.test.selenium;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Logger;

import oracle.adf.view.rich.automation.test.Browser;

import org.openqa.selenium.Alert;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;

/**
 * Keeps one driver alive across tests and resets it between them instead of quitting; listeners
 * are told before and after each create, recycle and shutdown.
 */
public abstract class BaseCachingWebDriverManager extends BaseWebDriverManager {
    public BaseCachingWebDriverManager(){
        super();
        // Registers a JVM shutdown hook per instance, so the browser is quit even if no test calls
        // destroyInstance.
        _init();
    }

    @Override
    public WebDriver getInstance(Browser browser) {
        _LOG.fine("getInstance()");
        WebDriver webDriver = getCurrentWebdriver();

        // The cached driver is reused only for an equal Browser; any other browser quits the
        // current one before a new one is built.
        if (webDriver != null && browser.equals(getCurrentBrowser())) {
            return webDriver;
        } else {
            shutdownInstance();
            _LOG.fine("getInstance() END");
            return createWebDriverInstance(browser);
        }

    }

    /**
     * Closes the current browser associated with current webdriver, if any, and creates new browser instance for given browser
     * @param browser the browser for which to create a new instance
     * @return the new webdriver instance
     */
    public WebDriver getNewInstance(Browser browser) {
        _LOG.fine("getNewInstance()");
        // Shutting down first means the following getInstance always finds no driver and creates a
        // fresh one.
        shutdownInstance();
        _LOG.fine("getNewInstance END");
        return getInstance(browser);
    }

    @Override
    public void releaseInstance() {
        _LOG.fine("releaseInstance()");
        // With no driver there is nothing to recycle, and listeners are not notified.
        if (getCurrentWebdriver() == null) {
            //for nothing to do
            return;
        }
        for (CachingWebDriverLifecycleListener listener : _listeners) {
            listener.beforeWebDriverInstanceRecycle(getCurrentBrowser(), getCurrentWebdriver());
        }
        // Windows are closed before recycling so that only the main window, which canCloseWindow
        // keeps, is reset to about:blank.
        closeOpenWindows();
        recycleWebDriver();
        for (CachingWebDriverLifecycleListener listener : _listeners) {
            // If recycling failed and quit the driver, listeners here receive a null browser and a
            // null driver.
            listener.afterWebDriverInstanceRecycle(getCurrentBrowser(), getCurrentWebdriver());
        }
        _LOG.fine("releaseInstance() END");

    }

    /**
     * Completely destroys the browser.
     */
    public void destroyInstance() {
        _LOG.fine("destroyInstance()");
        this.shutdownInstance();
        _LOG.fine("destroyInstance() END");
    }

    public void addCachingWebDriverLifecycleListener(CachingWebDriverLifecycleListener listener) {
        this._listeners.add(listener);
    }

    public boolean removeCachingWebDriverLifecycleListener(CachingWebDriverLifecycleListener listener) {
        return this._listeners.remove(listener);
    }

    @Override
    protected void quitWebDriver() {
        super.quitWebDriver();
        // Clearing the browser and main handle makes the next getInstance miss the cache, even for
        // the same browser.
        _currentBrowser = null;
        _mainWindowHandle = null;
    }

    @Override
    protected void shutdownInstance() {
        _LOG.fine("shutdownInstance()");
        if (getCurrentWebdriver() == null) {
            //for nothing to do
            _LOG.fine("getCurrentWebdriver() is null. so return");
            return;
        }
        for (CachingWebDriverLifecycleListener listener : _listeners) {
            listener.beforeWebDriverInstanceShutdown(getCurrentBrowser(), getCurrentWebdriver());
        }
        // After this call the browser is already cleared by quitWebDriver, so after-shutdown
        // listeners receive null.
        super.shutdownInstance();
        for (CachingWebDriverLifecycleListener listener : _listeners) {
            listener.afterWebDriverInstanceShutdown(getCurrentBrowser());
        }
        _LOG.fine("shutdownInstance() END");
    }

    @Override
    protected boolean canCloseWindow(String windowHandle) {
        _LOG.fine("canCloseWindow(): _mainWindowHandle = " + _mainWindowHandle);
        // With no known main handle every window may be closed; otherwise the main window is kept
        // for reuse.
        return getMainWindowHandle() == null || !getMainWindowHandle().equals(windowHandle);
    }

    @Override
    protected WebDriver createWebDriverInstance(Browser browser) {
        _LOG.fine("createWebDriverInstance()");
        for (CachingWebDriverLifecycleListener listener : _listeners) {
            listener.beforeNewWebDriverInstanceCreation(browser);
        }
        WebDriver webDriver = super.createWebDriverInstance(browser);
        _currentBrowser = browser;
        try {
            // The first window's handle is recorded as the main window that recycling keeps open;
            // when it cannot be read, all windows become closable.
            _mainWindowHandle = webDriver.getWindowHandle();
        } catch (WebDriverException e) {
            _mainWindowHandle = null;
        }
        _LOG.fine("createWebDriverInstance(): _mainWindowHandle = " + _mainWindowHandle);
        for (CachingWebDriverLifecycleListener listener : _listeners) {
            listener.afterNewWebDriverInstanceCreation(browser, webDriver);
        }
        _LOG.fine("createWebDriverInstance END");
        return webDriver;
    }

    /**
     * Clears cookies and navigates to about:blank
     * Makes the driver ready for re-start - using recycled instance
     */
    protected void recycleWebDriver() {
        _LOG.fine("recycleWebDriver()");
        WebDriver webdriver = getCurrentWebdriver();
        try {
            //clear cookies for next test
            _LOG.fine("clear cookied and set to about:blank for reuse");
            // closeOpenWindows leaves the driver on the last window it closed; go back to the main one
            if (getMainWindowHandle() != null) {
                webdriver.switchTo().window(getMainWindowHandle());
            }
            webdriver.manage().deleteAllCookies();
            //navigate to about:blank to clear page related memory in client
            webdriver.navigate().to("about:blank");
        } catch (WebDriverException e) {
            _LOG.fine("Exception when: clear cookied and set to about:blank for reuse");
            // A driver that cannot be reset is quit, so the next getInstance builds a new one
            // rather than reusing a broken session.
            quitWebDriver();
            return;
        }

        // Safari is checked after cookie clearing so it still gets reset, only skipping the alert
        // step.
        if (isSafariDriver(webdriver)) {
            //safariDriver doesn't support switching to alert, so don't try closing it
            return;
        }
        try {
            // accept any alert left open by a previous test
            _LOG.fine("Checking for alert and handle it.. ");
            // if no alert is present, this call will throw
            Alert alert = webdriver.switchTo().alert();
            if (alert != null) {
                alert.accept();
            }
        } catch (WebDriverException e) {
            // ignore as usually there are no active alerts
        }
    }

    protected Browser getCurrentBrowser() {
        return _currentBrowser;
    }

    protected String getMainWindowHandle() {
        return _mainWindowHandle;
    }

    private void _init() {
        Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() { 
                    _LOG.fine("Shut down hook invoked");
                    // Runs on the hook thread at JVM exit; it goes through shutdownInstance, so
                    // listeners are still notified.
                    BaseCachingWebDriverManager.this.destroyInstance();
                    _LOG.fine("Shut down hook invoked.. END");
                }
            });
    }
    private Browser _currentBrowser;    

    private String _mainWindowHandle;
    /**
     * Insertion-ordered set: listeners are called in the order added, and adding the same listener
     * twice has no effect.
     */
    private Set<CachingWebDriverLifecycleListener> _listeners = 
        new LinkedHashSet<CachingWebDriverLifecycleListener>();

    private static final Logger _LOG = Logger.getLogger(BaseCachingWebDriverManager.class.getName());

}
