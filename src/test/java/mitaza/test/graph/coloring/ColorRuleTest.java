/*
 * Unit tests that pin down how ColorRule matches graph elements and when it notifies its change
 * listeners. The matching tests build elements with MockFactory.createGraphElement and vary only
 * the first, second or fifth text argument, which the rule checks against its category, message or
 * stack trace filter. The notification tests use EasyMock in a fixed sequence: record the expected
 * colorRuleChanged call, replay, call one setter, then verify. The copy tests show that rule and
 * copy keep separate listener lists.
 */
package mitaza.test.graph.coloring;

import java.awt.Color;

import junit.framework.TestCase;

import org.easymock.EasyMock;

import mitaza.graph.coloring.ColorRule;
import mitaza.graph.coloring.impl.ColorRuleChangeListener;
import mitaza.helpers.MockFactory;

public class ColorRuleTest extends TestCase{
	public void testEmptyRule() {
		ColorRule emptyRule = new ColorRule("Empty rule");
		// A new rule has empty filters, so it must accept even an element whose texts are all
		// empty.
		assertTrue("Rule must match a graph element with empty text", emptyRule.matches(MockFactory.createGraphElement("", "", null, null, "", 1, 0, 0)));
		assertTrue("Rule must match any graph element", emptyRule.matches(MockFactory.createGraphElement("Category", "Message", null, null, "Stack trace", 1, 0, 100)));
	}

	/**
	 * Matching behaves like a containment check: the filter "category text" is found inside the
	 * element text "A category text".
	 */
	public void testRuleWithCategory() {
		ColorRule ruleWithCategory = new ColorRule("Rule with category");
		assertEquals("Default category text must be empty", "", ruleWithCategory.getCategory());

		ruleWithCategory.setCategory("category text");
		assertEquals("Set category must be reflected in getter", "category text", ruleWithCategory.getCategory());
		assertTrue("Rule must match element with correct category text", ruleWithCategory.matches(MockFactory.createGraphElement("A category text", "Message", null, null, "Stack trace", 1, 0, 100)));
		// "Other text" does not contain "category text", so the single non-empty filter rejects
		// the element.
		assertFalse("Rule must not match element with wrong category text", ruleWithCategory.matches(MockFactory.createGraphElement("Other text", "Message", null, null, "Stack trace", 1, 0, 100)));

		// Replacing the filter must drop the old one entirely; the element that matched before is
		// now rejected.
		ruleWithCategory.setCategory("Other text");
		assertEquals("Set category must be reflected in getter", "Other text", ruleWithCategory.getCategory());
		assertFalse("Rule must not match element with wrong category text", ruleWithCategory.matches(MockFactory.createGraphElement("A category text", "Message", null, null, "Stack trace", 1, 0, 100)));
		assertTrue("Rule must match element with correct category text", ruleWithCategory.matches(MockFactory.createGraphElement("Other text", "Message", null, null, "Stack trace", 1, 0, 100)));
	}

	/**
	 * Same pattern as the category test, using the second argument, which only the message filter
	 * inspects.
	 */
	public void testRuleWithMessage() {
		ColorRule ruleWithMessage = new ColorRule("Rule with message");
		assertEquals("Default message text must be empty", "", ruleWithMessage.getMessage());

		ruleWithMessage.setMessage("message text");
		assertEquals("Set message must be reflected in getter", "message text", ruleWithMessage.getMessage());
		assertTrue("Rule must match element with correct message text", ruleWithMessage.matches(MockFactory.createGraphElement("Category", "A message text", null, null, "Stack trace", 1, 0, 100)));
		assertFalse("Rule must not match element with wrong message text", ruleWithMessage.matches(MockFactory.createGraphElement("Category", "Other message", null, null, "Stack trace", 1, 0, 100)));

		ruleWithMessage.setMessage("Other message");
		assertEquals("Set message must be reflected in getter", "Other message", ruleWithMessage.getMessage());
		assertFalse("Rule must not match element with wrong message text", ruleWithMessage.matches(MockFactory.createGraphElement("Category", "A message text", null, null, "Stack trace", 1, 0, 100)));
		assertTrue("Rule must match element with correct message text", ruleWithMessage.matches(MockFactory.createGraphElement("Category", "Other message", null, null, "Stack trace", 1, 0, 100)));
	}

	/**
	 * The stack trace filter reads the fifth argument, and the other texts are held fixed.
	 */
	public void testRuleWithStackTrace() {
		ColorRule ruleWithStackTrace = new ColorRule("Rule with stack trace");
		assertEquals("Default stack trace must be empty", "", ruleWithStackTrace.getStackTrace());

		ruleWithStackTrace.setStackTrace("stack trace");
		assertEquals("Set stack trace must be reflected in getter", "stack trace", ruleWithStackTrace.getStackTrace());
		assertTrue("Rule must match element with correct stack trace", ruleWithStackTrace.matches(MockFactory.createGraphElement("Category", "Message", null, null, "A stack trace", 1, 0, 100)));
		// "Another trace" lacks the word "stack", so the filter "stack trace" rejects it.
		assertFalse("Rule must not match element with wrong stack trace", ruleWithStackTrace.matches(MockFactory.createGraphElement("Category", "Message", null, null, "Another trace", 1, 0, 100)));

		ruleWithStackTrace.setStackTrace("other trace");
		assertEquals("Set stack trace must be reflected in getter", "other trace", ruleWithStackTrace.getStackTrace());
		assertFalse("Rule must not match element with wrong stack trace", ruleWithStackTrace.matches(MockFactory.createGraphElement("Category", "Message", null, null, "A stack trace", 1, 0, 100)));
		// After the change, "other trace" lies within "Another trace" (An + other trace), so the
		// element that failed earlier now matches.
		assertTrue("Rule must match element with correct stack trace", ruleWithStackTrace.matches(MockFactory.createGraphElement("Category", "Message", null, null, "Another trace", 1, 0, 100)));
	}

	/**
	 * Each notification test expects exactly one colorRuleChanged call per setter. EasyMock's
	 * default mock fails on a second or unexpected call.
	 */
	public void testNotificationSetBarColor() {
		ColorRule rule = new ColorRule("Rule");
		ColorRuleChangeListener listener = EasyMock.createMock(ColorRuleChangeListener.class);
		rule.addColorRuleChangeListener(listener);
		// In record state this call registers an expectation of one call and does not invoke
		// anything.
		listener.colorRuleChanged();

		// Expectations must be recorded before replay. Calls made after replay are checked against
		// them.
		EasyMock.replay(listener);
		rule.setBarColor(Color.RED);
		// Fails if the setter did not notify the registered listener.
		EasyMock.verify(listener);
	}

	public void testNotificationSetBorderColor() {
		ColorRule rule = new ColorRule("Rule");
		ColorRuleChangeListener listener = EasyMock.createMock(ColorRuleChangeListener.class);
		rule.addColorRuleChangeListener(listener);
		listener.colorRuleChanged();

		EasyMock.replay(listener);
		rule.setBorderColor(Color.RED);
		EasyMock.verify(listener);
	}

	public void testNotificationSetCategory() {
		ColorRule rule = new ColorRule("Rule");
		ColorRuleChangeListener listener = EasyMock.createMock(ColorRuleChangeListener.class);
		rule.addColorRuleChangeListener(listener);
		listener.colorRuleChanged();

		EasyMock.replay(listener);
		rule.setCategory("Dummy category");
		EasyMock.verify(listener);
	}

	public void testNotificationSetMessage() {
		ColorRule rule = new ColorRule("Rule");
		ColorRuleChangeListener listener = EasyMock.createMock(ColorRuleChangeListener.class);
		rule.addColorRuleChangeListener(listener);
		listener.colorRuleChanged();

		EasyMock.replay(listener);
		rule.setMessage("Dummy message");
		EasyMock.verify(listener);
	}

	public void testNotificationSetName() {
		ColorRule rule = new ColorRule("Rule");
		ColorRuleChangeListener listener = EasyMock.createMock(ColorRuleChangeListener.class);
		rule.addColorRuleChangeListener(listener);
		listener.colorRuleChanged();

		EasyMock.replay(listener);
		rule.setName("Dummy name");
		EasyMock.verify(listener);
	}

	public void testNotificationSetStackTrace() {
		ColorRule rule = new ColorRule("Rule");
		ColorRuleChangeListener listener = EasyMock.createMock(ColorRuleChangeListener.class);
		rule.addColorRuleChangeListener(listener);
		listener.colorRuleChanged();

		EasyMock.replay(listener);
		rule.setStackTrace("Dummy stack trace");
		EasyMock.verify(listener);
	}

	/**
	 * The copy is taken before any listener is added. Each rule must notify only its own listener
	 * when its name changes.
	 */
	public void testNotificationNotOnCopy() {
		ColorRule rule = new ColorRule("Rule");
		ColorRule ruleCopy = rule.copy();
		ColorRuleChangeListener listener = EasyMock.createMock(ColorRuleChangeListener.class);
		ColorRuleChangeListener listenerCopy = EasyMock.createMock(ColorRuleChangeListener.class);
		rule.addColorRuleChangeListener(listener);
		ruleCopy.addColorRuleChangeListener(listenerCopy);
		listener.colorRuleChanged();

		EasyMock.replay(listener);
		EasyMock.replay(listenerCopy);
		// The copy's listener has no expectations, so any call reaching it from the original would
		// fail the test at once.
		rule.setName("Dummy name");
		EasyMock.verify(listener);
		EasyMock.verify(listenerCopy);

		// Reset returns both mocks to record state with no expectations, so the second phase
		// checks the reverse direction.
		EasyMock.reset(listener);
		EasyMock.reset(listenerCopy);
		listenerCopy.colorRuleChanged();
		EasyMock.replay(listener);
		EasyMock.replay(listenerCopy);
		ruleCopy.setName("Dummy copy name");
		EasyMock.verify(listener);
		EasyMock.verify(listenerCopy);
	}

	/**
	 * Unlike the previous test, the listener is added before copying. copy must not carry the
	 * original's listeners over.
	 */
	public void testNotificationSeparatedWhenCopied() {
		ColorRule rule = new ColorRule("Rule");
		ColorRuleChangeListener listener = EasyMock.createMock(ColorRuleChangeListener.class);
		rule.addColorRuleChangeListener(listener);
		// If the copy shared or duplicated the original's listener list, renaming the copy later
		// would hit the original listener with an unexpected call.
		ColorRule ruleCopy = rule.copy();
		ColorRuleChangeListener listenerCopy = EasyMock.createMock(ColorRuleChangeListener.class);
		ruleCopy.addColorRuleChangeListener(listenerCopy);
		listener.colorRuleChanged();

		EasyMock.replay(listener);
		EasyMock.replay(listenerCopy);
		rule.setName("Dummy name");
		EasyMock.verify(listener);
		EasyMock.verify(listenerCopy);

		EasyMock.reset(listener);
		EasyMock.reset(listenerCopy);
		listenerCopy.colorRuleChanged();
		EasyMock.replay(listener);
		EasyMock.replay(listenerCopy);
		// Only listenerCopy expects a call here. The original listener, now in replay with no
		// expectations, must stay silent.
		ruleCopy.setName("Dummy copy name");
		EasyMock.verify(listener);
		EasyMock.verify(listenerCopy);
	}
}
