package oracle.adf.view.rich.automation.test.component;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.adf.view.rich.automation.selenium.RichWebDrivers;

import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

/**
 * Base class containing the common APIs for all ADF Rich Components. This class
 * is intended to be extended if one wants to create their own custom
 * component.
 * 
 * Extend this and register it in a "META-INF/rich-component-mappings.properties" file
 * to use the new rich component.
 */
public class RichComponent
{
    private final WebDriver _webDriver;

    private final String _clientId;

    /**
     * Not final because getWebElement() swaps it for a fresh lookup when the page has replaced the
     * DOM node.
     */
    private WebElement _el;

    /**
     * Returns null when the element is not a rich component, so callers must handle null.
     */
    static RichComponent __create(WebDriver webDriver, WebElement el)
    {
        if (webDriver == null)
        {
            throw new NullPointerException("WebDriver cannot be null");
        }
        if (el == null)
        {
            throw new NullPointerException("WebElement cannot be null");
        }
        return _initRichComponent(webDriver, el);
    }

    protected RichComponent(WebDriver webDriver, WebElement el)
    {
        _LOG.finest("Creating new RichComponent.");
        // The id is captured once so a stale element can be found again later by id.
        String clientId = el.getAttribute("id");
        if (clientId == null)
        {
            throw new IllegalStateException("Client Id of a component cannot be null.");
        }
        _el = el;
        _clientId = clientId;
        _webDriver = webDriver;
    }

    /**
     * Invoke a function on component and wait for server to be ready.
     * 
     * @param functionName Name of a public javascript function to invoke.
     * @param args (optional) Variable number of arguments function takes.
     * @param <T> Dynamic return type.
     * 
     * @return Result of the function call.
     */
    @SuppressWarnings("unchecked")
    public final <T> T invokeFunction(String functionName, Object... args)
    {
        if (_LOG.isLoggable(Level.FINEST))
        {
            _LOG.finest(String.format("Executing invokeFunction('%s', %s')", functionName,
                    _objectsToString(args)));
        }
        // Waits before the call so the script does not run in the middle of a pending server round
        // trip, and again after so callers see the settled state.
        waitForServer();
        T result = (T)_getJsExecutor(_webDriver)
            .executeScript(_INVOKE_RICH_COMPONENT_FN_JS, getWebElement(), functionName,
                    Arrays.asList(args));
        waitForServer();
        return result;
    }
    
    /**
     * Invoke a chain of public functions on component and wait for server to be ready.
     * Callee must make sure server side change and responses do not happen at the same time.
     * 
     * @param functionNames Names of public javascript functions to invoke.
     * @param args (optional) Variable number of arguments function takes for each function.
     * @param <T> Dynamic return type.
     * 
     * @return Result of the function call.
     */
    @SuppressWarnings("unchecked")
    public final <T> T invokeFunctionChain(String[] functionNames, Object[][] args)
    {
        if (_LOG.isLoggable(Level.FINEST))
        {
            _LOG.finest(String.format("Executing invokeFunctionChain('%s', %s')", 
                                      _objectsToString(functionNames), 
                                      _objectsArrayToString(args)));
        }
        // Flattened as: name, argument count, arguments... for each function
        List<Object> params = new ArrayList<Object>();
        // Each function is flattened as name, argument count, then the arguments. For example,
        // {"a","b"} with args {{1,2},null} becomes ["a",2,1,2,"b",0]. args must be null or at
        // least as long as functionNames, or an ArrayIndexOutOfBoundsException is thrown.
        int size = functionNames.length;
        for (int i = 0; i < size; ++i) 
        {
            // An empty name is rejected as well as null.
            if (functionNames[i] == null || functionNames[i].length() == 0)
            {
                throw new IllegalArgumentException("Function name at [" + i + "] cannot be null");
            }
            String fnName = functionNames[i];
            params.add(fnName);
            if (args == null || args[i] == null || args[i].length == 0)
            {
                params.add(0);
            }
            else
            {
                Object[] fnParams = args[i];
                params.add(fnParams.length);
                for (Object fnParam : fnParams)
                {
                    params.add(fnParam);
                }
            }
        }
        waitForServer();
        T result = (T)_getJsExecutor(_webDriver)
            .executeScript(_INVOKE_RICH_COMPONENT_FN_CHAIN_JS, getWebElement(), params);
        waitForServer();
        return result;
    }

    /**
     * Attempt to get property given a property name, if the property has not been set and it
     * does not have a default value this may return null.
     * 
     * @param propertyName name of the property, i.e. disabled
     * @param <T> Dynamic return type.
     * 
     * @return value of the property.
     */
    @SuppressWarnings("unchecked")
    public final <T> T getProperty(String propertyName)
    {
        if (_LOG.isLoggable(Level.FINEST))
        {
            _LOG.finest(String.format("Executing getProperty('%s')", propertyName));
        }
        // A read does not change the component, so unlike the invoke and set calls there is no
        // wait afterwards.
        waitForServer();
        return (T)_getJsExecutor(_webDriver)
            .executeScript(_GET_RICH_COMPONENT_PROPERTY_JS, getWebElement(), propertyName);

    }

    /**
     * Attempt to get multiple properties given property names, if the properties has not been set and it
     * does not have a default value this may return null.
     * 
     * @param propertyNames Collection of property names to be returned, i.e. disabled
     * 
     * @return map of property names to their values.
     */
    public final Map<String, Object> getProperties(Iterable<String> propertyNames)
    {
        if (_LOG.isLoggable(Level.FINEST))
        {
            _LOG.finest(String.format("Executing getProperties('%s')", propertyNames));
        }
        if (propertyNames == null)
        {
            throw new IllegalArgumentException("propertyNames cannot be null.");
        }
        waitForServer();
        Object result = _getJsExecutor(_webDriver).
                            executeScript(_GET_RICH_COMPONENT_PROPERTIES_JS,
                                          getWebElement(),
                                          propertyNames);
        // The script result is expected to be a list of maps with "name" and "value" keys.
        return _toMap(result);
    }

    /**
     * Attempt to set property given a property name and value. Secured properties cannot be
     * set via this API; for those a warning is logged and null is returned.
     * 
     * @param propertyName name of the property, i.e. disabled
     * @param value to set the property with
     * 
     * @return result of the set call, or null for a secured property
     */
    @SuppressWarnings("unchecked")
    public final <T> T setProperty(String propertyName, Object value)
    {
        if (_LOG.isLoggable(Level.FINEST))
        {
            _LOG.finest(String.format("Executing setProperty('%s', '%s')", propertyName, value));
        }
        waitForServer();
        Object result = _getJsExecutor(_webDriver).executeScript(_SET_RICH_COMPONENT_PROPERTY_JS,
                                                                 getWebElement(),
                                                                 propertyName,
                                                                 value);
        waitForServer();
        // The script returns this marker string instead of throwing for a secured property.
        // Callers therefore get null, which looks the same as a real null result.
        if (_SECURE_PROPERTY_ERROR.equals(result))
        {
            if (_LOG.isLoggable(Level.WARNING))
            {
                _LOG.warning(
                        String.format("'%s' is a secured property. Cannot set secured property on component.", propertyName));
            }
            result = null;
        }
        return (T)result;
    }

    /**
     * Indicates whether the component represented by this object is visible.
     * 
     * @return true if this component is currently visible, otherwise false
     */
    public final boolean isVisible()
    {
        _LOG.finest("Executing isVisible");
        return Boolean.TRUE.equals(invokeFunction(_VISIBLE_ACCESSOR));
    }

    /**
     * Get the client id of the component.
     * 
     * @return current client id
     */
    public final String getClientId()
    {
        _LOG.finest("Executing getClientId");
        return invokeFunction(_CLIENT_ID);
    }

    /**
     * Get the id of the component.
     * 
     * @return current id
     */
    public final String getId()
    {
        _LOG.finest("Executing getId");
        return getProperty("id");
    }

    /**
     * Get the inline style.
     * 
     * @return current inline style
     */
    public final String getInlineStyle()
    {
        _LOG.finest("Executing getInlineStyle");
        return invokeFunction(_INLINE_STYLE_ACCESSOR);
    }

    /**
     * Get the style class list.
     * 
     * @return current styleClass
     */
    public final String getStyleClass()
    {
        _LOG.finest("Executing getStyleClass");
        return invokeFunction(_STYLE_ACCESSOR);
    }

    /**
     * Get the absolute locator for the component, which can be used to lookup the component.
     * 
     * @return current absolute locator
     */
    public final String getAbsoluteLocator()
    {
        _LOG.finest("Executing getAbsoluteLocator");
        return invokeFunction(_LOCATOR_ACCESSOR);
    }

    /**
     * Checks the client component's ready state, where 4 means ready.
     * 
     * @return status of if the clientside component is ready.
     */
    public final boolean isReady()
    {
        _LOG.finest("Executing isReady");
        // Throws NullPointerException if the script returns null. A Long is expected because
        // Selenium returns JavaScript integers as Long.
        Long readyState = invokeFunction(_READY_STATE_ACCESSOR);
        return readyState.intValue() == 4;
    }

    /**
     * Scroll the component into view.
     */
    public final void scrollIntoView()
    {
        _LOG.finest("Executing scrollIntoView");
        invokeFunction(_SCROLL_INTO_VIEW);
    }

    /**
     * Gives focus to the current component.
     */
    public final void focus()
    {
        _LOG.finest("Executing focus");
        invokeFunction(_FOCUS);
    }

    /**
     * Get the current screen reader text for this component.
     */
    public final String getAccessibleName()
    {
        _LOG.finest("Executing getAccessibleName");
        return invokeFunction(_ACCESSIBLE_NAME_ACCESSOR);
    }

    /**
     * waits for component to be ready
     */
    protected void waitForServer()
    {
        RichWebDrivers.waitForServer(_webDriver, _TIMEOUT);
    }

    /**
     * Get a reference to the web element, looking it up again by client id if it went stale.
     * 
     * @return web element.
     */
    protected final WebElement getWebElement()
    {
        try
        {
            // This call is only a cheap probe that throws when the element has gone stale.
            _el.isEnabled();
        }
        catch (StaleElementReferenceException expected){
            // Looks the element up again by the id captured at construction. This throws if the
            // element is no longer on the page.
            _el = _webDriver.findElement(By.id(_clientId));
        }
        return _el;
    }

    /**
     * Gets the web driver specified for this component.
     * 
     * @return the web driver specified for this component.
     */
    protected final WebDriver getWebDriver()
    {
        return _webDriver;
    }

    private static RichComponent _initRichComponent(WebDriver webDriver, WebElement el)
    {
        // Returns null when the AdfRichAutomation script is not on the page, or when it finds no
        // type.
        String componentType = _getRichComponentType(webDriver, el);
        if (componentType == null)
        {
            // not a rich component, exit now.
            _LOG.fine("WebElement does not represent a rich component, returning null.");
            return null;
        }

        // Try and see if class is registered into mapping and instantiate object.
        String richComponentImpl = (String)_RICH_COMPONENT_MAPPING.get(componentType);
        if (richComponentImpl != null)
        {
            try
            {
                if (_LOG.isLoggable(Level.FINE))
                {
                    _LOG.fine(String.format("Initializing RichComponent class '%s' mapped to type '%s'", 
                                            richComponentImpl, componentType));
                }
                // Uses the context class loader so implementation classes can come from the test's
                // own classpath.
                Class<?> richComponentImplClass =
                    Thread.currentThread().getContextClassLoader().loadClass(richComponentImpl);
                if (!RichComponent.class.isAssignableFrom(richComponentImplClass))
                {
                    // Caught just below and reported with the generic "cannot instantiate"
                    // message.
                    throw new IllegalStateException();
                }
                Constructor<?> constructor =
                    richComponentImplClass.getConstructor(WebDriver.class, WebElement.class);
                // Needs a public (WebDriver, WebElement) constructor, since getConstructor only
                // finds public ones.
                return (RichComponent)constructor.newInstance(webDriver, el);
            }
            catch (Exception e)
            {
                String message =
                    String.format("Cannot instantiate class '%s' for type '%s'. " +
                                  "Make sure that the implementation extends RichComponent " +
                                  "and has a constructor which accepts (WebDriver, WebElement)", 
                                  richComponentImpl, componentType);
                _LOG.log(Level.SEVERE, message, e);
                // The cause is logged but not chained onto the thrown exception.
                throw new IllegalStateException(message);
            }
        }
        // we did not find a richComponentImpl for this component so create a default one.
        if (_LOG.isLoggable(Level.FINE))
        {
            _LOG.fine(String.format("Did not find a valid mapping class for componentType '%s'. Creating base RichComponent.", componentType));
        }
        // A type with no mapping falls back to the base class and never fails.
        return new RichComponent(webDriver, el);
    }

    /**
     * Attempt to return the component name for this el instance.
     * 
     * @param el - webElement of the component we want the name for.
     * 
     * @return string value of component name or null.
     */
    @SuppressWarnings("unchecked")
    private static String _getRichComponentType(WebDriver webDriver, WebElement el)
    {
        // Here the raw element is used, not getWebElement(), because no instance exists yet.
        return (String)_getJsExecutor(webDriver).executeScript(_GET_RICH_COMPONENT_TYPE_JS, el);
    }

    /**
     * Every script call needs a driver that implements JavascriptExecutor; any other driver fails
     * here.
     */
    private static final JavascriptExecutor _getJsExecutor(WebDriver webDriver)
    {
        if (!(webDriver instanceof JavascriptExecutor))
        {
            throw new IllegalArgumentException("Invalid JavascriptExecutor passed");
        }
        return (JavascriptExecutor)webDriver;
    }

    private static Map<String, Object> _toMap(Object result){
        Map<String, Object> properties = new HashMap<String, Object>();
        List resultList = (List) result;
        for (Object el : resultList)
        {
            Map entry = (Map) el;
            // When names repeat, the later entry wins.
            properties.put((String) entry.get("name"), entry.get("value"));
        }
        return properties;
    }

    private static String _objectsToString(Object... args)
    {
        if (args == null)
        {
            return "[]";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (Object o : args)
        {
            // A null argument is written as "null".
            sb.append(o).append(",");
        }
        return sb.append("]").toString();
    }

    private static String _objectsArrayToString(Object[][] args)
    {
        if (args == null)
        {
            return "{[]}";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        for (Object[] arr : args)
        {
            sb.append(_objectsToString(arr)).append(";");
        }
        return sb.append("}").toString();
    }

    private static final Properties _RICH_COMPONENT_MAPPING;

    private static final String _CLIENT_ID = "getClientId";

    private static final String _VISIBLE_ACCESSOR = "getVisible";

    private static final String _INLINE_STYLE_ACCESSOR = "getInlineStyle";

    private static final String _STYLE_ACCESSOR = "getStyleClass";

    private static final String _LOCATOR_ACCESSOR = "getAbsoluteLocator";

    private static final String _SCROLL_INTO_VIEW = "scrollIntoView";

    private static final String _FOCUS = "focus";

    private static final String _ACCESSIBLE_NAME_ACCESSOR = "getAccessibleName";

    private static final String _READY_STATE_ACCESSOR = "getReadyState";

    private static final String _RICH_COMPONENT_PROPS =
        "META-INF/rich-component-mappings.properties";

    private static final String _GET_RICH_COMPONENT_PROPERTY_JS =
        "return AdfRichAutomation.getRichComponentProperty(arguments[0], arguments[1]);";
    private static final String _GET_RICH_COMPONENT_PROPERTIES_JS =
        "return AdfRichAutomation.getRichComponentProperties(arguments[0], arguments[1]);";
    private static final String _GET_RICH_COMPONENT_TYPE_JS =
        "if (typeof AdfRichAutomation === 'undefined')" +
        "   return null; return AdfRichAutomation.getRichComponentType(arguments[0]);";
    private static final String _SET_RICH_COMPONENT_PROPERTY_JS =
        "return AdfRichAutomation.setRichComponentProperty(arguments[0], arguments[1], arguments[2]);";
    private static final String _INVOKE_RICH_COMPONENT_FN_CHAIN_JS =
        "return AdfRichAutomation.invokeRichComponentFunctionChain(arguments[0], arguments[1]);";
    private static final String _INVOKE_RICH_COMPONENT_FN_JS =
        "return AdfRichAutomation.invokeRichComponentFunction(arguments[0], arguments[1], arguments[2]);";

    private static final String _SECURE_PROPERTY_ERROR = "##SECURE_PROPERTY_ERROR##";

    private static final Logger _LOG = Logger.getLogger(RichComponent.class.getName());
    /**
     * 60 seconds, in milliseconds.
     */
    private static final long _TIMEOUT = 60 * 1000L;

    static
    {
        _RICH_COMPONENT_MAPPING = new Properties();
        // Load the component mappings from every matching resource on the classpath.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try
        {
            // Every matching resource on the classpath is loaded into the same Properties object.
            // When jars map the same key, the one loaded last wins.
            Enumeration<URL> urls = loader.getResources(_RICH_COMPONENT_PROPS);
            while (urls.hasMoreElements())
            {
                URL url = urls.nextElement();
                InputStream in = url.openStream();
                try
                {
                    _RICH_COMPONENT_MAPPING.load(in);
                }
                finally
                {
                    in.close();
                }
            }
            if (_LOG.isLoggable(Level.FINE))
            {
                _LOG.fine(String.format("Loaded all " + _RICH_COMPONENT_PROPS + 
                                        ". Values: %s", _RICH_COMPONENT_MAPPING));
            }
        }
        catch (IOException e)
        {
            // A load failure only logs, so the class still works but has no custom mappings.
            _LOG.log(Level.SEVERE,
                    String.format("Error loading properties file '%s' ", _RICH_COMPONENT_PROPS), e);
        }
    }
}
