// Stand-in for the ADF logger factory that the view plug-ins use: names the logger after the class.
// Compiled for the build and the JSF host, never packed into the library jar.
package oracle.adfinternal.view.faces.util.rich;

import oracle.adf.share.logging.ADFLogger;

public final class LoggerUtils {
    public static ADFLogger createADFLogger(Class<?> clazz) {
        return new ADFLogger(clazz.getName());
    }

    private LoggerUtils() {
    }
}
