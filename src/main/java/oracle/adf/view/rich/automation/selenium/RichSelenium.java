package oracle.adf.view.rich.automation.selenium;

import com.thoughtworks.selenium.CommandProcessor;
import com.thoughtworks.selenium.DefaultSelenium;

/*
 * Selenium client with commands for ADF Faces rich client pages.
 */
public class RichSelenium extends DefaultSelenium
{
  /**
   * This is evaluated in the browser by waitForCondition. The && chain yields a falsy value while
   * AdfPage or PAGE is still undefined, so polling keeps going instead of failing on a page that
   * has not loaded yet.
   */
  private static final String _RICH_PPR_FINISHED_STRING =
     "window.AdfPage && window.AdfPage.PAGE && " +
     "window.AdfPage.PAGE.isSynchronizedWithServer();";

  /**
   * Construct a new RichSelenium
   * @param serverHost
   * @param serverPort
   * @param browserStartCommand
   * @param browserURL
   */
  public RichSelenium(String serverHost, int serverPort,
                      String browserStartCommand, String browserURL)
  {
    super(serverHost, serverPort, browserStartCommand, browserURL);
  }

  /**
   * Construct a new RichSelenium based upon a {@link CommandProcessor}
   * @param commandProcessor
   */
  public RichSelenium(CommandProcessor commandProcessor)
  {
    super(commandProcessor);
  }

  /**
   * Wait for an ADF Faces page to load after a link has been clicked or
   * after a return event.
   * You should use this command instead of the generic
   * waitForPageToLoad command if the page contains the ADF client-side
   * components.
   * 
   * @param commandProcessor eg a DefaultSelenium
   * @param timeout The length of time to wait for page load in milliseconds
   * @return the results of executing this command as a String
   */
  public static String waitForRichPageToLoad(
    CommandProcessor commandProcessor, long timeout)
  {
    // Negative timeouts are rejected, while zero is passed through unchanged.
    if (timeout < 0)
      throw new IllegalArgumentException();
    // The timeout is sent as its decimal text, so 30000 becomes "30000".
    String totalTimeoutString = String.valueOf(timeout);
    return commandProcessor.doCommand("waitForRichPageToLoad",
                                      new String[]{totalTimeoutString});
  }

  /**
   * Wait for an ADF Faces page to load after a link has been clicked or
   * after a return event.
   * You should use this command instead of the generic
   * waitForPageToLoad command if the page contains the ADF client-side
   * components.
   * 
   * @param timeout The length of time to wait for page load in milliseconds
   * @return the results of executing this command as a String
   */
  public String waitForRichPageToLoad(long timeout)
  {
    return waitForRichPageToLoad(commandProcessor, timeout);
  }

  /**
   * Waits until the ADF client page reports that it is synchronized with
   * the server, i.e. pending PPR (partial page refresh) has finished.
   *
   * @param commandProcessor eg a DefaultSelenium
   * @param timeout The length of time to wait in milliseconds
   * @return the results of executing this command as a String
   */
  public static String waitForServer(CommandProcessor commandProcessor,
                                     long timeout)
  {
    // Negative timeouts are rejected, while zero is passed through unchanged.
    if (timeout < 0)
      throw new IllegalArgumentException();
    String timeoutString = String.valueOf(timeout);

    // The argument order is the script first, then the timeout.
    return commandProcessor.doCommand("waitForCondition",
                                      new String[]{_RICH_PPR_FINISHED_STRING,
                                                   timeoutString});

  }

  /**
   * Waits until the ADF client page reports that it is synchronized with
   * the server, i.e. pending PPR (partial page refresh) has finished.
   *
   * @param timeout The length of time to wait in milliseconds
   * @return the results of executing this command as a String
   */
  public String waitForServer(long timeout)
  {
    return waitForServer(commandProcessor, timeout);
  }

  /**
   * Get a client-side Rich JS component by its locator.
   * @param commandProcessor eg a DefaultSelenium
   * @param id Unique client id of the component on the page
   * @return Object The unmarshalled result of looking up the component
   */
  public static Object getRichComponent(
    CommandProcessor commandProcessor, String id)
    
  {
    return
       _unmarshall(
         commandProcessor.getString(
           "getMarshalledRichComponent", new String[]{id}));
  }

  /**
   * Get a client-side Rich JS component by its locator.
   * @param id Unique client id of the component on the page
   * @return Object The unmarshalled result of looking up the component
   */
  public Object getRichComponent(String id)
  {
    return getRichComponent(commandProcessor, id);
  }

  /**
   * Get a property value from the specified client JS component
   * @param commandProcessor eg a DefaultSelenium
   * @param component client JS component to fetch property from.
   * @param property Property name to fetch
   * @return the result as an object
   */
  public static Object getRichComponentProperty(
         CommandProcessor commandProcessor,
         String component, String property)
  {
    // The property name must be non-empty. The component locator is not checked here.
    if (property == null || property.length() == 0)
      throw new IllegalArgumentException();

    return _unmarshall(
      commandProcessor.
          getString(
            "getMarshalledRichComponentProperty",
            new String[]{component, property}));
  }

  /**
   * Get a property value from the specified client JS component
   * @param component client JS component to fetch property from.
   * @param property Property name to fetch
   * @return the result as an object
   */
  public Object getRichComponentProperty(
         String component, String property)
  {
    return getRichComponentProperty(commandProcessor, component, property);
  }

  /**
   * Set a property value on the specified client JS component
   * @param commandProcessor a DefaultSelenium or another command processor
   * @param component client JS component to set the property on.
   * @param property Property name to set
   * @param value Property value to set
   * @return the result as an object
   */
  public static Object setRichComponentProperty(
         CommandProcessor commandProcessor,
         String component, String property, Object value)
  {
    if (property == null || property.length() == 0)
      throw new IllegalArgumentException();

    // The name and the value are each type-tagged and joined with '|'. For example, "x" with the
    // value 5 gives "sx|f5".
    String commandArgs = _marshallArguments(property, value);

    return _unmarshall(
      commandProcessor.
          getString(
            "getSetMarshalledRichComponentProperty",
            new String[]{component, commandArgs}));
  }

  /**
   * Set a property value on the specified client JS component
   * @param component client JS component to set the property on.
   * @param property Property name to set
   * @param value Property value to set
   * @return the result as an object
   */
  public Object setRichComponentProperty(
         String component, String property, Object value)
  {
    return setRichComponentProperty(
      commandProcessor, component, property, value);
  }

  /**
   * Invoke a method on a client Rich JavaScript object
   * @param commandProcessor a DefaultSelenium or another command processor
   * @param component to call method on
   * @param functionName to call on component
   * @param functionArguments to pass to method on component
   * @return result of calling function on component
   */
  public static Object callRichComponentFunction(
         CommandProcessor commandProcessor,
         String component, String functionName,
         Object... functionArguments)
  {
    return doRichComponentFunction(
      commandProcessor, component, functionName,
      functionArguments);
  }

  /**
   * Invoke a method on a client Rich JavaScript object
   * @param component to call method on
   * @param functionName to call on component
   * @param functionArguments to pass to method on component
   * @return result of calling function on component
   */
  public Object callRichComponentFunction(
         String component,
         String functionName, Object... functionArguments)
  {
    return doRichComponentFunction(
      commandProcessor, component, functionName, functionArguments);
  }

  /**
   * Call the specified function on the specified component.
   * 
   * @deprecated use callRichComponentFunction instead
   * @param commandProcessor a DefaultSelenium or another command processor
   * @param component to call method on
   * @param functionName to call on component
   * @param functionArguments to pass to method on component
   * @return result of calling function on component
   */
  @Deprecated
  public static Object doRichComponentFunction(
    CommandProcessor commandProcessor,
    String component, String functionName, Object... functionArguments)
  {
    // The function name must be non-empty. This check runs before anything is marshalled.
    if (functionName == null || functionName.length() == 0)
      throw new IllegalArgumentException();

    String commandArgs = _marshallArguments(functionName);
    
    // A null or empty argument array means the function is called with no arguments. Nothing is
    // appended after the name.
    if (functionArguments != null && functionArguments.length > 0)
    {
      String marshalledFunctionArgs =
        _concatenateAndMarshallArguments(true, functionArguments);
      // For example, "setAlign" with "LEFT" gives "ssetAlign|sLEFT".
      commandArgs =
         _concatenateArguments(commandArgs, marshalledFunctionArgs);
    }

    return _unmarshall(
      commandProcessor.
         getString("getMarshalledRichComponentFunction",
                   new String[]{component, commandArgs}));

  }

  /**
   * Execute on this RichSelenium client instance.
   * @deprecated use callRichComponentFunction instead
   * @see #doRichComponentFunction(CommandProcessor,String,String,Object[])
   *
   * @param component to call method on
   * @param functionName to call on component
   * @param functionArguments to pass to method on component
   * @return result of calling function on component
   */
  @Deprecated
  public Object doRichComponentFunction(String component,
                                        String functionName,
                                        Object... functionArguments)
  {
    return doRichComponentFunction(
      commandProcessor, component, functionName, functionArguments);  
  }

  /**
   * Call a chain of functions on the component. Each function name is sent
   * together with the number of its arguments and the marshalled arguments.
   * <pre>
   * String[] functionNames = new String[]{"getClientRegionId", "setAlign"};
   * Object[][] args = new String[][]{{},{"LEFT"}};
   * String result =
   *  (String)
   *   v.callRichComponentFunctionChain("j_id_id5", functionNames, args);
   * </pre>
   * @param commandProcessor a DefaultSelenium or another command processor
   * @param component to call method on
   * @param functionNames names of functions to call
   * @param functionArguments arguments to pass to functions in the chain
   * @return result of calling function on component
   */
  public static Object callRichComponentFunctionChain(
    CommandProcessor commandProcessor,
    String component, String[] functionNames, Object[][] functionArguments)
  {
    String commandArgs = "";

    // functionArguments must have at least as many rows as functionNames has entries. A null row
    // counts as zero arguments.
    for (int i = 0; i < functionNames.length; i++)
    {
      if (functionNames[i] == null || functionNames[i].length() == 0)
        throw new IllegalArgumentException();

      String marshalledFunctionName = _marshallArguments(functionNames[i]);
      int numArgs = 0;
      if (functionArguments[i] != null)
        numArgs = functionArguments[i].length;
      // The count goes through the Number branch, so it is tagged 'f': 0 becomes "f0" and 1
      // becomes "f1".
      String marshalledArgLength = _marshallArguments(numArgs);
      
      if (numArgs > 0)
      {
        String marshalledArguments = 
           _concatenateAndMarshallArguments(true, functionArguments[i]);
        // Each step adds the name, the count and then the arguments. Because commandArgs starts as
        // "", the first join yields a leading '|'. For the javadoc example the result is
        // "|sgetClientRegionId|f0|ssetAlign|f1|sLEFT".
        commandArgs =
           _concatenateArguments(commandArgs, marshalledFunctionName,
           marshalledArgLength, marshalledArguments);
      }
      else
      {
        commandArgs =
           _concatenateArguments(commandArgs, marshalledFunctionName,
           marshalledArgLength);
      }
    }

    return
       _unmarshall(
         commandProcessor.getString(
           "getMarshalledRichComponentFunctionChain",
           new String[]{component, commandArgs}));
  }

  /**
   * Call a chain of functions on the component.
   * @see #callRichComponentFunctionChain(CommandProcessor,String,String[],Object[][])
   * @param component to call method on
   * @param functionNames names of functions to call
   * @param functionArguments arguments to pass to functions in the chain
   * @return result of calling function on component
   */
  public Object callRichComponentFunctionChain(
    String component, String[] functionNames, Object[][] functionArguments)
  {
    return callRichComponentFunctionChain(
      commandProcessor, component, functionNames, functionArguments);
  }

  /**
   * This joins the pieces as they are, without tagging them again, so text that is already
   * marshalled is kept intact.
   */
  private static String _concatenateArguments(Object... objects)
  {
    return _concatenateAndMarshallArguments(false, objects);
  }
  
  private static String _marshallArguments(Object... objects)
  {
    return _concatenateAndMarshallArguments(true, objects);
  }

  /**
   * Concatenates arguments into a pipe-delimited String, optionally
   * marshalling each argument first.
   *
   * @param marshallArguments flag that determines if marshalling will occur
   * @param objects arguments to serialize/marshall
   * @return marshalled and serialized representation of arguments
   */
  private static String _concatenateAndMarshallArguments(
      boolean marshallArguments, Object[] objects)
  {
    // Pipe-delimited list of marshalled argument objects
    int objectCount = objects.length;
    // '|' is written only between elements. An empty array gives "", and a single element gets no
    // separator.
    int nextToLastIndex = objectCount - 1;
    StringBuilder buffer = new StringBuilder();
    for(int i = 0; i < objectCount; i++)
    {
      Object currArg = objects[i];
      if (marshallArguments)
      {
        // Each marshalled value is written as a type character followed by its text.
        _marshall(buffer, currArg);
      }
      else
      {
        // If not marshalling arguments then simply append the current
        // argument to buffer.
        buffer.append(currArg);
      }

      if (i < nextToLastIndex)
      {
        buffer.append('|');
      }
    }
    return buffer.toString();
  }

  /**
   * Unmarshall a marshalled String into a java object. The first character
   * is the type specifier, as _marshall writes it.
   * @param marshalledString data to unmarshall
   * @return unmarshalled representation as a java object
   */
  private static Object _unmarshall(String marshalledString)
  {
    Object o = null;
    if (marshalledString == null)
      throw new IllegalArgumentException("null String");
    // The bare "n" is checked before the length is taken, so null comes back without a type
    // switch.
    if ("n".equals(marshalledString))
      return null;
    int charCount = marshalledString.length();
    if (charCount == 0)
      throw new IllegalArgumentException("Empty String");
    
    // Here the type specifier is the first character and everything after it is the data. For
    // example, "f5.0" gives the Double 5.0 and "sabc" gives "abc".
    char typeChar = marshalledString.charAt(0);
    String dataString = marshalledString.substring(1);
    switch(typeChar)
    {
      case 'b' :
        if ("true".equals(dataString))
          o = Boolean.TRUE;
        else if ("false".equals(dataString))
          o = Boolean.FALSE;
        else
          throw new IllegalStateException("Non boolean marshalled string:" +
                                          dataString);
        break;
      case 'f' :
        // Data that is not numeric makes Double.valueOf throw NumberFormatException.
        o = Double.valueOf(dataString);
        break;
      case 's' :
        o = dataString;
        break;
      default:
        throw new IllegalStateException("Unknown type specifier:" + typeChar +
                                        " for marshalled String:" + dataString);
    }
    
    return o;
  }

  /**
   * Marshall java object into its primitive representation, prefixed by
   * a type identifier.
   * @param buffer buffer the marshalled representation is appended to
   * @param marshalledObject Object to marshall
   */
  private static void _marshall(StringBuilder buffer, Object marshalledObject)
  {
    String marshalledString;
    char typeIdentifier;

    // A null value is sent as the lone tag 'n' with an empty payload.
    if (marshalledObject == null)
    {
      marshalledString = "";
      typeIdentifier = 'n';
    }
    else if (marshalledObject instanceof Number)
    {
      marshalledString = marshalledObject.toString();
      typeIdentifier = 'f';
    }
    else if (marshalledObject instanceof Boolean)
    {
      // Booleans are sent as "b1" or "b0".
      marshalledString =
          (Boolean.TRUE.equals(marshalledObject)) ? "1" : "0";
      typeIdentifier = 'b';
    }
    else
    {
      // Any other object is sent as its toString text, tagged 's'.
      marshalledString = marshalledObject.toString();
      typeIdentifier = 's';
    }
    buffer.append(typeIdentifier);
    buffer.append(marshalledString);
  }
  
  /**
   * Wait for a popup menu or list of values to become displayed.
   * @param popupID of popup member we are waiting for
   * @param timeout in milliseconds to wait for popup to become visible
   * @return the results of executing this command as a String
   */
  public String waitForRichPopupVisible(String popupID, long timeout)
  {
    return waitForRichPopupVisible(commandProcessor, popupID, timeout);
  }
  
  /**
   * Wait for a popup menu or list of values to become displayed.
   * @param commandProcessor a <code>CommandProcessor</code>
   * @param clientPopupID of popup member we are waiting for
   * @param timeout in milliseconds to wait for popup to become visible
   * @return the results of executing this command as a String
   */
  public static String waitForRichPopupVisible(
    CommandProcessor commandProcessor, String clientPopupID, long timeout)
  {
    // Negative timeouts are rejected before the locator is checked. A zero timeout is passed
    // through.
    if (timeout < 0)
      throw new IllegalArgumentException("timeout must be greater than zero");

    if (clientPopupID == null)
      throw new IllegalArgumentException("invalid locator");

    String totalTimeoutString = String.valueOf(timeout);
    return commandProcessor.doCommand("waitForRichPopupVisible",
                                      new String[]{clientPopupID,
                                                   totalTimeoutString});
  }
  
  /**
   * Wait for a popup menu or list of values to become hidden. This is
   * similar to the waitForRichPopupVisible.
   * @param popupID of popup member we are waiting for
   * @param timeout in milliseconds to wait for popup to become hidden
   * @return the results of executing this command as a String
   */
  public String waitForRichPopupHidden(String popupID, long timeout)
  {
    return waitForRichPopupHidden(commandProcessor, popupID, timeout);
  }
  
  /**
   * Wait for a popup menu or list of values to become hidden. This is
   * similar to the waitForRichPopupVisible.
   * @param commandProcessor a <code>CommandProcessor</code>
   * @param clientPopupID of popup member we are waiting for
   * @param timeout in milliseconds to wait for popup to become hidden
   * @return the results of executing this command as a String
   */
  public static String waitForRichPopupHidden(
    CommandProcessor commandProcessor, String clientPopupID, long timeout)
  {
    // Negative timeouts are rejected before the locator is checked. A zero timeout is passed
    // through.
    if (timeout < 0)
      throw new IllegalArgumentException("timeout must be greater than zero");

    if (clientPopupID == null)
      throw new IllegalArgumentException("invalid locator");

    String totalTimeoutString = String.valueOf(timeout);
    return commandProcessor.doCommand("waitForRichPopupHidden",
                                      new String[]{clientPopupID,
                                                   totalTimeoutString});
  }
 
  /**
   * Get the log accumulated by the Selenium JavaScript logger in the client.
   * @param commandProcessor a <code>CommandProcessor</code>
   * @return the client log as a String
   */
  public static String getSeleniumBrowserLog(
           CommandProcessor commandProcessor )
  {
    return commandProcessor.doCommand("getSeleniumBrowserLog", new String[0]);
  }
  

  /**
   * Get the client-side Selenium-based log for this DefaultSelenium instance.
   * @see #getSeleniumBrowserLog(CommandProcessor)
   * @return the client log as a String
   */
  public String getSeleniumBrowserLog()
  {
    return getSeleniumBrowserLog(commandProcessor);
  }

  /**
   * Wait for the UI to launch a dialog.
   * @param commandProcessor
   * @param timeout
   * @return the results of executing this command as a String
   */
  public static String waitForRichDialogLaunch(
         CommandProcessor commandProcessor,
         long timeout)
    
  {
    // Negative timeouts are rejected, while zero is passed through unchanged.
    if (timeout < 0)
      throw new IllegalArgumentException("timeout must be greater than zero");

    String timeoutString = String.valueOf(timeout);

    return commandProcessor.doCommand("waitForRichDialogLaunch",
                                      new String[]{timeoutString});    
  }

  /**
   * Wait for the UI to launch a dialog.
   * @param timeout
   * @return the results of executing this command as a String
   */
  public String waitForRichDialogLaunch(long timeout)
  {
    return waitForRichDialogLaunch(commandProcessor, timeout);
  }
  
  /**
   * Wait for the specified dialog to return.
   * @param dialogID
   * @param timeout
   * @return the results of executing this command as a String
   */
  public String waitForRichDialogReturn( String dialogID, long timeout)
  {
    return waitForRichDialogReturn(commandProcessor, dialogID, timeout);
  }
  
  /**
   * Wait for the specified dialog to return.
   * @param commandProcessor
   * @param dialogID
   * @param timeout
   * @return the results of executing this command as a String
   */
  public static String waitForRichDialogReturn(
         CommandProcessor commandProcessor,
         String dialogID, long timeout )
  {
    if (timeout < 0)
      throw new IllegalArgumentException("timeout must be greater than zero");

    if (dialogID == null || dialogID.length() == 0)
      throw new IllegalArgumentException("id must have a value");

    String timeoutString = String.valueOf(timeout);
    // Both values are sent as strings in a single argument. For example, "dlg1" with 5000 gives
    // "sdlg1|s5000".
    String args = _marshallArguments(dialogID, timeoutString);
    
    return commandProcessor.doCommand("waitForRichDialogReturn",
                                      new String[]{args});
  }

  /**
   * The UI is attempting to select a dialog as the active dialog.
   * @param commandProcessor
   * @param dialogToSelect
   * @param timeout
   * @return the results of executing this command as a String
   */
  public static String selectRichDialog(
                         CommandProcessor commandProcessor,
                         String dialogToSelect,
                         long timeout)
    
  {
    if (timeout < 0)
      throw new IllegalArgumentException("timeout must be greater than zero");

    if (dialogToSelect == null || dialogToSelect.length() == 0)
      throw new IllegalArgumentException("id must have a value");

    String timeoutString = String.valueOf(timeout);
    // The dialog id and the timeout travel as one marshalled argument, in the form
    // "s<id>|s<timeout>".
    String args = _marshallArguments(dialogToSelect, timeoutString);

    return commandProcessor.doCommand("selectRichDialog", new String[]{args});    
  }
  
  /**
   * The UI is attempting to select a dialog as the active dialog.
   * @param dialogToSelect
   * @param timeout
   * @return the results of executing this command as a String
   */
  public String selectRichDialog(String dialogToSelect, long timeout)
  {
    return selectRichDialog(commandProcessor, dialogToSelect, timeout);
  }

  /**
   * Get all the currently active ADF Faces Rich dialogs. If the dialog is
   * shut down or closed it will not be listed in the return list.
   * @param commandProcessor
   * @return String dialog IDs
   */
  public static String[] getAllRichDialogIds(CommandProcessor commandProcessor)
  {
    // doCommand returns the response with its "OK," status prefix, which has to be removed before
    // unmarshalling.
    String arrayAsString =
           commandProcessor.doCommand("getAllRichDialogIds", new String[0]);

    // Chop off leading "OK,"
    arrayAsString = arrayAsString.substring("OK,".length());

    Object o = _unmarshall(arrayAsString);

    // A null result, or a payload shorter than two characters, is treated as meaning there are no
    // dialogs. In that case an empty array is returned rather than null.
    if (o == null || ((String)o).length() < 2)
      return new String[0];    

    // The ids come as one comma-separated string, for example "a,b" becomes {"a","b"}.
    return ((String)o).split(",");
  }

  /**
   * Get all the currently active ADF Faces Rich dialogs. If the dialog is
   * shut down or closed it will not be listed in the return list.
   *
   * @return String dialog IDs
   */
  public String[] getAllRichDialogIds()
  {
    return getAllRichDialogIds(commandProcessor);
  }

  /**
   * Wait for an ADF Faces Rich dialog to be launched and select the most
   * recently listed one.
   * @param timeout
   * @return String id of the selected dialog
   */
  public String waitForRichDialog(long timeout)
  {
    return waitForRichDialog(commandProcessor, timeout);
  }

  /**
   * Wait for an ADF Faces Rich dialog to be launched and select the most
   * recently listed one.
   * @param commandProcessor
   * @param timeout
   * @return String id of the selected dialog
   */
  public static String waitForRichDialog(
                         CommandProcessor commandProcessor,
                         long timeout)
  {
    // The start time is taken before any waiting, so the elapsed time covers both the launch wait
    // and the id lookup.
    long beforeLaunch = System.currentTimeMillis();
    if (timeout < 0)
      throw new IllegalArgumentException("timeout must be greater than zero");

    long fudgeForLatency = 1000L;
    waitForRichDialogLaunch(commandProcessor, timeout);
    
    String[] ids = getAllRichDialogIds(commandProcessor);
    // The selection gets whatever remains of the caller's budget plus one second. For example, a
    // 5000 ms timeout with 3200 ms already elapsed leaves 1800 + 1000 = 2800 ms.
    timeout -= (System.currentTimeMillis() - beforeLaunch);
    timeout += fudgeForLatency;

    //
    // Take out the time elapsed in waiting for the dialog launch,
    // plus an allowance for latency.
    //
    selectRichDialog(commandProcessor, ids[ids.length-1], timeout);
    // The last id in the list is the one that was selected and is the one returned.
    return ids[ids.length-1];
  }
  
}
