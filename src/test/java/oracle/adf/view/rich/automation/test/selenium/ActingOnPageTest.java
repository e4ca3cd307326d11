package oracle.adf.view.rich.automation.test.selenium;

import static org.junit.Assert.fail;

import oracle.adf.view.rich.automation.test.TestConfigBuilder;

import org.junit.Before;
import org.junit.Test;
import org.openqa.selenium.By;

/**
 * Acting on a stand-in rich page: clicks, typing, checks, selects, keys, mouse and navigation.
 */
public class ActingOnPageTest extends RichWebDriverTest {

  public ActingOnPageTest() {
    super(TestConfigBuilder.defaultConfig());
  }

  @Before
  public void openPage() {
    // startupTest also checks the title, so a wrong page fails here.
    startupTest("components.html", "Rich Components");
  }

  @Test
  public void clickWaitsForThePartialRequest() {
    click("pprBtn");
    // The count is read right after the click with no explicit wait, so the click must already
    // wait for the partial request.
    verifyEquals("the partial request has come back", "Requests: 1", getElementText("pprCount"));
    verifyTrue("its answer is shown", isTextPresent("Answer from the server"));
  }

  @Test
  public void typingReplacesOrAppends() {
    doType("it1::content", "Ada", true);
    // sendKeys appends to the existing "Ada".
    sendKeys("it1::content", " Lovelace");
    verifyEquals("appended", "Ada Lovelace", getValue("it1::content"));
    // The two-argument doType replaces "Ada Lovelace" entirely.
    doType("it1::content", "Grace");
    verifyEquals("replaced", "Grace", getValue("it1::content"));
    clear("it1::content");
    verifyEquals("cleared", "", getValue("it1::content"));
  }

  @Test
  public void checkAndUncheck() {
    doCheck("chk1");
    // A second check leaves the box checked rather than toggling it.
    doCheck("chk1");
    verifyTrue("checked once", isSelected("chk1"));
    doUncheck("chk1");
    verifyFalse("unchecked", isSelected("chk1"));
  }

  @Test
  public void nativeSelectTakesEveryOptionLocator() {
    // The list allows several choices. Index 0 picks s, value=m picks m and id=optL picks l,
    // giving "Sizes:s,m,l".
    select("sel1", "index=0");
    select("sel1", "value=m");
    select("sel1", "id=optL");
    verifyEquals("selected", "Sizes:s,m,l", getElementText("sizes"));
    deselect("sel1", "label=Medium");
    // A bare option text is matched as a label, like label=Large.
    deselect("sel1", "Large");
    deselect("sel1", "index=0");
    verifyEquals("deselected", "Sizes:", getElementText("sizes"));
    select("sel1", "label=Large");
    select("sel1", "Medium");
    deselect("sel1", "value=l");
    deselect("sel1", "id=optM");
    verifyEquals("by label and text, then by value and id", "Sizes:", getElementText("sizes"));
    try {
      // An unknown prefix before "=" is rejected.
      select("sel1", "foo=bar");
      fail("unknown option locator");
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void richSelectOneChoiceIsSelectedThroughItsComponent() {
    // The rich choice is set through its component. Index 1 is Green, value 2 is Blue and the bare
    // text Red is matched by label.
    select("soc1", "index=1");
    verifyEquals("by index", "Hello nobody, you chose Green", getElementText("summary"));
    select("soc1", "value=2");
    verifyEquals("by value", "Hello nobody, you chose Blue", getElementText("summary"));
    select("soc1", "Red");
    verifyEquals("by label", "Hello nobody, you chose Red", getElementText("summary"));
    try {
      // The id form is accepted only for native selects.
      select("soc1", "id=x");
      fail("a rich selectOneChoice has no option ids");
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void keysAndMouse() {
    click("it1::content");
    tab();
    // Tab moves focus from the text field to the next component, soc1.
    verifyComponentHasFocus("soc1");
    doubleClick("dbl1");
    verifyEquals("double click", "Double-clicked", getElementText("dbl1"));
    // The offset is in pixels and the page echoes it as 50px,20px.
    doDragAndDrop("drag1", 50, 20);
    verifyEquals("dragged by an offset", "Dropped at 50px,20px", getElementText("dragResult"));
    doDragAndDrop("drag1", "drop1");
    verifyEquals("dragged onto a target", "Dropped on target", getElementText("dragResult"));
  }

  @Test
  public void navigateBackAndRefresh() {
    // The link is clicked through the raw WebDriver, not the click helper.
    getWebDriver().findElement(By.id("plainLink")).click();
    verifyEquals("on the plain page", "Plain Page", getTitle());
    navigateBack();
    verifyEquals("back", "Rich Components", getTitle());
    click("pprBtn");
    refresh();
    // The counter lives only in the page, so a reload shows 0 again after the earlier request.
    verifyEquals("reloaded", "Requests: 0", getElementText("pprCount"));
  }
}
