package oracle.adf.view.rich.automation.test;

import java.util.List;
import java.util.Map;

import org.openqa.selenium.Dimension;
import org.openqa.selenium.Point;
import org.openqa.selenium.WebElement;

public interface RichElement extends VerifyRichElement {

  /** Return attribute value from element specified by elementID. */
  public String getAttribute(String elementID);

  /**
   * Returns the body element's bounds, e.g.
   * <code>
   *  bounds.top
   *  bounds.right
   *  bounds.bottom
   *  bounds.left
   * </code>
   * @see oracle.adf.view.rich.automation.test.RichElement.PageBounds
   */
  PageBounds getBodyBounds();

  Map<String, String> getComputedStyle(String elementID);

  /** Return element value */
  public String getElementValue(String elementID);

  /** @deprecated Use {@link #getTagName(String)} */
  @Deprecated
  public String getElementNodeName(String elementID);

  /** Return element's tag name. */
  public String getTagName(String elementID);

  /** Return element's text. */
  public String getElementText(String elementID);

  /**
   * Return element's value. For span, div and non-input element, this
   * is same as {@link #getElementText}. See {@link #isSelected(String)}
   * for testing whether a particular element/option is selected.
   */
  public String getValue(String elementID);

  /**
   * Returns element's bounds, e.g.
   * <code>
   *  bounds.top
   *  bounds.right
   *  bounds.bottom
   *  bounds.left
   * </code>
   * @see oracle.adf.view.rich.automation.test.RichElement.PageBounds
   */
  PageBounds getElementPageBounds(String locator);

  /**
   * Returns element's width and height. This takes into account borders, margins, padding, etc.
   * Getting the bounds is too inaccurate (i.e. on IE, page bounds can appear to have a width
   * of 251.000 and a height of 221.999).
   * @see oracle.adf.view.rich.automation.test.RichElement.ElementDimensions
   */
  ElementDimensions getElementClientDimensions(String locator);

  @Deprecated
  public Object getRichComponentProperty(String rcID, String propertyName);

  public boolean isTextPresent(String pattern);

  /**
   * @deprecated Use {@link #isEnabled} instead.
   */
  @Deprecated
  public boolean isEditable(String rcID);

  boolean isEnabled(String locator);

  public boolean isElementPresent(String elementID);

  /**
   * @deprecated Use {@link #isDisplayed} instead.
   */
  @Deprecated
  public boolean isElementVisible(String elementID);

  boolean isDisplayed(String locator);

  boolean isSelected(String locator);

  /** @deprecated Use {@link #click(String)} */
  @Deprecated
  public void doClick(String elementID);

  void click(String locator);

  void clear(String locator);

  List<WebElement> findElements(String locator);

  String getCssValue(String locator, String propertyName);

  Point getLocation(String locator);

  Dimension getSize(String locator);

  void submit(String locator);

  /** @deprecated Use {@link #doubleClick(String)} */
  @Deprecated
  public void doDoubleClick(String elementID);

  void doubleClick(String locator);

  /** @deprecated Use {@link #contextClick(String)} */
  @Deprecated
  public void doRightClick(String elementID);

  void contextClick(String locator);

  /** @deprecated Use {@link #click(String)} */
  @Deprecated
  public void doMouseClick(String rcID);

  /** @deprecated Use {@link #select(String, String)} */
  @Deprecated
  public void doSelect(String elementID, String optionLocator);

  void select(String locator, String optionLocator);

  /** @deprecated Use {@link #deselect(String, String)} */
  @Deprecated
  public void doDeselect(String elementID, String optionLocator);

  void deselect(String locator, String optionLocator);

  /** @deprecated Use {@link #sendKeys(String, CharSequence...)} */
  @Deprecated
  public void doType(String elementID, CharSequence value);

  void sendKeys(String locator, CharSequence... keysToSend);

  void keyPress(String locator, int keycode, boolean controlKeyDown, boolean altKeyDown,
                boolean shiftKeyDown, boolean metaKeyDown);

  void keyDown(String locator, int keycode, boolean controlKeyDown, boolean altKeyDown,
               boolean shiftKeyDown, boolean metaKeyDown);

  void keyUp(String locator, int keycode, boolean controlKeyDown, boolean altKeyDown,
             boolean shiftKeyDown, boolean metaKeyDown);

  void waitForElementPresent(String elementId);

  void waitForElementNotPresent(String elementId);

  /**
   * Immutable width and height pair, printed as "{ width: w, height: h }".
   */
  public static class ElementDimensions {
    public ElementDimensions(double width, double height) {
      this.width = width;
      this.height = height;
    }

    public String toString() {
      return new StringBuilder("{ width: ").append(width)
              .append(", height: ").append(height).append(" }")
              .toString();
    }

    public final double width;
    public final double height;
  }

  public static class PageBounds {
    /**
     * Argument order is top, right, left, bottom, not the clockwise order that toString prints;
     * swapping left and bottom would silently corrupt width and height.
     */
    public PageBounds(double top, double right, double left, double bottom) {
      this.top = top;
      this.right = right;
      this.left = left;
      this.bottom = bottom;
    }

    /**
     * E.g. top 10 and bottom 231.999 give 221.999; values are not rounded.
     */
    public double getHeight() {
      return bottom - top;
    }

    /**
     * Negative if right is less than left; nothing here checks the order.
     */
    public double getWidth(){
      return right - left;
    }

    public String toDimensionsString() {
      return new StringBuilder("{ width: ").append(getWidth())
              .append(", height: ").append(getHeight())
              .append(" }")
              .toString();
    }

    public String toString() {
      return new StringBuilder("{ top: ").append(top)
              .append(", right: ").append(right)
              .append(", bottom: ").append(bottom)
              .append(", left: ").append(left)
              .append(" }")
              .toString();
    }

    public final double top;
    public final double right;
    public final double left;
    public final double bottom;
  }

}
