/*
 * Reads a Windows browser executable's FileVersion through PowerShell's
 * System.Diagnostics.FileVersionInfo and names Internet Explorer as the platform default browser.
 * Any exception is logged at SEVERE and returns null.
 */
package oracle.adf.view.rich.automation.test.browserfactory;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.adf.view.rich.automation.test.Browser;
import oracle.adf.view.rich.automation.test.BrowserFactory;

public class WinBrowserFactoryImpl extends BrowserFactory
{
    @Override
    public String getBrowserVersion(String path)
    {
        try
        {
            // Single quotes are doubled to stay inside the PowerShell single-quoted literal
            String quotedPath = String.valueOf(path).replace("'", "''");
            // The path goes inside a single-quoted PowerShell literal, so C:\it's\app.exe becomes
            // 'C:\it''s\app.exe'. Because of String.valueOf, a null path becomes the text 'null'
            // instead of throwing.
            String version =
                getProcessOutput(
                    "c:\\windows\\System32\\WindowsPowerShell\\v1.0\\powershell.exe", 
                    "-Command",
                    "([System.Diagnostics.FileVersionInfo]::GetVersionInfo('" +
                    quotedPath + "')).FileVersion");

            // Keep only the first non-whitespace token of the output
            Matcher m = Pattern.compile("^[\\S]+").matcher(version.trim());
            // Output such as '11.0.1 (build info)' is cut to '11.0.1'. Empty output has no match
            // and falls through to return an empty string.
            if (m.find())
            {
                return m.group(0);
            }

            return version.trim();
        }
        catch (Exception e)
        {
            if (_LOG.isLoggable(Level.SEVERE))
            {
                _LOG.log(Level.SEVERE,
                         "Exception while finding out browser version " +
                         "from path: " + path, e);
            }

            return null;
        }
    }

    @Override
    public Browser getDefaultBrowserForOperatingSystem()
    {
        return Browser.DEFAULT_IE;
    }
    
    private final static Logger _LOG = 
        Logger.getLogger(WinBrowserFactoryImpl.class.getName());
}
