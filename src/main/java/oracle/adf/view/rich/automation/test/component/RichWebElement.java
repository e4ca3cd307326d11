package oracle.adf.view.rich.automation.test.component;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

/**
 * Allows using new and old style of testing using this
 * wrapper.
 */
public final class RichWebElement extends AbstractWebElement {

    /**
     * Wraps a 'WebElement' and creates a RichComponent 
     * if the {@code WebElement} corresponds 
     * to a rich component.
     * 
     * @param webDriver Instance on which the test runs on 
     * @param el The element to wrap.
     * @return RichWebElement wrapping the element
     * @throws NullPointerException if WebDriver OR el is null.
     */
    public static RichWebElement create(WebDriver webDriver, WebElement el) {
        
        if (webDriver == null) {
            throw new NullPointerException("WebDriver cannot be null"); //NOI18N
        }
             
        if (el == null) {
            throw new NullPointerException("WebElement cannot be null"); //NOI18N
        }

        return new RichWebElement(webDriver, el);
    }
    
    /**
     * The component is resolved only once here. A null result for a non-rich element is stored as
     * is, and a bad mapping's IllegalStateException propagates out of create.
     */
    private RichWebElement(WebDriver webDriver, WebElement el) {
        _el = el;
        _richComponent = RichComponent.__create(webDriver, el);
    }
    
    /**
     * Returns the instance of the RichComponent created for this UIComponent.
     * <br>
     *    This method must be called explictly.
     * 
     * If a RichComponent cannot be instantiated, null is returned.
     * 
     * <pre><code>
     * <b>Example:</b>
     * UrlInput urlInput = page.getElement("//span[@id='urlInput']"), new RichBy()).getRichComponent();
     * urlInput.setProperty("disabled", true);
     * </code></pre>
     *    
     * @return instance or subclass of RichComponent
     */
    @SuppressWarnings("unchecked")
    public <T extends RichComponent> T getRichComponent() {
        if (_richComponent == null) {
            return null;
        }
        // The cast is unchecked, so a wrong subclass type only throws ClassCastException at the
        // caller's assignment.
        return (T)_richComponent;
    } 
    
 
    @Override
    public WebElement getWrappedElement() {
        // This returns the element as given to create. Unlike RichComponent.getWebElement, it is
        // never re-resolved and may go stale.
        return _el;
    }

 
    private final WebElement _el;
    private final RichComponent _richComponent;    
}
