/*
 * Reports a macOS browser's version by reading CFBundleShortVersionString from the app bundle's
 * Contents/Info.plist with the /usr/bin/defaults tool, and names Safari as the platform default.
 * getBrowserVersion works out where the plist is from the browser path and passes the command to
 * _runShellCommand. That method runs the command, logs any error-stream text and returns the
 * trimmed standard output. A missing bundle, a missing plist or a failed run ends in null rather
 * than an exception.
 */
package oracle.adf.view.rich.automation.test.browserfactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.adf.view.rich.automation.test.Browser;
import oracle.adf.view.rich.automation.test.BrowserFactory;

public class MacBrowserFactoryImpl extends BrowserFactory
{
    @Override
    public String getBrowserVersion(String browserPath)
    {
        // The bundle root is cut at the first '.app/'; a path without that segment, such as one
        // ending in '.app' with no slash, yields null.
        int indexStartingAt = browserPath.indexOf(".app/");
        if (indexStartingAt == -1)
        {
            return null;
        }
        // Adding 5 keeps '.app/' itself: for '/Applications/Safari.app/Contents/MacOS/Safari' the
        // index is 20, the prefix is '/Applications/Safari.app/' and the file is
        // '/Applications/Safari.app/Contents/Info.plist'.
        File file = new File(browserPath.substring(0, indexStartingAt + 5),
                             "Contents/Info.plist");
        if (!file.exists())
            {
                _LOG.warning("Unable to locate the Info.plist file");
                return null;
            }
        
        String filePath = file.getPath();
        // The command 'defaults' uses the name of the plist file after removing its extension
        String commandPlistPath = filePath.substring(0, filePath.length() - 6);
        // Dropping 6 characters removed '.plist', so the domain argument here is
        // '/Applications/Safari.app/Contents/Info'.
        String[] command = { "/usr/bin/defaults", "read", commandPlistPath,
                             "CFBundleShortVersionString" };

        try
        {

            // IOException and InterruptedException from the run both land in the catch below and
            // become null.
            return _runShellCommand(command);

        }
        catch (Exception e)
        {
            _LOG.log(Level.SEVERE, "Unable to extract the version from the Info.plist file", e);
            return null;
        }
    }

      /**
       * Creates a process to run the specified command and returns its trimmed standard output.
       * @param command The command to run
       * @throws InterruptedException If interrupted while waiting for the command
       * @throws IOException If there was a problem launching the command or reading its output
       */
    private String _runShellCommand(String[] command) throws InterruptedException,
                                                                    IOException
    {
        StringBuilder outputBuffer = new StringBuilder();
        StringBuilder commandBuffer = new StringBuilder();
        // The command is joined with spaces only for the log message; exec receives the array, so
        // an argument containing spaces stays one argument.
        for (int i = 0; i < command.length; i++)
        {
            if (i != 0)
            {
                commandBuffer.append(" ");
            }
            commandBuffer.append(command[i]);
        }
        outputBuffer.append("Shell command: " + commandBuffer.toString()).append("\n");
        if (_LOG.isLoggable(Level.INFO))
        {
            _LOG.info("Executing " + outputBuffer);
        }
        Runtime runtime = Runtime.getRuntime();
        Process process = runtime.exec(command);
        // Waits for the process to exit before either stream is read.
        process.waitFor();
        
        /* Only process errors, if any */
          BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
          StringBuilder result = new StringBuilder();
          String line;
          while ((line = bufferedReader.readLine()) != null) {
            if (result.length() > 0) {
              result.append("\n");
            }
            result.append(line);
          }
          bufferedReader.close();
          // Error-stream text is only logged as a warning; standard output is still read and
          // returned afterwards.
          if (result.length() > 0) {
              outputBuffer.append("Start of shell command error stream:").append("\n");
            outputBuffer.append(result.toString()).append("\n");
              outputBuffer.append("End of shell command error stream.");
            if (_LOG.isLoggable(Level.WARNING)) {
              _LOG.warning("Errors in execution: " + outputBuffer.toString());
            }
          }
          
        bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        result = new StringBuilder();
        while ((line = bufferedReader.readLine()) != null) {
          if (result.length() > 0) {
            result.append("\n");
          }
          result.append(line);
        }
        bufferedReader.close();
        process.destroy();
        // Lines are rejoined with '\n' and trimmed, so a trailing newline never reaches the
        // caller; no output gives an empty string, not null.
        String outputLinesStr = result.toString().trim();
        if (_LOG.isLoggable(Level.INFO))
        {
          _LOG.info("Execution result: " + outputLinesStr);
        }
        return outputLinesStr;
    }

    @Override
    public Browser getDefaultBrowserForOperatingSystem()
    {
        return Browser.DEFAULT_SAFARI;
    }
    
    private final static Logger _LOG = 
        Logger.getLogger(MacBrowserFactoryImpl.class.getName());

}
