package oracle.adf.view.rich.automation.test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.Assert;

/** The Verify utility allows easy code reuse for common JUnit verifications.
  */
public abstract class Verify
{
    /** Verify that the actual string begins with the expected string.
     * @param errorMessage the message to report if the verification fails.
     * @param expected the begins with value of the expected string 
     * @param actual the actual string
     */
    public static void verifyBeginsWith(String errorMessage, Object expected, Object actual){
        // Null actual or expected fails the test here with a fixed message, before toString()
        // could throw a NullPointerException.
        Assert.assertTrue("Actual value was null", actual != null);
        Assert.assertTrue("Expected value was null", expected != null);
        String actualValue = actual.toString();
        String lookFor = expected.toString();
        
        // An empty expected string always passes, since every string starts with "".
        Assert.assertTrue(errorMessage ,actualValue.startsWith(lookFor));
    }

    /** Verify that the string to search contains the string to find.
     * @param errorMessage the message to report if the verification fails.
     * @param stringToSearch the string to search within
     * @param stringToFind the string to find
     */
    public static void verifyContains(String errorMessage, Object stringToSearch, Object stringToFind)
    {
        Assert.assertTrue("String to search (haystack) was null", stringToSearch != null);
        Assert.assertTrue("String to find (needle) was null", stringToFind != null);
        String search = stringToSearch.toString();
        String find = stringToFind.toString();

        // An empty needle always passes, because every string contains "".
        Assert.assertTrue(errorMessage, search.contains(find));
    }

    /** Verify that the string to search contains the word to find.
     * @param errorMessage the message to report if the verification fails.
     * @param stringToSearch the string to search within
     * @param wordToSearch the word to find (delimited by word boundaries).
     */
    public static void verifyContainsWord(String errorMessage, Object stringToSearch, Object wordToSearch)
    {
        Assert.assertTrue("String to search (haystack) was null", stringToSearch != null);
        Assert.assertTrue("String to find (needle) was null", wordToSearch != null);
        String search = stringToSearch.toString();
        String find = wordToSearch.toString();

        // The word is quoted so regex characters in it match literally; with "a.b" the dot is not
        // a wildcard. The \b boundaries only sit next to word characters, so a word that starts or
        // ends with punctuation may never match.
        Pattern wordPattern = Pattern.compile("\\b" + Pattern.quote(find) + "\\b");
        Matcher matcher = wordPattern.matcher(search);
        
        Assert.assertTrue(errorMessage, matcher.find());
    }

    /** Verify that the string to search does NOT contain the string to find.
     * @param errorMessage the message to report if the verification fails.
     * @param stringToSearch the string to search within
     * @param stringToFind the string to find
     */
    public static void verifyDoesNotContain(String errorMessage, Object stringToSearch, Object stringToFind)
    {
        Assert.assertTrue("String to search (haystack) was null", stringToSearch != null);
        Assert.assertTrue("String to find (needle) was null", stringToFind != null);
        String search = stringToSearch.toString();
        String find = stringToFind.toString();

        // An empty needle always fails here, because every string contains "".
        Assert.assertFalse(errorMessage, search.contains(find));
    }

    /** Verify that the string to search does NOT contain the word to find.
     * @param errorMessage the message to report if the verification fails.
     * @param stringToSearch the string to search within
     * @param wordToSearch the word to find (delimited by word boundaries).
     */
    public static void verifyDoesNotContainWord(String errorMessage, Object stringToSearch, Object wordToSearch)
    {
        Assert.assertTrue("String to search (haystack) was null", stringToSearch != null);
        Assert.assertTrue("String to find (needle) was null", wordToSearch != null);
        String search = stringToSearch.toString();
        String find = wordToSearch.toString();

        // Uses the same quoted word-boundary pattern as verifyContainsWord, so the two methods
        // stay exact opposites.
        Pattern wordPattern = Pattern.compile("\\b" + Pattern.quote(find) + "\\b");
        Matcher matcher = wordPattern.matcher(search);
        
        Assert.assertFalse(errorMessage, matcher.find());
    }
        
    /** Verify that two objects are equal.
      *
      * @param errorMessage the message to report if the verification fails.
      * @param expected the expected value
      * @param actual the actual value
      */
    public static void verifyEquals(String errorMessage, Object expected, Object actual)
    {
        Assert.assertEquals(errorMessage, expected, actual);
    }

    /** Verify that the actual string ends with the expected string.
      * @param errorMessage the message to report if the verification fails.
      * @param expected the expected string
      * @param actual the actual string
      */
    public static void verifyEndsWith(String errorMessage, Object expected, Object actual){
        Assert.assertTrue("Actual value was null", actual != null);
        Assert.assertTrue("Expected value was null", expected != null);
        String actualValue = actual.toString();
        String lookFor = expected.toString();
        
        Assert.assertTrue(errorMessage ,actualValue.endsWith(lookFor));
    }
    
    /** Verify that the condition is false.
      * @param errorMessage the message to report if the verification fails.
      * @param condition the boolean condition
      */
    public static void verifyFalse(String errorMessage, boolean condition)
    {
        Assert.assertFalse(errorMessage, condition);
    }

    /** Verify that the condition is false.
      * @param errorMessage the message to report if the verification fails.
      * @param condition the boolean condition
      */
    public static void verifyFalse(String errorMessage, Object condition)
    {
        // Anything that is not a Boolean, null included, counts as false and passes.
        Assert.assertFalse(errorMessage, condition instanceof Boolean ? ((Boolean)condition).booleanValue() : false);
    }

    /**
     * Compares through doubleValue(), so longs above 2^53 can lose precision and compare equal. A
     * null argument throws NullPointerException instead of failing the assertion.
     */
    public static void verifyGreaterThanOrEqualTo(String errorMessage, Number lower, Number higher)
    {
       Assert.assertTrue(errorMessage, higher.doubleValue() >= lower.doubleValue());
    }

    public static void verifyGreaterThan(String errorMessage, Number lower, Number higher)
    {
       Assert.assertTrue(errorMessage, higher.doubleValue() > lower.doubleValue());
    }

    /**
     * The parameter names are swapped in meaning: the check passes when the third argument is at
     * most the second.
     */
    public static void verifyLessThanOrEqualTo(String errorMessage, Number higher, Number lower)
    {
       Assert.assertTrue(errorMessage, lower.doubleValue() <= higher.doubleValue());
    }
    
    /**
     * Passes only when the third argument is strictly less than the second.
     */
    public static void verifyLessThan(String errorMessage, Number higher, Number lower)
    {
       Assert.assertTrue(errorMessage, lower.doubleValue() < higher.doubleValue());
    }


    /** Verify that two objects are not equal.
     * 
     * @param errorMessage the message to report if the verification fails.
     * @param unexpected the unexpected value.
     * @param actual the actual value.
     */
    public static void verifyNotEquals(String errorMessage, Object unexpected, Object actual)
    {
        // Covers the case where both are null: the test is false, so two nulls count as equal and
        // fail.
        boolean test = (unexpected != actual);
        if (unexpected != null)
        {
            test = (!unexpected.equals(actual));
        }
        else if (actual != null)
        {
            // Here unexpected is null and actual is not, so equals returns false and the test
            // passes.
            test = (!actual.equals(unexpected));
        }
        Assert.assertTrue(errorMessage+" -- " + unexpected + " vs. " + actual, test);
    }

    /** Verify that the condition is true.
      * @param errorMessage the message to report if the verification fails.
      * @param condition the boolean condition
      */
    public static void verifyTrue(String errorMessage, boolean condition)
    {
        Assert.assertTrue(errorMessage, condition);
    }

    /** Verify that the condition is true.
      * @param errorMessage the message to report if the verification fails.
      * @param condition the boolean condition
      */
    public static void verifyTrue(String errorMessage, Object condition)
    {
        // Only Boolean.TRUE passes; null, strings such as "true" and other types fail.
        Assert.assertTrue(errorMessage, Boolean.TRUE.equals(condition));
    }
    
    /** Verify that the actual value equals the expected value.
     *
     * @param expected expected value
     * @param actual result to check
     */
    public static void verifyValue(final String expected, final String actual)
    {
        Assert.assertEquals(actual + " does not match the expected value " + expected, expected, actual);
    }

    /** Verify that the actual value equals the expected value.
     *
     * @param expected expected value
     * @param actual result to check
     * @param errorMessage error message when assert fails
     */
    public static void verifyValue(final String expected, final String actual, String errorMessage)
    {
        // Unlike the two-argument overload, this also fails when the classes differ. It can't
        // here, since both are declared String, but nulls are still compared by class.
        verifyValueAndClass(expected, actual, errorMessage);
    }

    /** Verify that the value equals the expected value, and that both are the same class type.
     * An enum expected value is compared by its string form.
     *
     * @param expected expected value, the class against which the actual value will be checked if it also matches.
     * @param actual result to check
     * @param errorMessage error message when assert fails
     */
    public static void verifyValueAndClass(Object expected, Object actual, String errorMessage)
    {
        // An enum is turned into its string form first, so an enum expected value matches a String
        // actual value, such as a value read back from the browser.
        if (expected instanceof Enum)
        {
            expected = expected.toString();
        }
        Class<?> c1 = expected == null ? null : expected.getClass();
        Class<?> c2 = actual == null ? null : actual.getClass();
        try
        {
            Assert.assertEquals(errorMessage, c1, c2);
        }
        catch (AssertionError ae)
        {
            // Rethrown so the failure shows both values, not only the two class names.
            throw new AssertionError(String.format("Incorrect class found. Was expecting value %s but got %s. %s", expected, actual, ae.getMessage()));
        }
        // Runs only after the classes match, so a value-only difference gets the plain
        // assertEquals message.
        Assert.assertEquals(errorMessage, expected, actual);

    }
    
}
