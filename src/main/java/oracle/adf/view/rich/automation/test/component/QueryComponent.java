package oracle.adf.view.rich.automation.test.component;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

/**
 * A RichComponent implementation for af:query. 
 *
 */
public class QueryComponent extends RichComponent {
    
    /**
     * Must stay public and take exactly (WebDriver, WebElement), because RichComponent finds
     * mapped subclasses through getConstructor with those two types.
     */
    public QueryComponent(WebDriver webDriver, WebElement el) {
        super(webDriver, el);
    }
    
    
    /**
     * Returns true if the query is marked as disclosed.
     */
    public final boolean isDisclosed() {
        return getProperty("disclosed");
    }
    
    /**
     * Returns the displayMode of the Query
     */
    public final String getDisplayMode() {
        return getProperty("displayMode");
    }
}
