/*
 * Runs RichSelenium's static helpers against a proxy CommandProcessor, so no browser or server is
 * needed. Each call that reaches the processor becomes one recorded line, and the canned answer
 * decides what the helper returns. The tests check that bad arguments are refused before anything
 * is sent, compare the recorded wire format with expected strings, and feed marshalled answers
 * back in.
 */
package oracle.adf.view.rich.automation.selenium;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.thoughtworks.selenium.CommandProcessor;

import org.junit.Test;

/**
 * RichSelenium's argument checks and its marshalling of what it sends and receives, against a
 * command processor that records each command and gives back a set answer.
 */
public class RichSeleniumTest {

  @Test
  public void badArgumentsSendNothing() {
    // The answer does not matter here, since every call below must throw before reaching the
    // processor.
    final RecordingProcessor rc = new RecordingProcessor("OK");
    // Negative timeouts, empty or null names and an empty dialog id are each expected to raise
    // IllegalArgumentException.
    _assertRefused(new Runnable() { public void run() { RichSelenium.waitForRichPageToLoad(rc.processor, -1); } });
    _assertRefused(new Runnable() { public void run() { RichSelenium.waitForServer(rc.processor, -1); } });
    _assertRefused(new Runnable() { public void run() { RichSelenium.waitForRichDialogLaunch(rc.processor, -1); } });
    _assertRefused(new Runnable() { public void run() { RichSelenium.getRichComponentProperty(rc.processor, "c", ""); } });
    _assertRefused(new Runnable() { public void run() { RichSelenium.setRichComponentProperty(rc.processor, "c", null, 1); } });
    _assertRefused(new Runnable() { public void run() { RichSelenium.callRichComponentFunction(rc.processor, "c", ""); } });
    _assertRefused(new Runnable() {
        public void run() {
          RichSelenium.callRichComponentFunctionChain(rc.processor, "c", new String[] { "" }, new Object[][] { null });
        }
      });
    _assertRefused(new Runnable() { public void run() { RichSelenium.waitForRichPopupVisible(rc.processor, null, 10); } });
    _assertRefused(new Runnable() { public void run() { RichSelenium.waitForRichPopupHidden(rc.processor, "p", -1); } });
    _assertRefused(new Runnable() { public void run() { RichSelenium.waitForRichDialogReturn(rc.processor, "", 10); } });
    _assertRefused(new Runnable() { public void run() { RichSelenium.selectRichDialog(rc.processor, null, 10); } });
    // Proves the checks run before marshalling: a refused call that still sent its command would
    // show up here.
    assertEquals("nothing was sent", 0, rc.commands.size());
  }

  @Test
  public void argumentsAreMarshalledTypeFirst() {
    // The answer n reads back as null, which is all these calls get; only what they send is
    // checked.
    RecordingProcessor rc = new RecordingProcessor("n");
    RichSelenium.setRichComponentProperty(rc.processor, "c", "x", 5);
    // Each argument goes out as a type letter and its text, joined by |: LEFT gives sLEFT, TRUE
    // gives b1, null gives n and 2.5 gives f2.5.
    RichSelenium.callRichComponentFunction(rc.processor, "c", "setAlign", "LEFT", Boolean.TRUE, null, 2.5);
    RichSelenium.callRichComponentFunction(rc.processor, "c", "getVisible");
    // A chain goes out, per function, as its name, then f and its argument count, then its
    // arguments, the whole starting with |; the empty first row gives f0.
    RichSelenium.callRichComponentFunctionChain(rc.processor, "c", new String[] { "getClientRegionId", "setAlign" },
                                                new Object[][] { {}, { "LEFT" } });
    // Here the timeout 5000 goes out as the string s5000, not as a number.
    RichSelenium.waitForRichDialogReturn(rc.processor, "dlg1", 5000);
    assertEquals(Arrays.asList("getSetMarshalledRichComponentProperty c sx|f5",
                               "getMarshalledRichComponentFunction c ssetAlign|sLEFT|b1|n|f2.5",
                               "getMarshalledRichComponentFunction c sgetVisible",
                               "getMarshalledRichComponentFunctionChain c |sgetClientRegionId|f0|ssetAlign|f1|sLEFT",
                               "waitForRichDialogReturn sdlg1|s5000"), rc.commands);
  }

  @Test
  public void answersAreUnmarshalledTypeFirst() {
    assertEquals(Boolean.TRUE, _answer("btrue"));
    assertEquals(Boolean.FALSE, _answer("bfalse"));
    assertEquals(2.5, _answer("f2.5"));
    assertEquals("abc", _answer("sabc"));
    assertNull(_answer("n"));
    // An unknown type letter q and a b whose text is neither true nor false are both rejected with
    // IllegalStateException.
    for (String bad : new String[] { "byes", "qabc" }) {
      try {
        _answer(bad);
        fail(bad);
      } catch (IllegalStateException expected) {
      }
    }
    // An empty answer has no type letter and is refused as an argument instead.
    try {
      _answer("");
      fail("empty answer");
    } catch (IllegalArgumentException expected) {
    }
    // Dialog ids follow an OK, prefix: OK,n gives an empty array and OK,sa,b gives a and b.
    assertArrayEquals(new String[0], RichSelenium.getAllRichDialogIds(new RecordingProcessor("OK,n").processor));
    assertArrayEquals(new String[] { "a", "b" }, RichSelenium.getAllRichDialogIds(new RecordingProcessor("OK,sa,b").processor));
  }

  private static Object _answer(String marshalled) {
    return RichSelenium.getRichComponentProperty(new RecordingProcessor(marshalled).processor, "c", "p");
  }

  /**
   * Only IllegalArgumentException counts as refused; any other exception escapes and fails the
   * test, and no exception at all reaches fail.
   */
  private static void _assertRefused(Runnable call) {
    try {
      call.run();
    } catch (IllegalArgumentException expected) {
      return;
    }
    fail("the call was not refused");
  }

  /** Records each command with its arguments and answers every one with the same text. */
  static class RecordingProcessor implements InvocationHandler {
    final List<String> commands = new ArrayList<String>();
    final CommandProcessor processor;
    private final String _answer;

    RecordingProcessor(String answer) {
      _answer = answer;
      processor = (CommandProcessor) Proxy.newProxyInstance(getClass().getClassLoader(),
                                                            new Class<?>[] { CommandProcessor.class }, this);
    }

    /**
     * Assumes the first argument is the command name and the second a String array of its
     * arguments; the method name is ignored, and every call gets the same answer.
     */
    public Object invoke(Object proxy, Method method, Object[] args) {
      StringBuilder command = new StringBuilder((String) args[0]);
      for (String arg : (String[]) args[1]) {
        command.append(' ').append(arg);
      }
      commands.add(command.toString());
      return _answer;
    }
  }
}
