package oracle.adf.view.rich.automation.test.selenium;

import java.awt.AWTException;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import junit.framework.AssertionFailedError;

import oracle.adf.view.rich.automation.selenium.ByRich;
import oracle.adf.view.rich.automation.selenium.DialogInfo;
import oracle.adf.view.rich.automation.selenium.DialogLauncher;
import oracle.adf.view.rich.automation.selenium.DialogManager;
import oracle.adf.view.rich.automation.selenium.RichWebDrivers;
import oracle.adf.view.rich.automation.test.Browser;
import oracle.adf.view.rich.automation.test.RichElement;
import oracle.adf.view.rich.automation.test.RichTestBase;
import oracle.adf.view.rich.automation.test.TestConfig;
import oracle.adf.view.rich.automation.test.component.RichComponent;
import oracle.adf.view.rich.automation.test.component.RichWebElement;
import oracle.adf.view.rich.automation.test.component.SelectOneChoiceComponent;

import org.openqa.selenium.Alert;
import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.ElementNotVisibleException;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.Point;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.logging.LogEntries;
import org.openqa.selenium.logging.LogEntry;
import org.openqa.selenium.support.ui.ExpectedCondition;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * This class adds support for Rich Components to selenium tests. In order to use rich Components please see {@link ByRich} for
 * locator strategies.
 *
 */
public abstract class BaseRichWebDriverTest extends RichTestBase {

    /**
     * Use this constructor only in tests using one page only and if test is running in gui (non headless) mode.
     *
     * @deprecated rely on details coming from TestConfig.properties file
     */
    @Deprecated
    public BaseRichWebDriverTest() {
        super();
    }

    /**
     * @param config {@see TestConfig}
     */
    public BaseRichWebDriverTest(TestConfig config) {
        super(config);
        // Dialog detection is automatic only when the configuration says AUTOMATIC. Any other
        // setting, including none, keeps it off.
        _useAutomaticDialogDetection = TestConfig.DialogDetection.AUTOMATIC.equals(config.getDialogDetection());
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void waitForPage() {
        _LOG.finest("Executing waitForPage.");
        RichWebDrivers.waitForRichPageToLoad(getWebDriver(), getTimeout());
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void waitForServer(long timeoutInMillis) {
        if (_LOG.isLoggable(Level.FINEST)) {
            _LOG.finest(String.format("Executing waitForServer(timeout:'%s', automaticDialogDetection:'%s'.", timeoutInMillis, _useAutomaticDialogDetection));
        }
        RichWebDrivers.waitForServer(getWebDriver(), timeoutInMillis, _useAutomaticDialogDetection);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void waitForElementPresent(String locator) {
        RichWebDrivers.waitForElementPresent(getWebDriver(), locator, getTimeout());
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void waitForElementNotPresent(final String locator) {
        createAdfRichWebDriverWait(getTimeout()).until(new ExpectedCondition<Boolean>() {
                    @Override
                    public Boolean apply(WebDriver d) {
                        // The condition holds once the locator matches zero elements. Lookup
                        // errors are retried by the wait.
                        return d.findElements(RichWebDrivers.locatorStringToBy(locator)).size() == 0;
                    }
                });

    }

    /**
     * {@inheritDoc }
     * @deprecated no use
     */
    @Deprecated
    public void waitForRichPopupVisible(String locator) {

    }

    /**
     * {@inheritDoc }
     * @deprecated no use
     */
    @Deprecated
    public void waitForRichPopupHidden(String locator) {

    }

    /**
     * {@inheritDoc }
     */
    @Deprecated
    public DialogInfo waitForRichDialog(DialogLauncher launcher) {
        return RichWebDrivers.waitForRichDialog(getWebDriver(), launcher, getTimeout());
    }

    /**
     * {@inheritDoc }
     */
    @Deprecated
    public DialogInfo waitForRichChildDialog(DialogLauncher launcher, DialogInfo parentDialogInfo) {
        return RichWebDrivers.waitForRichChildDialog(getWebDriver(), launcher, parentDialogInfo, getTimeout());
    }

    /**
     * {@inheritDoc }
     */
    @Deprecated
    public DialogInfo waitForRichDialogLaunch(DialogLauncher launcher) {
        return RichWebDrivers.waitForRichDialogLaunch(getWebDriver(), launcher, getTimeout());
    }

    /**
     * {@inheritDoc }
     */
    @Deprecated
    public DialogInfo waitForRichChildDialogLaunch(DialogLauncher launcher, DialogInfo parentDialogInfo) {
        return RichWebDrivers.waitForRichChildDialogLaunch(getWebDriver(), launcher, parentDialogInfo, getTimeout());
    }

    /**
     * {@inheritDoc }
     */
    @Deprecated
    public void waitForRichDialogReturn(DialogInfo dialogInfo) {
        RichWebDrivers.waitForRichDialogReturn(getWebDriver(), dialogInfo, getTimeout());
    }

    /**
     * {@inheritDoc }
     */
    @Deprecated
    public DialogInfo selectRichDialog(DialogInfo dialogInfo) {
        return RichWebDrivers.selectRichDialog(getWebDriver(), dialogInfo, getTimeout());
    }

    /**
     * {@inheritDoc }
     */
    @Deprecated
    public Object callRichComponentFunction(String locator, String functionName, Object... args) {
        // The wait before the call makes sure the component is not busy. The wait after lets any
        // request it started finish before the result is used.
        waitForServer();
        Object o = RichWebDrivers.callRichComponentFunction(getWebDriver(), locator, functionName, args);
        waitForServer();
        return o;
    }

    /**
     * {@inheritDoc }
     */
    @Deprecated
    public Object callRichComponentFunctionChain(String locator, String[] functionNames, Object[][] args) {
        waitForServer();
        Object o = RichWebDrivers.callRichComponentFunctionChain(getWebDriver(), locator, functionNames, args);
        waitForServer();
        return o;
    }

    /**
     * {@inheritDoc }
     */
    public String getAndClearBrowserLog() {
        _LOG.finest("Getting browser log.");
        return RichWebDrivers.getAndClearBrowserLog(getWebDriver());
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public String getBrowserUrl() {
        _LOG.finest("Getting browser URL.");
        return getWebDriver().getCurrentUrl();
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public String getElementValue(String locator) {
        if (_LOG.isLoggable(Level.FINEST)) {
            _LOG.finest(String.format("Getting element value (attribute 'value' on dom) for locator '%s'", locator));
        }
        return getElement(locator).getAttribute(_VALUE_ATTR);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public String getElementText(String locator) {
        if (_LOG.isLoggable(Level.FINEST)) {
            _LOG.finest(String.format("Getting element text for locator '%s'", locator));
        }
        return getElement(locator).getText();
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public String getAttribute(String attrLocator) {
        if (_LOG.isLoggable(Level.FINEST)) {
            _LOG.finest(String.format("Getting attribute for locator '%s'", attrLocator));
        }
        // The split is on the last '@' so the element locator itself may contain '@'. For example
        // "xpath=//a[@id='x']@href" gives the locator "xpath=//a[@id='x']" and the attribute
        // "href".
        int splitIndex = attrLocator.lastIndexOf("@");
        // A locator with no '@' has no attribute part and is rejected before any lookup.
        if (splitIndex == -1) {
            throw new IllegalArgumentException(String.format("Cannot find attribute using '%s'. Please specify attribute locator in the format 'locator@nameOfAttribute'.", attrLocator));
        }
        return getElement(attrLocator.substring(0, splitIndex)).getAttribute(attrLocator.substring(splitIndex + 1));
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public String getTitle() {
        _LOG.finest("Getting window title");
        return getWebDriver().getTitle();
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public String getValue(String locator) {
        return getElementValue(locator);
    }

    /**
     * Creates a {@link Select} for the visible element identified by locator.
     */
    public Select getSelectElement(String locator) {
        if (_LOG.isLoggable(Level.FINEST)) {
            _LOG.finest(String.format("Creating Select from locator '%s'", locator));
        }
        return new Select(getVisibleElement(locator));
    }

    /**
     * Returns the size of the element identified by locator.
     */
    public Dimension getElementDimensions(String locator) {
        if (_LOG.isLoggable(Level.FINEST)) {
            _LOG.finest(String.format("Getting dimensions for locator '%s'", locator));
        }
        return getElement(locator).getSize();
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public RichElement.PageBounds getBodyBounds() {
        _LOG.finest("Getting body bounds.");
        String scriptOutput = evalJavascript(_BODY_BOUNDS_JS);
        // The bounds script is expected to return the text "null" when it has no bounds, and this
        // method then returns null. The result is compared as a string, not as a Java null.
        if (_NULL.equals(scriptOutput)) {
            return null;
        }
        // The output must hold four comma-separated numbers in the order top, right, left, bottom,
        // as PageBounds takes them, for example "0,1024,0,768". Fewer tokens make nextToken throw,
        // and a non-numeric token makes parseDouble throw.
        StringTokenizer st = new StringTokenizer(scriptOutput, ",");
        return new RichElement.PageBounds(Double.parseDouble(st.nextToken()) /*top*/,
                Double.parseDouble(st.nextToken()) /*right*/,
                Double.parseDouble(st.nextToken()) /*left*/,
                Double.parseDouble(st.nextToken()) /*bottom*/);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public RichElement.PageBounds getElementPageBounds(String locator) {
        if (_LOG.isLoggable(Level.FINEST)) {
            _LOG.finest(String.format("Getting page bounds for locator '%s'", locator));
        }
        WebElement elem = getElement(locator);

        String scriptOutput = (String) evalJavascript(_PAGE_BOUNDS_JS, elem);
        if (_NULL.equals(scriptOutput)) {
            return null;
        }
        // Same format as the body bounds: four comma-separated numbers in the order top, right,
        // left, bottom.
        StringTokenizer st = new StringTokenizer(scriptOutput, ",");
        return new RichElement.PageBounds(Double.parseDouble(st.nextToken()) /*top*/,
                Double.parseDouble(st.nextToken()) /*right*/,
                Double.parseDouble(st.nextToken()) /*left*/,
                Double.parseDouble(st.nextToken()) /*bottom*/);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public Point getLocation(String locator) {
        if (_LOG.isLoggable(Level.FINEST)) {
            _LOG.finest(String.format("Getting location for locator '%s'", locator));
        }
        return getElement(locator).getLocation();
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public Dimension getSize(String locator) {
        if (_LOG.isLoggable(Level.FINEST)) {
            _LOG.finest(String.format("Getting size for locator '%s'", locator));
        }
        return getElement(locator).getSize();
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public RichElement.ElementDimensions getElementClientDimensions(String locator) {
        if (_LOG.isLoggable(Level.FINEST)) {
            _LOG.finest(String.format("Getting client dimensions for locator '%s'", locator));
        }
        WebElement elem = getElement(locator);

        return new RichElement.ElementDimensions(elem.getSize().getWidth(), elem.getSize().getHeight());
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public Map<String, String> getComputedStyle(String locator) {
        if (_LOG.isLoggable(Level.FINEST)) {
            _LOG.finest(String.format("Getting computed style for locator '%s'", locator));
        }

        WebElement elem = getElement(locator);

        String computedStyle = (String) evalJavascript(_COMPUTED_STYLE_JS, elem);
        // The script result is compared to the text "null", so a missing style returns an empty
        // map rather than null.
        if (_NULL.equals(computedStyle)) {
            return Collections.emptyMap();
        }

        Map<String, String> map = new HashMap<String, String>();
        char recordSeparator = (char) 0x1e;
        char nameValueSeparator = (char) 0x1f;

        String[] tokens = computedStyle.split(Character.toString(recordSeparator));
        for (String token : tokens) {
            String[] styleTokens = token.split(Character.toString(nameValueSeparator));
            String name = "undefined";
            String value = "undefined";
            // Only a name/value pair is stored as given. A token with no unit separator keeps its
            // name with the value "undefined", and an empty token stores "undefined" under the
            // name "undefined". Both cases are logged as warnings.
            if (styleTokens.length == 2) {
                name = styleTokens[0];
                // A literal "undefined" value coming from the script is stored as an empty string.
                value = "undefined".equals(styleTokens[1]) ? "" : styleTokens[1];
            } else {
                if (styleTokens.length == 1) {
                    name = styleTokens[0];
                }
                _LOG.warning(String.format("Warning could not find a value for name '%s' ('%s')", name, computedStyle));
            }

            // When a name appears more than once, the later entry replaces the earlier one in the
            // map.
            map.put(name, value);
        }

        return map;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public String getCssValue(String locator, String propertyName) {
        if (_LOG.isLoggable(Level.FINEST)) {
            _LOG.finest(String.format("Getting css property '%s' for locator '%s'.", propertyName, locator));
        }
        return getElement(locator).getCssValue(propertyName);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public List<WebElement> findElements(String locator) {
        if (_LOG.isLoggable(Level.FINEST)) {
            _LOG.finest(String.format("Finding elements matching locator '%s'.", locator));
        }
        return getWebDriver().findElements(RichWebDrivers.locatorStringToBy(locator));
    }

    /**
     * {@inheritDoc }
     */
    @Override
    @Deprecated
    public Object getRichComponentProperty(String locator, String propertyName) {
        if (_LOG.isLoggable(Level.FINEST)) {
            _LOG.finest(String.format("Getting rich property '%s' for locator '%s'.", propertyName, locator));
        }
        waitForServer();
        return RichWebDrivers.getRichComponentProperty(getWebDriver(), locator, propertyName);
    }

    /**
     * {@inheritDoc }
     */
    @Deprecated
    public Map<String, Object> getRichComponentProperties(String locator, Set<String> properties) {
        if (_LOG.isLoggable(Level.FINEST)) {
            _LOG.finest(String.format("Getting rich properties '%s' for locator '%s'.", properties, locator));
        }
        waitForServer();
        return RichWebDrivers.getRichComponentProperties(getWebDriver(), locator, properties);
    }

    /**
     * {@inheritDoc }
     */
    @Deprecated
    public Object setRichComponentProperty(String locator, String propertyName, Object value) {
        if (_LOG.isLoggable(Level.FINEST)) {
            _LOG.finest(String.format("Setting rich property '%s' with value '%s' for locator '%s'", propertyName, value, locator));
        }
        // The wait runs before the property is set and again after it, so a request started by the
        // change finishes first. The previous value is returned.
        waitForServer();
        Object oldPropertyValue = RichWebDrivers.setRichComponentProperty(getWebDriver(), locator, propertyName, value);
        waitForServer();

        return oldPropertyValue;
    }

    /**
     * Queues the cached poll events on the client and waits for the server.
     */
    public void applyAsynchronousUpdates() {
        _LOG.finest("Applying asynchronous updates.");
        // Pending requests finish first, then the cached poll events are queued, and the second
        // wait lets their requests complete.
        waitForServer();
        WebDriver webDriver = getWebDriver();
        ((JavascriptExecutor) webDriver).executeScript(_QUEUE_CACHED_POLL_EVENTS);
        waitForServer();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void verifyComponentDimensions(String locator, int expectedOffsetWidth, int expectedOffsetHeight) {
        if (_LOG.isLoggable(Level.FINEST)) {
            _LOG.finest(String.format("Verifying component dimensions [width: %d, height: %d] for locator '%s'", expectedOffsetWidth, expectedOffsetHeight, locator));
        }
        waitForServer();
        // The component id is placed directly into the script, so the locator must be a bare
        // client component id without quotes.
        if (isEdge()) {
            // On Edge scroll the component into view before measuring it.
            evalJavascript("var comp = AdfPage.PAGE.findComponent('" + locator + "');return comp.scrollIntoView(false);");
        }
        // A value of -1 skips the check for that dimension. Otherwise width must match exactly, by
        // passing the same value as both bounds.
        if (expectedOffsetWidth != -1) {
            _verifyOffsetWidthWithinRange(locator, expectedOffsetWidth, expectedOffsetWidth);
        }
        if (expectedOffsetHeight != -1) {
            _verifyOffsetHeightWithinRange(locator, expectedOffsetHeight, expectedOffsetHeight);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void verifyComponentDimensionsWithinRange(String locator,
                                                     int minimumExpectedOffsetWidth, int maximumExpectedOffsetWidth,
                                                     int minimumExpectedOffsetHeight, int maximumExpectedOffsetHeight) {
        if (_LOG.isLoggable(Level.FINEST)) {
            _LOG.finest(String.format("Verifying component dimensions within range [min-width: %d, min-height: %d, max-width: %d, max-height: %d] for locator '%s'", minimumExpectedOffsetWidth,
                    minimumExpectedOffsetHeight, maximumExpectedOffsetWidth, maximumExpectedOffsetHeight, locator));
        }
        waitForServer();
        // The component id is placed directly into the script, so the locator must be a bare
        // client component id.
        if (isEdge()) {
            // On Edge scroll the component into view before measuring it.
            evalJavascript("var comp = AdfPage.PAGE.findComponent('" + locator + "');return comp.scrollIntoView(false);");
        }
        // A dimension is checked only when both its minimum and its maximum differ from -1. If
        // either bound is -1, the whole dimension is skipped.
        if ((minimumExpectedOffsetWidth != -1) && (maximumExpectedOffsetWidth != -1)) {
            _verifyOffsetWidthWithinRange(locator, minimumExpectedOffsetWidth, maximumExpectedOffsetWidth);
        }
        if ((minimumExpectedOffsetHeight != -1)&& (maximumExpectedOffsetHeight != -1)) {
            _verifyOffsetHeightWithinRange(locator, minimumExpectedOffsetHeight, maximumExpectedOffsetHeight);
        }
    }

    public void verifyValueWithinRange(String errorMsg, double expected, double actual, double tolerance) {
        if (_LOG.isLoggable(Level.FINEST)) {
            _LOG.finest(String.format("Verifying value within range [actual-value: %s, expected-value: %s, tolerance: %s]", actual, expected, tolerance));
        }
        // The check is symmetric. With expected 10, actual 12 and tolerance 2 it passes, and with
        // actual 12.5 it fails.
        double diff = expected - actual;
        if (Math.abs(diff) > tolerance) {
            throw new AssertionFailedError(String.format("%s \n  Expected '%s' +/- '%s' but got '%s'", errorMsg, expected, tolerance, actual));
        }
    }

    /**
     * Verifies that the component with the given id is the active component.
     */
    public void verifyComponentHasFocus(String componentId) {
        if (_LOG.isLoggable(Level.FINEST)) {
            _LOG.finest(String.format("Verifying component '%s' has focus.", componentId));
        }
        waitForServer();
        String activeComponentId = evalJavascript("return window.AdfPage.PAGE.getActiveComponentId();");
        verifyEquals(componentId + " should have focus", componentId, activeComponentId);
    }

    /**
     * Verifies that the component with the given id is not the active component.
     */
    public void verifyComponentDoesNotHaveFocus(String componentId) {
        if (_LOG.isLoggable(Level.FINEST)) {
            _LOG.finest(String.format("Verifying component '%s' does not have focus.", componentId));
        }
        waitForServer();
        String activeComponentId = evalJavascript("return window.AdfPage.PAGE.getActiveComponentId();");
        verifyNotEquals(componentId + " should not have focus", componentId, activeComponentId);
    }

    /**
     * Verifies that the browser log has no entries.
     */
    public void verifyCleanLog() {
        waitForServer();
        try {
            LogEntries logEntries = getWebDriver().manage().logs().get("browser");
            StringBuilder sb = new StringBuilder();
            boolean noBrowserErrors = true;
            for (LogEntry entry : logEntries) {
                noBrowserErrors = false;
                sb.append(entry.getLevel() + " " + entry.getMessage() + " " + new Date(entry.getTimestamp()));
            }
            // Any entry at any level in the browser log fails the verification, not only errors.
            // Each entry is appended with its level, message and time.
            verifyTrue("Browser error(s) occurred:\n" + sb, noBrowserErrors);
        } catch (ClassCastException ex) {
            _LOG.info("Unable to check for log errors (beta feature), exception: " + ex.getMessage());
        } catch (WebDriverException e) {
            _LOG.info("Unable to check for log errors (beta feature), exception: " + e.getMessage());
        }
    }

    /**
     * Checks whether the current page is an ADF page.
     */
    public boolean isADFPage() {
        _LOG.fine("Executing isADFPage");
        return RichWebDrivers.isADFPage(getWebDriver(), getTimeout());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isElementPresent(String locator) {
        if (_LOG.isLoggable(Level.FINE)) {
            _LOG.fine(String.format("Executing isElementPresent() on locator '%s'", locator));
        }
        try {
            // Presence is decided by getElement, so this can block for up to the element timeout
            // before returning false.
            getElement(locator);
            return true;
        } catch (NoSuchElementException e) {
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public boolean isElementVisible(String locator) {
        return isDisplayed(locator);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDisplayed(String locator) {
        if (_LOG.isLoggable(Level.FINE)) {
            _LOG.fine(String.format("Executing isDisplayed() on locator '%s'", locator));
        }
        try {
            // Visibility is polled for up to _ELEMENT_TIMEOUT. A timeout means "not displayed",
            // while a locator that is never found also ends as false.
            createAdfRichWebDriverWait(_ELEMENT_TIMEOUT).
                    until(ExpectedConditions.visibilityOfElementLocated(RichWebDrivers.locatorStringToBy(locator)));
            return true;
        } catch (TimeoutException t) {
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isTextPresent(String textToSearch) {
        if (_LOG.isLoggable(Level.FINE)) {
            _LOG.fine(String.format("Executing isTextPresent() on body for '%s'", textToSearch));
        }
        return isTextPresent(textToSearch, "tagName=body");
    }

    public boolean isTextPresent(String textToSearch, String subTreeLocator) {
        if (_LOG.isLoggable(Level.FINE)) {
            _LOG.fine(String.format("Executing isTextPresent() on locator '%s' for text '%s'", subTreeLocator, textToSearch));
        }
        String text = getElementText(subTreeLocator);
        // Text is matched as a substring of the element's rendered text, so hidden text is not
        // found.
        return (text != null) ? text.contains(textToSearch) : false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public boolean isEditable(String locator) {
        return isEnabled(locator);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEnabled(String locator) {
        if (_LOG.isLoggable(Level.FINE)) {
            _LOG.fine(String.format("Executing isEnabled() on locator '%s'", locator));
        }
        return getElement(locator).isEnabled();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSelected(String locator) {
        if (_LOG.isLoggable(Level.FINE)) {
            _LOG.fine(String.format("Executing isSelected() on locator '%s'", locator));
        }
        return getElement(locator).isSelected();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear(String locator) {
        if (_LOG.isLoggable(Level.FINE)) {
            _LOG.fine(String.format("Executing clear() on locator '%s'", locator));
        }
        waitForServer();
        getVisibleElement(locator).clear();
        waitForServer();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public void doClick(String locator) {
        click(locator);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void click(String locator) {
        if (_LOG.isLoggable(Level.FINE)) {
            _LOG.fine(String.format("Executing click() on locator '%s'", locator));
        }
        // The wait, the mouse preparation and the visibility lookup happen in this order before
        // the click, and the page is awaited again after it.
        waitForServer();

        prepareForMouseEvent(locator);

        getVisibleElement(locator).click();
        waitForServer();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public void doRightClick(String locator) {
        contextClick(locator);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void contextClick(String locator) {
        if (_LOG.isLoggable(Level.FINE)) {
            _LOG.fine(String.format("Executing contextClick() on locator '%s'", locator));
        }
        waitForServer();

        prepareForMouseEvent(locator);

        (new Actions(getWebDriver())).contextClick(getVisibleElement(locator)).perform();
        waitForServer();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public void doDoubleClick(String locator) {
        doubleClick(locator);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void doubleClick(String locator) {
        if (_LOG.isLoggable(Level.FINE)) {
            _LOG.fine(String.format("Executing doubleClick() on locator '%s'", locator));
        }
        waitForServer();

        prepareForMouseEvent(locator);

        (new Actions(getWebDriver())).doubleClick(getVisibleElement(locator)).perform();
        waitForServer();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated // use click instead
    public void doMouseClick(String locator) {
        click(locator);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public void doSelect(String elementLocator, String optionLocator) {
        select(elementLocator, optionLocator);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void select(String locator, String optionLocator) {
        if (_LOG.isLoggable(Level.FINE)) {
            _LOG.fine(String.format("Selecting optionLocator '%s' on locator '%s'", optionLocator, locator));
        }
        waitForServer();

        WebElement element = getElement(locator);
        RichWebElement richWebElement = RichWebElement.create(getWebDriver(), element);
        RichComponent component = richWebElement.getRichComponent();
        // Rich selectOneChoice components are driven through their own API. Everything else is
        // treated as a native select element.
        if (null != component && component instanceof SelectOneChoiceComponent) {
            _select((SelectOneChoiceComponent) component, optionLocator);
        } else {
            _nativeSelectTagSelect(locator, optionLocator);
        }

        waitForServer();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public void doDeselect(String elementLocator, String optionLocator) {
        deselect(elementLocator, optionLocator);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deselect(String locator, String optionLocator) {
        if (_LOG.isLoggable(Level.FINE)) {
            _LOG.fine(String.format("Deselecting option '%s' on locator '%s'", optionLocator, locator));
        }
        waitForServer();
        Select select = getSelectElement(locator);
        // A null or empty option locator deselects every option. A locator with '=' and an unknown
        // prefix matches no branch and changes nothing.
        if (null == optionLocator || optionLocator.isEmpty()) {
            select.deselectAll();
        } else if (optionLocator.startsWith(_INDEX)) {
            // The index is zero-based and is taken after "index=". For example "index=2" deselects
            // the third option.
            select.deselectByIndex(Integer.parseInt(optionLocator.substring(_INDEX.length())));
        } else if (optionLocator.startsWith(_VALUE)) {
            select.deselectByValue(optionLocator.substring(_VALUE.length()));
        } else if (optionLocator.startsWith(_ID)) {
            _selectById(locator, optionLocator, false);
        } else if (optionLocator.startsWith(_LABEL)) {
            select.deselectByVisibleText(optionLocator.substring(_LABEL.length()));
        } else if (optionLocator.indexOf("=") == -1) {
            select.deselectByVisibleText(optionLocator);
        }
        waitForServer();
    }

    public void doType(String locator, CharSequence text, boolean overwriteExisting) {
        _doType(locator, overwriteExisting, text);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public void doType(String locator, CharSequence text) {
        // Typing a Keys value such as ENTER keeps the existing content. Any other text replaces
        // the field's value.
        doType(locator, text, !(text instanceof Keys));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendKeys(String locator, CharSequence... keysToSend) {
        if (_LOG.isLoggable(Level.FINE)) {
            _LOG.fine(String.format("Sending keys '%s' to locator '%s'", keysToSend, locator));
        }
        _doType(locator, false, keysToSend);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void submit(String locator) {
        if (_LOG.isLoggable(Level.FINE)) {
            _LOG.fine(String.format("Executing submit() on locator '%s'", locator));
        }
        waitForServer();
        getVisibleElement(locator).submit();
        waitForServer();
    }

    /**
     * Checks the element identified by locator if it is not checked yet.
     */
    public void doCheck(String locator) {
        if (_LOG.isLoggable(Level.FINEST)) {
            _LOG.finest(String.format("Perform check() operation locator '%s'", locator));
        }
        _setChecked(locator, true);
    }

    /**
     * Unchecks the element identified by locator if it is checked.
     */
    public void doUncheck(String locator) {
        if (_LOG.isLoggable(Level.FINEST)) {
            _LOG.finest(String.format("Perform uncheck() operation locator '%s'", locator));
        }
        _setChecked(locator, false);
    }

    /**
     * Drags the element identified by locator by the given offset.
     */
    public void doDragAndDrop(String locator, int xOffset, int yOffset) {
        if (_LOG.isLoggable(Level.FINEST)) {
            _LOG.finest(String.format("Perform dragAndDrop() operation locator '%s' to [x: %d, y: %d]", locator, xOffset, yOffset));
        }
        waitForServer();
        (new Actions(getWebDriver())).dragAndDropBy(getVisibleElement(locator), xOffset, yOffset).build().perform();
        waitForServer();

    }

    /**
     * Drags the element identified by fromLocator onto the element identified by toLocator.
     */
    public void doDragAndDrop(String fromLocator, String toLocator) {
        if (_LOG.isLoggable(Level.FINEST)) {
            _LOG.finest(String.format("Perform dragAndDrop() operation from locator '%s' to locator '%s'", fromLocator, toLocator));
        }
        waitForServer();
        (new Actions(getWebDriver())).dragAndDrop(getVisibleElement(fromLocator), getVisibleElement(toLocator)).build().perform();
        waitForServer();
    }

    /**
     * Not implemented in Webdriver.
     * @param locator not used
     *@param key not used
     * @param controlKeyDown not used
     * @param altKeyDown not used
     * @param shiftKeyDown not used
     * @param metaKeyDown not used
     */
    @Override
    public void keyPress(String locator, int key, boolean controlKeyDown, boolean altKeyDown, boolean shiftKeyDown, boolean metaKeyDown) {
        throw new UnsupportedOperationException(_USE_DO_TYPE_MSG);
    }

    /**
     * Not implemented in Webdriver.
     * @param locator not used
     * @param key not used
     * @param controlKeyDown not used
     * @param altKeyDown not used
     * @param shiftKeyDown not used
     * @param metaKeyDown not used
     */
    @Override
    public void keyDown(String locator, int key, boolean controlKeyDown, boolean altKeyDown, boolean shiftKeyDown, boolean metaKeyDown) {
        throw new UnsupportedOperationException(_USE_DO_TYPE_MSG);
    }

    /**
     * Not implemented in Webdriver.
     * @param locator not used
     * @param key not used
     * @param controlKeyDown not used
     * @param altKeyDown not used
     * @param shiftKeyDown not used
     * @param metaKeyDown not used
     */
    @Override
    public void keyUp(String locator, int key, boolean controlKeyDown, boolean altKeyDown, boolean shiftKeyDown, boolean metaKeyDown) {
        throw new UnsupportedOperationException(_USE_DO_TYPE_MSG);
    }

    /**
     * Press Tab on the currently active element.
     */
    public void tab() {
        repeatKey(1, Keys.TAB);
    }

    /**
     * Press Tab on the currently active element.
     * @param i number of times to repeat the key.
     */
    public void tab(int i) {
        repeatKey(i, Keys.TAB);
    }

    /**
     * Press Shift+Tab on the currently active element.
     */
    public void shiftTab() {
        String chord = Keys.chord(Keys.SHIFT, Keys.TAB);
        // The chord holds Shift while Tab is sent, and it is released after each repeat.
        repeatKey(1, chord);
    }

    /**
     * Press Shift+Tab on the currently active element.
     * @param i number of times to repeat the key.
     */
    public void shiftTab(int i) {
        String chord = Keys.chord(Keys.SHIFT, Keys.TAB);
        repeatKey(i, chord);
    }

    /**
     * Press arrow left on the currently active element.
     */
    public void arrowLeft() {
        repeatKey(1, Keys.ARROW_LEFT);
    }

    /**
     * Press arrow left on the currently active element.
     * @param i number of times to repeat the key.
     */
    public void arrowLeft(int i) {
        repeatKey(i, Keys.ARROW_LEFT);
    }

    /**
     * Press arrow right on the currently active element.
     */
    public void arrowRight() {
        repeatKey(1, Keys.ARROW_RIGHT);
    }

    /**
     * Press arrow right on the currently active element.
     * @param i number of times to repeat the key.
     */
    public void arrowRight(int i) {
        repeatKey(i, Keys.ARROW_RIGHT);
    }

    /**
     * Press arrow up on the currently active element.
     */
    public void arrowUp() {
        repeatKey(1, Keys.ARROW_UP);
    }

    /**
     * Press arrow up on the currently active element.
     * @param i number of times to repeat the key.
     */
    public void arrowUp(int i) {
        repeatKey(i, Keys.ARROW_UP);
    }

    /**
     * Press arrow down on the currently active element.
     */
    public void arrowDown() {
        repeatKey(1, Keys.ARROW_DOWN);
    }

    /**
     * Press arrow down on the currently active element.
     * @param i number of times to repeat the key.
     */
    public void arrowDown(int i) {
        repeatKey(i, Keys.ARROW_DOWN);
    }

    /**
     * Press delete on the currently active element.
     */
    public void deleteKey() {
        repeatKey(1, Keys.DELETE);
    }

    /**
     * Press delete on the currently active element.
     * @param i number of times to repeat the key.
     */
    public void deleteKey(int i) {
        repeatKey(i, Keys.DELETE);
    }

    /**
     * Press F2 on the currently active element.
     */
    public void functionF2() {
        repeatKey(1, Keys.F2);
    }

    /**
     * Press escape on the currently active element.
     */
    public void escape() {
        repeatKey(1, Keys.ESCAPE);
    }

    /**
     * Press enter on the currently active element.
     */
    public void enter() {
        repeatKey(1, Keys.ENTER);
    }

    /**
     * Press space on the currently active element.
     */
    public void space() {
        repeatKey(1, Keys.SPACE);
    }

    /**
     * Press given key on the currently active element.
     * @param i times to repeat the key
     * @param keysToSend key to be pressed on the active element.
     */
    public void repeatKey(int i, CharSequence... keysToSend) {
        // A count of zero or less sends nothing. Every key goes to whichever element is active at
        // that moment, so focus changes between repeats are followed.
        for(int x = 0; x < i; x++) {
            getWebDriver().switchTo().activeElement().sendKeys(keysToSend);
            // On Chrome a 75 ms pause follows each key.
            if(isGoogleChrome()) {
                waitForMilliseconds(75);
            }
        }
    }

    /**
     * This method tries to maximize the window. Right now it only works if test runs on same machine.
     */
    @Override
    public void maximizeWindow() {
        _LOG.finest("Perform maximize window.");
        try {
            WebDriver.Window window = getWebDriver().manage().window();
            // The window is moved to the origin first so that a screen-sized window fits on the
            // display.
            window.setPosition( new Point(0, 0) );

            // The size comes from this JVM's own screen, which only matches the browser's screen
            // when both run on the same machine. Any failure is logged, not thrown.
            java.awt.Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
            window.setSize(new Dimension((int)scrSize.getWidth(), (int)scrSize.getHeight()));
        }catch (Exception e) {
            _LOG.warning("Failed to maximize window.");
        }
    }

    /**
     * Gives access to webDriver instance
     * @return webDriver instance
     */
    public WebDriver getWebDriver() {
        return _webDriver;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public String getElementNodeName(String locator) {
        return getTagName(locator);
    }

    @Override
    public String getTagName(String locator) {
        if (_LOG.isLoggable(Level.FINE)) {
            _LOG.fine(String.format("Executing getTagName() on locator '%s'", locator));
        }
        return getElement(locator).getTagName();
    }

    /**
     * Finds the rich component defined by locator and get the corresponding WebElement. It makes sure the
     * component is on the page before returning it to caller.
     * @param richLocator the locator for rich element. This will be for example 'componentId' or 'rich=componentId'
     * @return corresponding {@code RichWebElement} is returned if rich component is in page. This never returns null.
     * @throws NoSuchElementException if rich component cannot be located on page.
     */
    public RichWebElement getRichWebElement(String richLocator) {
        if (_LOG.isLoggable(Level.FINEST)) {
            _LOG.finest(String.format("Executing getRichWebElement() on locator '%s'", richLocator));
        }
        if (richLocator == null) {
            throw new NullPointerException("Rich locator cannot be null");
        }
        // Any locator with '=' that does not contain "rich=" is another locator strategy and is
        // refused. A bare component id is accepted and gets the "rich=" prefix added below.
        if ((richLocator.indexOf("=") != -1) && (richLocator.indexOf("rich=") == -1)) {
            throw new IllegalArgumentException(String.format("'%s' is no a rich locator.", richLocator));
        }
        if (!richLocator.startsWith("rich=")) {
            richLocator = "rich=" + richLocator;
        }

        try {
            WebElement el = createAdfRichWebDriverWait(_ELEMENT_TIMEOUT).
                              until(ExpectedConditions.presenceOfElementLocated(ByRich.locator(richLocator, ByRich.ReturnType.RICH_WEB_ELEMENT_WRAPPED)));
            return (RichWebElement)el;
        } catch (TimeoutException t) {
            // A timeout is reported as NoSuchElementException so callers see the same exception
            // type as getElement.
            throw new NoSuchElementException(String.format("Element with rich locator '%s' is not present in the dom. Caused by '%s'", richLocator, t.getMessage()));
        }
    }

    /**
     * Waits for an element to be present and returns the element.
     * @param locator on the page to select the single element.
     * @return single element
     * @throws NoSuchElementException if element cannot be located on page.
     */
    public WebElement getElement(String locator) {
        if (_LOG.isLoggable(Level.FINEST)) {
            _LOG.finest(String.format("Executing getElement() on locator '%s'", locator));
        }
        try {
            // The lookup polls for up to _ELEMENT_TIMEOUT (2 whole seconds after the conversion in
            // createAdfRichWebDriverWait) before giving up.
            return createAdfRichWebDriverWait(_ELEMENT_TIMEOUT).
                       until(ExpectedConditions.presenceOfElementLocated(RichWebDrivers.locatorStringToBy(locator)));
        } catch (TimeoutException t) {
            // A timeout is turned into NoSuchElementException. isElementPresent relies on this to
            // return false.
            throw new NoSuchElementException(String.format("Element with locator '%s' is not present in the dom. Caused by '%s'", locator, t.getMessage()));
        }
    }

    /**
     * Sets the implicit timeout. This value is used when it is necessary to wait for an element that is not immediately
     * present because of some asynchronous processing on the client side.
     * @param millis value in millis
     * @deprecated right now this is not a configurable value. It is hardcoded in {@code _ELEMENT_TIMEOUT} of this class.
     */
    @Deprecated
    public void setImplicitWait(long millis) {
    }

    /**{@inheritDoc}*/
    @Override
    public BufferedImage captureScreenShot(File screenShotFile) throws AWTException, IOException {
        _LOG.finest("Capturing screenshot");
        BufferedImage bufferedImage;

        WebDriver currentWebDriver = getWebDriver();

        // The AWT robot is only considered for drivers that are not PhantomJS and are not one of
        // Chrome, Gecko Firefox, IE or Edge implementing TakesScreenshot. Those listed drivers
        // always use the WebDriver screenshot API below.
        if (!isPhantomJs() && !(isGoogleChrome() && (currentWebDriver instanceof TakesScreenshot)) && !(isFirefoxGeckoDriver() && (currentWebDriver instanceof TakesScreenshot)) && !(isInternetExplorer() && (currentWebDriver instanceof TakesScreenshot)) && !((isEdge() && (currentWebDriver instanceof TakesScreenshot)))) {
            // Fall back to the AWT robot when running locally with a display.
            GraphicsEnvironment.getLocalGraphicsEnvironment();
            // The robot captures the local screen, so it is used only with a display and a browser
            // running on this machine. Headless or remote runs fall through to TakesScreenshot.
            if (!GraphicsEnvironment.isHeadless()) {
                if (!isRemoteBrowser()) {
                    _LOG.info("RichWebDriverTest.captureScreenShot(): Not headless.. proceed with AWT robot");
                    return super.captureScreenShot(screenShotFile);
                }
            }
        }

        if (currentWebDriver instanceof TakesScreenshot) {
            _LOG.info("RichWebDriverTest.captureScreenShot(): Headless.. proceed with TakesScreenshot WebDriver API");
            TakesScreenshot screenshotTaker = (TakesScreenshot) currentWebDriver;
            // The driver writes the screenshot to a temporary file. It is read back and re-encoded
            // as PNG into the requested file.
            File tempFile = screenshotTaker.getScreenshotAs(OutputType.FILE);
            bufferedImage = ImageIO.read(tempFile);
            ImageIO.write(bufferedImage, "png", screenShotFile);
        } else {
            // This is reached only when no robot capture was possible and the driver cannot take
            // screenshots itself.
            throw new UnsupportedOperationException("RichWebDriverTest.captureScreenShot(): Could not capture screenshot. The webDriver instance does not support TakesScreenshot API and test is running in headless mode");
        }
        return bufferedImage;
    }

    /**
     * Select a single element by locator and check if visible. If not visible scroll the element into
     * view. Returns once the visibility has been checked. Checks only once.
     * We return the element because the check of visibility loads the element in memory. This avoids
     * having to load again the element when using the return.
     * 
     *
     * @param locator identifying the element expected to be visible
     * @return single element
     * @throws NoSuchElementException if element cannot be located on page.
     * @throws ElementNotVisibleException if element is not visible.
     */
    public WebElement getVisibleElement(String locator) {
        if (_LOG.isLoggable(Level.FINEST)) {
            _LOG.finest(String.format("Executing getVisibleElement() on locator '%s'", locator));
        }
        WebElement el = getElement(locator);
        // If the element is not displayed it is scrolled into view once, and then visibility is
        // checked a single time more. There is no polling between the two checks.
        if (!el.isDisplayed()) {
            // scroll into view
            ((JavascriptExecutor) getWebDriver()).executeScript("arguments[0].scrollIntoView(true);", el);
        }
        // An element still not displayed after scrolling fails immediately with
        // ElementNotVisibleException.
        if (!el.isDisplayed()) {
            throw new ElementNotVisibleException(String.format("Element (%s) is present but not visible. The element might either be hidden or obscured by another DOM element layered on top.", locator));
        }
        return el;
    }

    /**
     * Returns a DialogManager associated with webDriver instance.
     * @return dialog manager instance.
     */
    public DialogManager getDialogManager() {
        return DialogManager.getInstance();
    }

    /**
     * Set if test is an application test.
     * @param applicationTesting bool for application testing.
     */
    public void setApplicationTesting(boolean applicationTesting) {
        _applicationTesting = applicationTesting;
    }

    /**
     * Check if test is an application test
     * @return bool is application testing.
     */
    boolean isApplicationTesting() {
        return _applicationTesting;
    }
    
    /**
     * Makes the next mouse event on the rich component appear to come from a real mouse.
     * Only done for application tests and rich locators.
     */
    public void prepareForMouseEvent(String locator) {
        // Mouse simulation is done only for application tests, so framework tests send plain
        // WebDriver events.
        if (!isApplicationTesting()) { // this is a framework test, not app test.
            return;
        }
        // The "rich=" prefix is matched case-insensitively here. Bare ids are treated as rich
        // locators.
        if (locator.contains("=") && !locator.toLowerCase().startsWith("rich=")) {
            return; // this is not a rich locator.
        }
        String richLocator = locator.toLowerCase().startsWith("rich=") ? locator.substring("rich=".length())
                                                                       : locator;

        // The component id is placed inside double quotes in the script, so it must not itself
        // contain a double quote.
        _LOG.fine("executing AdfPage.PAGE.simulateMouse(\"" + richLocator + "\", null);");
        ((JavascriptExecutor) getWebDriver()).executeScript("AdfPage.PAGE.simulateMouse(\"" +
                                                            richLocator + "\", null);");
        // The simulation can start client activity, which is awaited before the real mouse event
        // follows.
        waitForServer();
    }

    /**
     * The static manager is set to null even if destroying it throws, so a later call does not try
     * to destroy it twice.
     */
    public static void ensureWebDriverManagersShutdown() {
        if (_webDriverManager != null) {
            try {
                _webDriverManager.destroyInstance();
            } finally {
                _webDriverManager = null;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Deprecated
    protected void useAutomaticDialogDetection(boolean use) {
        _useAutomaticDialogDetection = use;
        // The dialog manager is updated only once a driver exists. Before that, the flag is picked
        // up when refreshDialogManager runs during setup.
        if (getWebDriver() != null) {
            getDialogManager().setUseAutomaticDialogDetection(use);
        }
    }

    /**
     * Go back to previous page in browser
     */
    protected void navigateBack() {
        _LOG.fine("Executing navigateBack()");
        getWebDriver().navigate().back();
        waitForPage();
    }

    /**
     * Refresh current page by reloading it from server.
     * Also check if alert is displayed after refresh and accept it.
     */
    protected void refresh() {
        _LOG.fine("Executing refresh()");
        getWebDriver().navigate().refresh();
        try {
            // A refresh can raise a resubmit alert, which is accepted. When no alert is present
            // the switch throws, and the page wait still runs from the finally block.
            Alert alert = getWebDriver().switchTo().alert();
            if (null != alert) {
                alert.accept();
            }
        } catch (WebDriverException e) {
            // ignore, no alert after refresh
        }finally {
            waitForPage();
        }
    }

    /**
     * @return the manager providing the webDriver instances
     */
    protected abstract BaseCachingWebDriverManager getWebDriverManager();

    protected abstract BaseCachingWebDriverManager buildWebDriverManager();

    /**{@inheritDoc}*/
    @Override
    protected void onStartupTest(String pageName) {
        _LOG.finest("Starting up the test");
        getWebDriver().get(buildUrl(pageName));
    }

    protected String evalJavascript(String js) {
        if (_LOG.isLoggable(Level.FINEST)) {
            _LOG.finest(String.format("Executing javascript '%s'", js));
        }
        // A script result that is not null is returned as its toString form, and a null result
        // stays null. Callers then compare against the text "null" when the script returns that
        // text.
        Object obj = ((JavascriptExecutor) getWebDriver()).executeScript(js);
        if (obj != null) {
            return obj.toString();
        }
        return null;
    }

    protected Object evalJavascript(String js, Object... args) {
        if (_LOG.isLoggable(Level.FINEST)) {
            _LOG.finest(String.format("Executing javascript '%s'('%s')", js, args));
        }
        return ((JavascriptExecutor) getWebDriver()).executeScript(js, args);
    }

    /**
     * Initializes webDriver instance for use.
     */
    @Override
    protected void onSetUp() {
        _LOG.finest("Executing onSetup");
        Browser browser = getBrowser();
        // A cached driver is reused only when caching is enabled and the browser type allows it.
        // Otherwise a new driver is created for this test.
        boolean cachingEnabled = isBrowserCachingEnabled() && browser.getBrowserType().isCachable();
        _webDriver = cachingEnabled? getWebDriverManager().getInstance(browser)
                                   : getWebDriverManager().getNewInstance(browser);
        // The dialog manager is bound to a single driver, so it must be rebuilt whenever a new
        // driver instance is obtained.
        refreshDialogManager();
        _LOG.info("Webdriver client started");
    }

    protected void refreshDialogManager() {
        // re-create dialog manager with webDriver and default explicit timeout
        _LOG.finest("Refreshing dialog manager");
        // The previous manager instance is destroyed first so init does not keep the old driver.
        DialogManager.destroy();
        DialogManager.init(getWebDriver(), getTimeout(), _useAutomaticDialogDetection);
    }

    /**
     * Destroy the single instance of webDriver, but only if caching was not enabled. If caching was enabled then the
     * instance is released to the {@link BaseCachingWebDriverManager} for later reuse.
     */
    @Override
    protected void onShutdownBrowser() {
        _LOG.finest("Shutting down browser");
        try {
            // Reading the browser log can fail on drivers without log support. That must not stop
            // the driver from being released below.
            _logSeleniumBrowserLogAndResetLoggerLevel();
        } catch (Exception e) {
            // any exception occurred while logging the browser logs is ignored
            _LOG.warning("The page did not generate any logs.");
        } finally {
            // Release or destroy is chosen only from isBrowserCachingEnabled. Any failure is
            // logged, so shutdown never throws.
            boolean cachingEnabled = isBrowserCachingEnabled();
            try {
                if (cachingEnabled) {
                    getWebDriverManager().releaseInstance();
                } else {
                    getWebDriverManager().destroyInstance();
                }
            } catch (Throwable t) {
                String msg = cachingEnabled ? "Failed to release the browser. Error message: %s" :
                             "Failed to shutdown the browser. Error message: %s";
                _LOG.severe(String.format(msg, t.getMessage()));
            }
        }
    }

    /**
     * Creates a WebDriverWait for the given timeout that ignores {@link WebDriverException}s while retrying a condition.
     * @param timeoutInMillis the wait duration before a TimeOutException is thrown.
     * @return the WebDriverWait object.
     */
    protected WebDriverWait createAdfRichWebDriverWait(long timeoutInMillis) {
        _LOG.finest("Creating WebDriverWait");
        // WebDriverWait takes whole seconds, so the millisecond timeout is divided with integer
        // division. The 2500 ms element timeout becomes a 2 second wait, and any timeout below
        // 1000 ms becomes 0 seconds, which checks the condition without really waiting.
        WebDriverWait wait = new WebDriverWait(getWebDriver(), timeoutInMillis / _THOUSAND_MILLIS);
        // A WebDriverException thrown while the condition is evaluated counts as "not yet", so
        // stale or transient driver errors are retried until the timeout instead of failing the
        // first poll.
        wait.ignoring(WebDriverException.class);
        return wait;
    }

    /**
     * Determines if test is uses or not automatic dialog detection.
     * @return true if it is using automatic dialog detection.
     */
    protected boolean isUsingAutomaticDialogDetection() {
        return _useAutomaticDialogDetection;
    }

    private void _nativeSelectTagSelect(String locator, String optionLocator) {
        Select select = getSelectElement(locator);
        // The prefixes are tested in this order. A locator without '=' is treated as visible text,
        // and any other "key=" form is rejected.
        if (optionLocator.startsWith(_INDEX)) {
            select.selectByIndex(Integer.parseInt(optionLocator.substring(_INDEX.length())));
        } else if (optionLocator.startsWith(_VALUE)) {
            select.selectByValue(optionLocator.substring(_VALUE.length()));
        } else if (optionLocator.startsWith(_ID)) {
            _selectById(locator, optionLocator, true);
        } else if (optionLocator.startsWith(_LABEL)) {
            select.selectByVisibleText(optionLocator.substring(_LABEL.length()));
        } else if (optionLocator.indexOf("=") == -1) {
            select.selectByVisibleText(optionLocator);
        } else {
            throw new IllegalArgumentException("Unknown format for optionLocator");
        }
    }

    private void _select(SelectOneChoiceComponent component, String optionLocator) {
        // "id=" has no branch for rich selectOneChoice components, so it ends in the "Unknown
        // format" exception.
        if (optionLocator.startsWith(_INDEX)) {
            component.selectByIndex(Integer.parseInt(optionLocator.substring(_INDEX.length())));
        } else if (optionLocator.startsWith(_VALUE)) {
            component.selectByValue(optionLocator.substring(_VALUE.length()));
        } else if (optionLocator.startsWith(_LABEL)) {
            component.selectByLabel(optionLocator.substring(_LABEL.length()));
        } else if (optionLocator.indexOf("=") == -1) {
            component.selectByLabel(optionLocator);
        } else {
            throw new IllegalArgumentException("Unknown format for optionLocator");
        }
    }

    private void _selectById(String elementLocator, String optionLocator, boolean select) {
        String optionId = optionLocator.substring(_ID.length());
        StringBuilder builder = new StringBuilder(".//option[@id = '");
        builder.append(optionId);
        builder.append("']");

        WebElement element = getVisibleElement(elementLocator);
        String value = element.getAttribute("multiple");
        // The select counts as multi-select when the "multiple" attribute is present with any
        // value other than "false", including an empty value.
        boolean isMultiSelect = (value != null) && (!"false".equals(value));

        boolean matched = false;
        // The XPath is relative to the select element, so only its own options with that exact id
        // are found.
        List<WebElement> allOptions = element.findElements(By.xpath(builder.toString()));
        for (WebElement option : allOptions) {
            // An option is clicked only when its selected state differs from the wanted one, so an
            // option already in the wanted state is left alone.
            if (optionId.equals(option.getAttribute("id")) && (select != option.isSelected()))
               {
                option.click();
                // On a single select the first click finishes the job. On a multi-select every
                // matching option is toggled.
                if (!isMultiSelect) {
                    return;
                }
                matched = true;
            }
        }

        // The method throws when no option needed a click. This includes the case where the option
        // exists but is already in the wanted state.
        if (!matched) {
            throw new NoSuchElementException(String.format("Cannot locate option with locator '%s'", optionLocator));
        }
    }

    private void _logSeleniumBrowserLogAndResetLoggerLevel() {
        String log = RichWebDrivers.getAndClearBrowserLog(getWebDriver(), getBrowserLogLevel());
        // Only non-blank logs are written, trimmed and framed by start and end markers.
        if (log != null && !log.trim().isEmpty() && _LOG.isLoggable(Level.INFO)) {
            _LOG.info(String.format("--- Selenium browser log:---\n%s\nINFO: --- End of selenium browser log. ---", log.trim()));
        }
    }

    private void _setChecked(String locator, boolean checked) {
        waitForServer();
        WebElement el = getVisibleElement(locator);
        // Clicking happens only when the state differs, so checking an already checked box is a
        // no-op.
        if (el.isSelected() != checked) {
            el.click();
        }
        waitForServer();
    }

    private void _verifyOffsetWidthWithinRange(String locator, int minimumExpectedOffsetWidth, int maximumExpectedOffsetWidth) {
        WebElement elem = getElement(locator);
        // An element that is present but hidden counts as width 0, so an expected width of 0
        // passes for hidden elements.
        int actualWidth = elem.isDisplayed() ? elem.getSize().getWidth() : 0;
        // Equal bounds mean an exact expected value, and verifyEquals reports it with both values.
        if(minimumExpectedOffsetWidth == maximumExpectedOffsetWidth) {
            verifyEquals("OffsetWidth was not an expected value", minimumExpectedOffsetWidth, actualWidth);
        } else {
            String errorMsg = String.format("OffsetWidth was not in the expected range of %d - %d. Actual width was %d", minimumExpectedOffsetWidth,
                    maximumExpectedOffsetWidth, actualWidth);
            verifyTrue(errorMsg, (actualWidth >= minimumExpectedOffsetWidth && actualWidth <= maximumExpectedOffsetWidth));
        }
    }

    private void _verifyOffsetHeightWithinRange(String locator, int minimumExpectedOffsetHeight, int maximumExpectedOffsetHeight) {
        WebElement elem = getElement(locator);
        // An element that is present but hidden counts as height 0.
        int actualHeight = elem.isDisplayed() ? elem.getSize().getHeight() : 0;
        // Equal bounds mean an exact expected value.
        if(minimumExpectedOffsetHeight == maximumExpectedOffsetHeight) {
            verifyEquals("OffsetHeight was not an expected value", maximumExpectedOffsetHeight, actualHeight);
        } else {
            String errorMsg = String.format("OffsetHeight was not in the expected range of %d - %d. Actual height was %d.", minimumExpectedOffsetHeight,
                    maximumExpectedOffsetHeight, actualHeight);
            verifyTrue(errorMsg, (actualHeight >= minimumExpectedOffsetHeight && actualHeight <= maximumExpectedOffsetHeight));
        }
    }

    private void _doType(String locator, boolean overwriteExisting, CharSequence... text) {
        waitForServer();
        // On Android the value is set through javascript instead of sendKeys.
        if (!isAndroid()) {
            // clear() performs its own waits for the server before the keys are sent.
            if (overwriteExisting) {
                clear(locator);
            }
            getVisibleElement(locator).sendKeys(text);
        } else {
            // On Android the value attribute is set by script. With overwrite the text replaces
            // the value, and otherwise it is appended, so "ab" plus "c" gives "abc".
            String charSeqToStr = charSequenceToString(text);
            if (overwriteExisting) {
                evalJavascript(_ANDROID_OVERWRITE_SCRIPT, getVisibleElement(locator), charSeqToStr);
            } else {
                evalJavascript(_ANDROID_NO_OVERWRITE_SCRIPT, getVisibleElement(locator), charSeqToStr);
            }
        }
        waitForServer();
    }
    
    private boolean _useAutomaticDialogDetection = false;
    private boolean _applicationTesting = false;
    private WebDriver _webDriver;
    static BaseCachingWebDriverManager _webDriverManager;
    /**
     * This is the wait for element lookups in milliseconds. It becomes 2 seconds in
     * createAdfRichWebDriverWait.
     */
    private static final long _ELEMENT_TIMEOUT = 2500;
    private static final long _THOUSAND_MILLIS = 1000;
    private static final String _VALUE_ATTR = "value";
    private static final String _ID = "id=";
    private static final String _LABEL = "label=";
    private static final String _VALUE = "value=";
    private static final String _INDEX = "index=";
    private static final String _USE_DO_TYPE_MSG = "Not implemented in Webdriver. Use doType with org.openqa.selenium.Keys";
    private static final String _BODY_BOUNDS_JS = "return AdfRichAutomation.getBodyBounds();";
    private static final String _PAGE_BOUNDS_JS = "return AdfRichAutomation.getElementPageBounds(arguments[0]);";
    private static final String _COMPUTED_STYLE_JS = "return AdfRichAutomation.getComputedStyle(arguments[0]);";
    /**
     * The bounds and style scripts return this text when they have nothing. It is compared as a
     * string.
     */
    private static final String _NULL = "null";
    private static final String _ANDROID_OVERWRITE_SCRIPT =
        "var elem = arguments[0]; elem.focus(); elem.setAttribute('value', arguments[1]);";
    private static final String _ANDROID_NO_OVERWRITE_SCRIPT =
        "var elem = arguments[0]; var newValue = elem.getAttribute('value') + arguments[1]; elem.focus(); elem.setAttribute('value', newValue);";
    private static final String _QUEUE_CACHED_POLL_EVENTS = "AdfRichAutomation.queueCachedPollEvents();";
    private static final Logger _LOG = Logger.getLogger(BaseRichWebDriverTest.class.getName());
}
