/*
 * Finds a Unix browser's version by running its executable with '--version' and taking the first
 * token of the output that starts with a digit; Firefox is the platform default browser.
 */
package oracle.adf.view.rich.automation.test.browserfactory;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.adf.view.rich.automation.test.Browser;
import oracle.adf.view.rich.automation.test.BrowserFactory;

public class UnixBrowserFactoryImpl extends BrowserFactory
{
    @Override
    public String getBrowserVersion(String path)
    {
        try
        {
            String version = getProcessOutput(path, "--version");

            // Parse version string
            Matcher m = Pattern.compile("\\d[^\\s,]+").matcher(version.trim());
            // The pattern matches a digit followed by one or more characters that are neither
            // whitespace nor commas: 'Mozilla Firefox 102.5.0esr' gives '102.5.0esr'. It needs at
            // least two characters, so a bare '9' does not match.
            if (m.find())
            {
                return m.group(0);
            }

            if (_LOG.isLoggable(Level.SEVERE))
            {
                _LOG.severe("Unable to parse version string: " + version);
            }

            // Output with no such token, like any exception below, returns null after a SEVERE
            // log.
            return null;
        }
        catch (Exception e)
        {
            if (_LOG.isLoggable(Level.SEVERE))
            {
                _LOG.log(Level.SEVERE, "Exception while finding out browser version " +
                    "from path: " + path, e);
            }

            return null;
        }
    }

    @Override
    public Browser getDefaultBrowserForOperatingSystem()
    {
        return Browser.DEFAULT_FIREFOX;
    }
    
    private final static Logger _LOG = 
        Logger.getLogger(UnixBrowserFactoryImpl.class.getName());
}
