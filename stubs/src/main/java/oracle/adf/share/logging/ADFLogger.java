// Stand-in for the ADF logger that the view plug-ins use: a thin layer over java.util.logging with
// the members they call. Compiled for the build and the JSF host, never packed into the library jar.
package oracle.adf.share.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ADFLogger {
    public ADFLogger(String name) {
        _logger = Logger.getLogger(name);
    }

    public boolean isInfo() {
        return _logger.isLoggable(Level.INFO);
    }

    public void info(String message) {
        _logger.info(message);
    }

    private final Logger _logger;
}
