/*
 * Concrete caching manager: Firefox driver creation and the Firefox native-events setting are
 * handed to a WebDriverManager made on first use. Everything else follows the inherited caching
 * lifecycle.
 */
package oracle.adf.view.rich.automation.test.selenium;

import java.util.logging.Logger;

import oracle.adf.view.rich.automation.test.Browser;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.firefox.FirefoxProfile;

public class CachingWebDriverManager extends BaseCachingWebDriverManager {
    public CachingWebDriverManager() {
        super();
    }
    
    @Override
    public WebDriver getInstance(Browser browser) {
        _LOG.fine("getInstance()");
        WebDriver webDriver = getCurrentWebdriver();

        // Reuse needs both a live driver and an equal Browser. For example, asking for Firefox
        // while Chrome is current shuts Chrome down and builds Firefox.
        if (webDriver != null && browser.equals(getCurrentBrowser())) {
            return webDriver;
        } else {
            shutdownInstance();
            _LOG.fine("getInstance() END");
            return createWebDriverInstance(browser);
        }

    }
    
    @Override
    public WebDriver getNewInstance(Browser browser) {
        _LOG.fine("getNewInstance()");
        shutdownInstance();
        _LOG.fine("getNewInstance END");
        return getInstance(browser);
    }
    
    @Override
    protected WebDriver createFirefoxDriver(Browser browser) {
        return _getWebDriverManagerProxy().createFirefoxDriver(browser);
    }
    
    @Override
    protected void setDefaultNativeEvents(FirefoxProfile fp) {
        _getWebDriverManagerProxy().setDefaultNativeEvents(fp);
    }

    /**
     * Created on first use and then kept, so both Firefox hooks go to the same WebDriverManager
     * instance.
     */
    private WebDriverManager _getWebDriverManagerProxy() {
        if(_webDriverManagerProxy == null){
            _webDriverManagerProxy = new WebDriverManager();
        }
        return _webDriverManagerProxy;
    }

    private WebDriverManager _webDriverManagerProxy;
    private static final Logger _LOG = Logger.getLogger(CachingWebDriverManager.class.getName());
    
}
