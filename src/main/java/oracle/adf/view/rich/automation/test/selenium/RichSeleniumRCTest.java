package oracle.adf.view.rich.automation.test.selenium;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import junit.framework.Assert;

import oracle.adf.view.rich.automation.selenium.RichSelenium;
import oracle.adf.view.rich.automation.test.Browser;
import oracle.adf.view.rich.automation.test.RichElement;
import oracle.adf.view.rich.automation.test.RichTestBase;

import org.openqa.selenium.Dimension;
import org.openqa.selenium.Point;
import org.openqa.selenium.WebElement;

/**
 * @deprecated Server side selenium support has been deprecated.
 */
@Deprecated
public class RichSeleniumRCTest extends RichTestBase {

  /** Key Codes/Key Values */
  
  // see KeyEvent
  public static final int KEY_TAB = 9;
  public static final int KEY_ENTER = 13;
  public static final int KEY_ESC = 27;
  public static final int KEY_SPACE_BAR = 32;
  public static final int KEY_LEFT_ARROW = 37;
  public static final int KEY_UP_ARROW = 38;
  public static final int KEY_RIGHT_ARROW = 39;
  public static final int KEY_DOWN_ARROW = 40;
  public static final int KEY_F4 = 115;
  
  
  /** Selenium handle */
  private RichSelenium _selenium;
  
      
  /**
   * Wait for a rich component-enabled web page to load
   */
  public void waitForPage() {
    getSelenium().waitForRichPageToLoad(getTimeout());
  }
  
  public void waitForServer(long timeout) {
    getSelenium().waitForServer(timeout);
  }
  
  public void waitForElementPresent(final String locator) {
    long before = System.currentTimeMillis();
    
    // The element is polled every 100 ms until it appears or getTimeout() milliseconds pass. On
    // timeout the assertion re-checks presence once, so it fails only if the element is still
    // absent.
    while (!getSelenium().isElementPresent(locator)) {
      try {
        // An interrupt is swallowed, so the loop still ends only through presence or the timeout.
        Thread.sleep(100);
      } catch (InterruptedException e) {
        // ignore
      }
      if ((System.currentTimeMillis() - before) > getTimeout()) {
        Assert.assertTrue(getSelenium().isElementPresent(locator));
        break;
      }
    }
  }
  
  public void waitForElementNotPresent(final String locator) {
    long before = System.currentTimeMillis();
    
    // This is the mirror of waitForElementPresent. Polling ends when the element disappears or the
    // timeout passes, and then a final assertion checks for absence.
    while (getSelenium().isElementPresent(locator)) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        // ignore
      }
      if ((System.currentTimeMillis() - before) > getTimeout()) {
        Assert.assertTrue(!getSelenium().isElementPresent(locator));
        break;
      }
    }
  }
  
  /**
   * @deprecated Please use getTagName, this method may be removed
   */
  @Deprecated
  public String getElementNodeName(final String locator) {
    return getTagName(locator);
  }
  
  public String getTagName(final String locator) {
    StringBuilder builder = new StringBuilder();
    // The locator is pasted inside a single-quoted JavaScript literal, so its quotes and
    // backslashes are escaped first.
    builder.append("var e = this.page().findElement('")
      .append(_escapeForScript(locator)).append("'); if (e == null) { null; } else {e.nodeName;}");
    String js = builder.toString();
    return getSelenium().getEval(js);
  }
  
  public String getElementValue(final String locator) {
    return getSelenium().getValue(locator);
  }
  
  
  public String getElementText(final String locator) {
    return getSelenium().getText(locator);
  }

  public String getTitle() {
    return getSelenium().getTitle();
  }

  public String getAttribute(final String attrLocator) {
    return getSelenium().getAttribute(attrLocator);
  }    
  
  /**
   * @param locator This string may be one of the following:
   *        <ul>
   *          <li>an element locator -- defaults to the 'identifier' strategy</li>
   *          <li>a selector expression</li>
   *          <li>a reference to a component -- e.g., 'rich=id0:tab_2'</li>
   *        </ul>
   * @see #getElementValue(java.lang.String)
   */
  public String getValue(final String locator) {
    return getElementValue(locator);
  }
  
  public RichElement.PageBounds getBodyBounds() {
    StringBuilder builder = new StringBuilder();
    // From useragent.js, keep in synch
    builder.append("var agent = selenium.browserbot.getCurrentWindow().AdfAgent.AGENT;");
    builder.append("var pb = agent.getElementPageBounds(agent.getDomDocument().body);");
    builder.append("pb.top + ',' + pb.right + ',' + pb.left + ',' + pb.bottom;");
    String js = builder.toString();
    
    String s = getSelenium().getEval(js);
    // getEval hands back the script result as text, so a missing element comes through as the
    // string "null" rather than a Java null.
    if ("null".equals(s)) {
      return null;
    }
    
    // The script emits "top,right,left,bottom" and the tokens are passed in that order, for
    // example "10,200,5,60". A result with fewer than four tokens makes nextToken throw
    // NoSuchElementException.
    StringTokenizer st = new StringTokenizer(s, ",");
    return new RichElement.PageBounds(
            Double.parseDouble(st.nextToken()),
            Double.parseDouble(st.nextToken()),
            Double.parseDouble(st.nextToken()),
            Double.parseDouble(st.nextToken()));
  }
  
  public Point getLocation(final String locator) {
    // A locator that matches no element gives null bounds, and _toPoint then throws
    // NullPointerException.
    return _toPoint(getElementPageBounds(locator));
  }
  
  public Dimension getSize(final String locator) {
    // A locator that matches no element gives null dimensions, and _toDimension then throws
    // NullPointerException.
    return _toDimension(getElementClientDimensions(locator));
  }

  /**
   * @see #getLocation(java.lang.String)
   */
  public RichElement.PageBounds getElementPageBounds(final String locator) {
    StringBuilder builder = new StringBuilder();
    builder.append("var e = this.page().findElement('")
      .append(_escapeForScript(locator))
      .append("'); if (e == null) { null; } else { " +
    		"var pb = selenium.browserbot.getCurrentWindow().AdfAgent.AGENT.getElementPageBounds(e);" +
          "pb.top + ',' + pb.right + ',' + pb.left + ',' + pb.bottom; }");
    
    String js = builder.toString();
    
    String s = getSelenium().getEval(js);
    
    if ("null".equals(s)) {
      return null;
    }
    // The order top, right, left, bottom here must stay in step with the order of the values
    // joined in the script above.
    StringTokenizer st = new StringTokenizer(s, ",");
    return new RichElement.PageBounds(
            Double.parseDouble(st.nextToken()),
            Double.parseDouble(st.nextToken()),
            Double.parseDouble(st.nextToken()),
            Double.parseDouble(st.nextToken()));
  }

  /**
   * @see #getSize(java.lang.String)
   */
  public RichElement.ElementDimensions getElementClientDimensions(final String locator) {
    StringBuilder builder = new StringBuilder();
    builder.append("var e = this.page().findElement('")
      .append(_escapeForScript(locator))
      .append("'); if (e == null) { null; } else { e.clientWidth + ',' " +
     "+ e.clientHeight; }");
    
    String js = builder.toString();
    
    String s = getSelenium().getEval(js);
    
    if ("null".equals(s)) {
      return null;
    }
    // Width comes first, then height, for example "120,30" gives width 120 and height 30.
    StringTokenizer st = new StringTokenizer(s, ",");
    return new RichElement.ElementDimensions(
    		Double.parseDouble(st.nextToken()), 
    		Double.parseDouble(st.nextToken()));
  }
  
  public String getCssValue(final String locator, final String propertyName) {
    // This returns null when the property is absent from the computed style map.
    return getComputedStyle(locator).get(propertyName);
  }
  
  public Map<String,String> getComputedStyle(final String locator) {
    // From useragent.js, keep in synch
    StringBuilder builder = new StringBuilder();
    builder.append("var e = this.page().findElement('")
      .append(_escapeForScript(locator))
      .append("'); if (e == null) { null; } else { ")
      .append("var agent = selenium.browserbot.getCurrentWindow().AdfAgent.AGENT;")
      .append("var cs = agent.getComputedStyle(e);")
      .append("var ret = '';")
      .append("var recordSeparator = String.fromCharCode(30);")
      .append("var nameValueSeparator = String.fromCharCode(31);")
      .append("if (cs.length == null)")
      .append("{")
      .append("for (var name in cs)")
      .append("{")
      .append("if (ret.length > 0) { ret += recordSeparator; }")
      .append("var styleName = name.replace(/([A-Z])/g,'-$1').toLowerCase();")
      .append("var styleValue = cs[name];")
      .append("if (styleValue == null || styleValue == '') styleValue = 'undefined';")
      .append("if (styleName == 'font-weight' && styleValue == '700') styleValue = 'bold';")
      .append("ret += styleName + nameValueSeparator + styleValue;")
      .append("}")
      .append("}")
      .append("else")
      .append("{")
      .append("for (var i = 0; i < cs.length; ++i)")
      .append("{")
      .append("if (ret.length > 0) { ret += recordSeparator; }")
      .append("var name = cs.item(i);")
      .append("var value = cs.getPropertyValue(name);")
      .append("if (value == null || value == '') value = 'undefined';")
      .append("ret += name + nameValueSeparator + value;")
      .append("}")
      .append("}")
      .append("ret;")
      .append("}");
    
    String js = builder.toString();
    String result = getSelenium().getEval(js);
    // A Java null, or the text "null" that getEval gives when the element is missing, gives an
    // empty map.
    if (result == null || "null".equals(result)) {
      return Collections.<String, String>emptyMap();
    }
    
    // the format is:
    // name0 US value0 RS name1 US value1 RS ... RS nameN US valueN
    // where RS is the octal character 036 and US is the octal character 037.
    Map<String, String> map = new HashMap<String, String>();
    // Records are split on RS (char 30) and each record on US (char 31), matching the separators
    // the script builds with String.fromCharCode. An empty style string still yields one empty
    // token, which lands in the map as key "" with value "undefined" after the warning.
    final String[] tokens = result.split(Character.toString((char)30));
    for (String token : tokens) {
      final String[] styleTokens = token.split(Character.toString((char)31));
      String name = "undefined";
      String value = "undefined";
      // A record with exactly one name and one value is normal. The script writes 'undefined' for
      // empty values, and that placeholder is turned back into "" here, so callers see an empty
      // string instead of the literal word.
      if (styleTokens.length == 2) {
        name = styleTokens[0];
        value = "undefined".equals(styleTokens[1]) ? "" : styleTokens[1];
      } else {
        // A record with no separator keeps its name and maps to "undefined". Any other shape, such
        // as a value that itself contains US, falls through with both name and value left as
        // "undefined".
        if (styleTokens.length == 1) {
          name = styleTokens[0];
        }
        System.out.println("Warning could not find a value for name \""+name+"\" ("+result+")");
      }
      map.put(name, value);
    }

    return map;
  }
  
  public Object getRichComponentProperty(final String locator, final String propertyName) {
    return getSelenium().getRichComponentProperty(locator, propertyName);
  }
  
  
  /**
   * Asserts that the <code>textValue</code> is <b>not</b> present in the page. The default lookup is
   * to use the element's text.
   * @param textValue The text value to verify is not present in the document.
   */
  public void verifyNotPresent(final String textValue) {
    verifyTextPresent(textValue, false);
  }
  
  public void verifyComponentDimensions(final String richLocatorId,
                                        final int expectedOffsetWidth,
                                        final int expectedOffsetHeight) {
    String locator = "rich=" + richLocatorId;
    verifyTrue("Component was not found: " + richLocatorId, getSelenium().isElementPresent(locator));
    
    // -1 skips a dimension check. Any other value is passed as both minimum and maximum, which
    // makes it an exact comparison.
    if (expectedOffsetWidth != -1) {
      _verifyOffsetDimensionWithinRange(richLocatorId, expectedOffsetWidth, expectedOffsetWidth, "offsetWidth");
    }
    
    if (expectedOffsetHeight != -1) {
      _verifyOffsetDimensionWithinRange(richLocatorId, expectedOffsetHeight, expectedOffsetHeight, "offsetHeight");
    }
  }
  
  public void verifyComponentDimensionsWithinRange(final String richLocatorId,
                                        final int minimumExpectedOffsetWidth,
                                        final int maximumExpectedOffsetWidth,
                                        final int minimumExpectedOffsetHeight,
                                        final int maximumExpectedOffsetHeight) {
    String locator = "rich=" + richLocatorId;
    verifyTrue("Component was not found: " + richLocatorId, getSelenium().isElementPresent(locator));
    
    // A dimension is checked only when both of its bounds differ from -1. If only one bound is -1,
    // that dimension is skipped entirely.
    if (minimumExpectedOffsetWidth != -1 && maximumExpectedOffsetWidth != - 1) {
      _verifyOffsetDimensionWithinRange(richLocatorId, minimumExpectedOffsetWidth, maximumExpectedOffsetWidth, "offsetWidth");
    }
    
    if (minimumExpectedOffsetHeight != -1 && maximumExpectedOffsetHeight != - 1) {
      _verifyOffsetDimensionWithinRange(richLocatorId, minimumExpectedOffsetHeight, maximumExpectedOffsetHeight, "offsetHeight");
    }
  }
  
  
  public boolean isTextPresent(final String textValue) {
    return getSelenium().isTextPresent(textValue);
  }

  /**
   * @deprecated Please use isEnabled, this method may be removed.
   */
  @Deprecated
  public boolean isEditable(final String identifier) {
    return isEnabled(identifier);
  }
  
  public boolean isEnabled(final String locator) {
    return getSelenium().isEditable(locator);
  }

  public boolean isSelected(final String locator) {
    return getSelenium().isChecked(locator);
  }
  
  public boolean isElementPresent(final String locator) {
    return getSelenium().isElementPresent(locator);
  }
  
  /**
   * @deprecated Please use isDisplayed, this method may be removed.
   */
  @Deprecated
  public boolean isElementVisible(final String locator) {
    return isDisplayed(locator);
  }
  
  public boolean isDisplayed(final String locator) {
    return getSelenium().isVisible(locator);
  }
      
  /**
   * @deprecated Please use click(). This method may be removed.
   */
  @Deprecated
  public void doClick(final String locator) {
    click(locator);
  }
  
  public void click(final String locator) {
    getSelenium().click(locator);
    waitForServer();
  }
  
  public void submit(final String locator) {
    getSelenium().submit(locator);
  }
  
  public List<WebElement> findElements(final String locator) {
    throw new UnsupportedOperationException("This method is not implemented for Selenium RC");
  }
  
  public void clear(final String locator) {
    // This types an empty string. sendKeys rejects only an empty array, not an empty string, so
    // the call goes through.
    sendKeys(locator, "");
  }
  
  /**
   * @deprecated Please use contextClick(). This method may be removed.
   */
  @Deprecated
  public void doRightClick(final String locator) {
    getSelenium().contextMenu(locator);
    waitForServer();
  }
  
  public void contextClick(final String locator) {
    getSelenium().contextMenu(locator);
    waitForServer();
  }
  
  /**
   * @deprecated Please use doubleClick(). This method may be removed.
   */
  @Deprecated
  public void doDoubleClick(final String locator) {
    doubleClick(locator);
  }
  
  public void doubleClick(final String locator) {
    // Simulate a click prior to the double-click to emulate the other drivers
    // in order to keep the sessions consistent.
    getSelenium().click(locator);
    getSelenium().doubleClick(locator);
  }
  
  /**
   * @deprecated This method may be removed.
   */
  @Deprecated
  public void doMouseClick(final String locator) {
    getSelenium().mouseDown(locator);
    getSelenium().mouseUp(locator);
    waitForServer();
  }
  
  /**
   * @deprecated Please use select(). This method may be removed.
   */
  @Deprecated
  public void doSelect(final String elementLocator, final String optionLocator) {
    select(elementLocator, optionLocator);
  }
  
  public void select(final String locator, final String optionLocator) {
    getSelenium().select(locator, optionLocator);
  }
  
  /**
   * @deprecated Please use deselect(). This method may be removed.
   */
  @Deprecated
  public void doDeselect(final String elementLocator, final String optionLocator) {
    deselect(elementLocator, optionLocator);
  }
  
  public void deselect(final String locator, final String optionLocator) {
    getSelenium().removeSelection(locator, optionLocator);
  }
  
  /**
   * @deprecated Please use sendKeys(). This method may be removed.
   */
  @Deprecated
  public void doType(final String locator, final CharSequence text) {
    sendKeys(locator, text);
  }
  
  public void sendKeys(final String locator, final CharSequence... keysToSend) {
    // Both a null array and a zero-length array are rejected before anything reaches the browser.
    if (keysToSend == null || keysToSend.length == 0) {
      throw new IllegalArgumentException("Invalid keys to type");
    }
    getSelenium().type(locator, charSequenceToString(keysToSend));
  }
  
  public void keyPress(final String locator, 
                       final int keycode, 
                       final boolean controlKeyDown, 
                       final boolean altKeyDown, 
                       final boolean shiftKeyDown,
                       final boolean metaKeyDown) {
    // On WebKit a key press is simulated as a separate keydown followed by a keyup;
    // other browsers send both through Selenium in one call.
    if (isWebKit()) {      
      keyDown(locator, keycode, controlKeyDown, altKeyDown, shiftKeyDown, metaKeyDown);
      keyUp(locator, keycode, controlKeyDown, altKeyDown, shiftKeyDown, metaKeyDown);
    } else {
      _triggerNonWebKitKeyEvent(locator, keycode, true, true, 
                                controlKeyDown, altKeyDown, shiftKeyDown, metaKeyDown);
    }
    
  }
  
  public void keyDown(final String locator, 
                      final int keycode, 
                      final boolean controlKeyDown, 
                      final boolean altKeyDown, 
                      final boolean shiftKeyDown,
                      final boolean metaKeyDown) {
    if (isWebKit()) {
      _triggerWebKitKeyEvent(locator, keycode, "keydown", controlKeyDown, altKeyDown, shiftKeyDown, metaKeyDown);
    } else {
      _triggerNonWebKitKeyEvent(locator, keycode, true, false, 
                                controlKeyDown, altKeyDown, shiftKeyDown, metaKeyDown);
    }
   
  }
  
  public void keyUp(final String locator, 
                    final int keycode, 
                    final boolean controlKeyDown, 
                    final boolean altKeyDown, 
                    final boolean shiftKeyDown,
                    final boolean metaKeyDown) {
    if (isWebKit()) {
      _triggerWebKitKeyEvent(locator, keycode, "keyup", controlKeyDown, altKeyDown, shiftKeyDown, metaKeyDown);
    } else {
      _triggerNonWebKitKeyEvent(locator, keycode, false, true, 
                                controlKeyDown, altKeyDown, shiftKeyDown, metaKeyDown);
    }
  }
  
  public void maximizeWindow() {
    getSelenium().windowMaximize();
  }
  
  /**
   * Return the URL for the final redirected page.
   * @return final page URL
   */
  public String getBrowserUrl() {
    return getSelenium().getLocation();
  }
    
  public RichSelenium getSelenium() {
    return _selenium;
  }
    
  /**
   * This future hook method gets called before the actual call to startup a test. 
   * Unlike a typical @Before function, the browser configuration settings will 
   * correctly already have been read in and taken effect.
   * @param relativeTestUrlPath relative to the url this test class is directly below
   */
  @Override
  protected void onStartupTest(final String relativeTestUrlPath) {
    getSelenium().open(buildUrl(relativeTestUrlPath));
  }
  
  /**
   * This future hook method gets called before each individual test is configured. 
   * Unlike a typical @Before function, the browser configuration settings will 
   * correctly already have been read in and taken effect.
   */
  @Override
  protected void onSetUp() {
    _selenium = createRichSelenium(getBrowser());
    _selenium.start();
    _selenium.setBrowserLogLevel(getBrowserLogLevel().toString());
    // set timeout in millis
    _selenium.setTimeout("" + getServerTimeout());
    System.out.println("Selenium client started");
  }
  
   
  /**
   * This future hook method gets called before the test browser is shutdown. 
   * Unlike a typical @After function, it is not guaranteed to be invoked
   * by the test fixture (e.g. hard killing of process or brower closing due
   * to JavaScript) so should not contain any essential test clean-up logic. 
   */
  @Override
  protected void onShutdownBrowser() {
    try {
      // A failure to fetch the log must not keep the browser from being closed, which is why
      // closing sits in the finally block.
      _printSeleniumBrowserLogAndResetLoggerLevel();
    } catch (Exception e) {
      System.err.println("Failed to extract browser log.");
    } finally {
      // close, then the window check, then stop, in that order. Stopping the client while windows
      // are still open is what this sequence avoids. The null check covers a setup that failed
      // before _selenium was assigned.
      if (getSelenium() != null) {
        getSelenium().close();
        
        // Ensure that the browser has shutdown completely before
        // stopping the selenium client
        makeSureBrowserWindowsAreClosed();
        
        getSelenium().stop();
      }
    }
  }
   
  
  private RichSelenium createRichSelenium(final Browser browser) {
    String seleniumBrowserString = browser.getSeleniumBrowserString();
    
    // set our own version of "default" for our lowest common denominator
    // browser if not explicitly given
    if (seleniumBrowserString == null) {
      String osName = System.getProperty("os.name");
      // With no explicit browser string, Mac OS X uses Safari and every other OS uses Firefox.
      if (osName != null && "Mac OS X".equals(osName)) {
        // use native Safari on the Mac
        seleniumBrowserString = "*safari";
      } else {
        // default to Firefox on other platforms
        seleniumBrowserString = "*firefox";
      }
    }
    
    // running the RC browser remotely is not possible
    if (browser.isRemoteBrowser()) {
      throw new IllegalStateException("Running an RC test on the grid is not supported");
    } 
      
    System.out.println("Using browser: " + seleniumBrowserString);
    return new RichSelenium("localhost", 4444, seleniumBrowserString, "http://localhost:9080/");
  }
  
  private void _triggerNonWebKitKeyEvent(final String locator, 
                                         final int keycode, 
                                         final boolean useDown,
                                         final boolean useUp,
                                         final boolean controlKeyDown, 
                                         final boolean altKeyDown, 
                                         final boolean shiftKeyDown,
                                         final boolean metaKeyDown) {
    // Modifiers are pressed before the key and released in reverse order afterwards. This order
    // leaves no modifier held once the call returns.
    if (controlKeyDown) {
      getSelenium().controlKeyDown();
    }
    if (altKeyDown) {
      getSelenium().altKeyDown();
    }
    if (shiftKeyDown) {
      getSelenium().shiftKeyDown();
    }
    if (metaKeyDown) {
      getSelenium().metaKeyDown();
    }
    // Selenium RC takes the key as a decimal keycode string, for example 13 becomes "13".
    String keyString = Integer.toString(keycode);
    if (useDown) {
      getSelenium().keyDown(locator, keyString);
    }
    if (useUp) {
      getSelenium().keyUp(locator, keyString);
    }
    if (metaKeyDown) {
      getSelenium().metaKeyUp();
    }
    if (shiftKeyDown) {
      getSelenium().shiftKeyUp();
    }
    if (altKeyDown) {
      getSelenium().altKeyUp();
    }
    if (controlKeyDown) {
      getSelenium().controlKeyUp();
    }
  }
    
  private void _triggerWebKitKeyEvent(final String locator,
                                      final int keycode,
                                      final String eventType,
                                      final boolean controlKeyDown, 
                                      final boolean altKeyDown, 
                                      final boolean shiftKeyDown,
                                      final boolean metaKeyDown) {
    StringBuilder builder = new StringBuilder();
    builder.append("var element = this.page().findElement('")
      .append(_escapeForScript(locator))
      .append("'); if (element == null) { null; } else { ")
        .append("  var eventType = \"").append(eventType).append("\";\n")
        .append("  var keycode = ").append(keycode).append(";\n")
        .append("  var canBubbleParam = true;\n")
        .append("  var canBubble = (typeof(selenium.browserbot.getCurrentWindow().canBubble) == undefined) ? true : canBubbleParam;\n")
        .append("  var controlKeyDown = ").append(controlKeyDown).append(";\n")
        .append("  var altKeyDown = ").append(altKeyDown).append(";\n")
        .append("  var shiftKeyDown = ").append(shiftKeyDown).append(";\n")
        .append("  var metaKeyDown = ").append(metaKeyDown).append(";\n")
        .append("  if (element.fireEvent && element.ownerDocument && element.ownerDocument.createEventObject)\n")
        .append("  {\n")
        .append("    var keyEventForIE = selenium.browserbot.getCurrentWindow().createEventObject(element, controlKeyDown, altKeyDown, shiftKeyDown, metaKeyDown);\n")
        .append("    keyEventForIE.keyCode = keycode;\n")
        .append("    element.fireEvent('on' + eventType, keyEventForIE);\n")
        .append("  }\n")
        .append("  else\n")
        .append("  {\n")
        .append("    var evt;\n")
        .append("    if (selenium.browserbot.getCurrentWindow().KeyEvent)\n")
        .append("    {\n" )
        .append("      evt = selenium.browserbot.getCurrentWindow().document.createEvent('KeyEvents');\n" )
        .append("      evt.initKeyEvent(eventType, true, true, selenium.browserbot.getCurrentWindow(), ")
        .append("controlKeyDown, altKeyDown, shiftKeyDown, metaKeyDown, keycode, keycode);\n")
        .append("    }\n" )
        .append("    else\n" )
        .append("    {\n" )
        .append("      evt = selenium.browserbot.getCurrentWindow().document.createEvent('Events');\n\n" )
        .append("      evt.shiftKey = shiftKeyDown;\n" )
        .append("      evt.metaKey = metaKeyDown;\n" )
        .append("      evt.altKey = altKeyDown;\n" )
        .append("      evt.ctrlKey = controlKeyDown;\n\n" )
        .append("      evt.initEvent(eventType, true, true);\n" )
        .append("      evt.keyCode = parseInt(keycode);\n" )
        .append("    }\n")
        .append("    element.dispatchEvent(evt);\n" )
        .append("  }");
    builder
      .append("}");
    
    String js = builder.toString();
    
    // The script's result is printed. It is "null" when the locator finds no element.
    System.out.println(getSelenium().getEval(js));
  }
  
  private void _printSeleniumBrowserLogAndResetLoggerLevel() {
    String log = getSelenium().getSeleniumBrowserLog();
    //just log stuff related to executed setBrowserLogLevel
    int logLevelIndex = log.indexOf("info\tExecuting: |setBrowserLogLevel");
    if (logLevelIndex != -1) {
      log = log.substring(logLevelIndex);
    }
    System.out.println("Selenium browser log:");
    System.out.println(log.trim());
    System.out.println("End of selenium browser log.");
    try {
      // Failing to reset the log level is only reported, so the shutdown can continue.
      getSelenium().setBrowserLogLevel(_DEFAULT_BROWSER_LOG_LEVEL.toString());
    } catch (Throwable t) {
      System.err.println("Failed to reset the browser log level: " + t.getMessage());
    }
  }
  
  
  private void _verifyOffsetDimensionWithinRange(final String richLocatorId, 
                                                 int minimumExpectedOffsetDimension, 
                                                 int maximumExpectedOffsetDimension, 
                                                 String offsetDimension) {
    final String evalExpression = "selenium.browserbot.getCurrentWindow().AdfRichUIPeer.getDomElementForComponent(" + 
                            "selenium.browserbot.getCurrentWindow().AdfPage.PAGE.findComponent(\"" + richLocatorId + "\"))." + offsetDimension;
    
    String actualEvalResultString = getSelenium().getEval(evalExpression);
    int actualEvalResult = Integer.parseInt(actualEvalResultString);
    
    // Equal bounds are reported as an exact mismatch, while differing bounds are reported as an
    // inclusive range check. A non-numeric eval result throws NumberFormatException before either
    // check runs.
    if (minimumExpectedOffsetDimension == maximumExpectedOffsetDimension) {
      // checking for an exact value
      verifyEquals(evalExpression + " was not an expected value", 
                   minimumExpectedOffsetDimension, 
                   actualEvalResult);
    } else {
      // checking for a range
      String errorMessage = evalExpression + " had value of: " + actualEvalResult + ", which was not within expected range of " + 
                            minimumExpectedOffsetDimension + " - " + maximumExpectedOffsetDimension;
      verifyTrue(errorMessage, actualEvalResult >= minimumExpectedOffsetDimension && actualEvalResult <= maximumExpectedOffsetDimension);
    }
  }


  private static String _escapeForScript(String text) {
    // Keeps the text whole inside a single-quoted JavaScript string literal.
    return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
  }


  private Point _toPoint(RichElement.PageBounds pageBounds) {
    return new Point((int) pageBounds.left, (int) pageBounds.top);
  }


  private Dimension _toDimension(RichElement.ElementDimensions elDimension) {
    return new Dimension((int) elDimension.width, (int) elDimension.height);
  }
}
