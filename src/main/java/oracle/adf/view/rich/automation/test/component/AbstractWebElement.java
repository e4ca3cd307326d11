/*
 * Forwards each WebElement operation unchanged to the element a subclass returns from
 * getWrappedElement, so a subclass overrides only what it changes. Nothing is cached here: every
 * method asks getWrappedElement again, so whatever element it gives at that moment receives the
 * call.
 */
package oracle.adf.view.rich.automation.test.component;

import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.Point;
import org.openqa.selenium.Rectangle;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.internal.Coordinates;
import org.openqa.selenium.internal.Locatable;
import org.openqa.selenium.internal.WrapsElement;

/**
 * A {@code WebElement} that hands every call to {@link #getWrappedElement()}. Being a
 * {@code WrapsElement} and {@code Locatable}, it can also be passed to scripts and to
 * {@code Actions}.
 */
public abstract class AbstractWebElement implements WebElement, WrapsElement, Locatable {

    /**
     * Must not return null, since every delegate below dereferences the result at once; returning
     * this wrapper itself would make each call recurse without end.
     */
    @Override
    public abstract WebElement getWrappedElement();

    @Override
    public void click() {
        getWrappedElement().click();
    }

    @Override
    public void submit() {
        getWrappedElement().submit();
    }

    @Override
    public void sendKeys(CharSequence... keysToSend) {
        getWrappedElement().sendKeys(keysToSend);
    }

    @Override
    public void clear() {
        getWrappedElement().clear();
    }

    @Override
    public String getTagName() {
        return getWrappedElement().getTagName();
    }

    @Override
    public String getAttribute(String name) {
        return getWrappedElement().getAttribute(name);
    }

    @Override
    public boolean isSelected() {
        return getWrappedElement().isSelected();
    }

    @Override
    public boolean isEnabled() {
        return getWrappedElement().isEnabled();
    }

    @Override
    public String getText() {
        return getWrappedElement().getText();
    }

    /**
     * The search is scoped to the wrapped element, and the elements found come back as the driver
     * gives them, not wrapped in this type.
     */
    @Override
    public List<WebElement> findElements(By by) {
        return getWrappedElement().findElements(by);
    }

    @Override
    public WebElement findElement(By by) {
        return getWrappedElement().findElement(by);
    }

    @Override
    public boolean isDisplayed() {
        return getWrappedElement().isDisplayed();
    }

    @Override
    public Point getLocation() {
        return getWrappedElement().getLocation();
    }

    @Override
    public Dimension getSize() {
        return getWrappedElement().getSize();
    }

    @Override
    public Rectangle getRect() {
        return getWrappedElement().getRect();
    }

    @Override
    public String getCssValue(String propertyName) {
        return getWrappedElement().getCssValue(propertyName);
    }

    /**
     * The screenshot is of the wrapped element, so its bounds are that element's.
     */
    @Override
    public <X> X getScreenshotAs(OutputType<X> target) throws WebDriverException {
        return getWrappedElement().getScreenshotAs(target);
    }

    @Override
    public Coordinates getCoordinates() {
        // Requires the wrapped element itself to be Locatable; any other element fails here with a
        // ClassCastException, not when the wrapper is made.
        return ((Locatable) getWrappedElement()).getCoordinates();
    }
}
