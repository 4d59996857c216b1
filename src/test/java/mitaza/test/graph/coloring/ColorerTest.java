/*
 * Unit tests for Colorer. They cover the default colors of an empty colorer, choosing colors by
 * matching a rule's category, reordering rules with moveUp and moveDown, copying with copy and
 * replaceWith, and change notifications sent to ColorChangeListener mocks. Each notification test
 * follows the EasyMock cycle: record the expected coloringChanged() call, replay, make one change,
 * then verify. Each test builds its own Colorer, so no state carries from one test to another. Two
 * private helpers are shared: assertCopyCorrect compares the five colors and the first rule of two
 * colorers, and changeColorerAndColorerCopy checks that an original and its copy notify only their
 * own listeners.
 */
package mitaza.test.graph.coloring;

import static org.easymock.EasyMock.createMock;
import static org.easymock.EasyMock.replay;
import static org.easymock.EasyMock.reset;
import static org.easymock.EasyMock.verify;

import java.awt.Color;

import junit.framework.TestCase;

import mitaza.graph.coloring.ColorChangeListener;
import mitaza.graph.coloring.ColorRule;
import mitaza.graph.coloring.Colorer;
import mitaza.helpers.MockFactory;

/**
 * Tests the Colorer class.
 */

public class ColorerTest extends TestCase {
    /**
     * A Colorer with no rules has to fall back to its defaults: red bars with black borders, and
     * black highlight bars with red highlight borders.
     */
    public void testEmptyColorer() {
        Colorer colorer = new Colorer();

        assertEquals("Default bar color should be red",
                     Color.RED,
                     colorer.chooseBarColor(MockFactory.createGraphElement("Category", "Message", null, null,
                             "Stack trace", 1L, 0L, 100L)));

        assertEquals("Default border color should be black",
                     Color.BLACK,
                     colorer.chooseBorderColor(MockFactory.createGraphElement("Category", "Message", null, null,
                             "Stack trace", 2L, 0L, 100L)));

        assertEquals("Default highlight bar color should be black",
                     Color.BLACK,
                     colorer.getHighlightBarColor());

        assertEquals("Default highlight border color should be red",
                     Color.RED,
                     colorer.getHighlightBorderColor());
    }

    /**
     * A single rule with its own bar and border colors decides the colors only for elements whose
     * category matches the rule's category.
     */
    public void testColorerWithOneRule() {
        Colorer colorer = new Colorer();
        ColorRule rule = new ColorRule("Rule");
        Color ruleBarColor = Color.WHITE;
        Color ruleBorderColor = Color.GRAY;
        rule.setBarColor(ruleBarColor);
        rule.setBorderColor(ruleBorderColor);
        // Only the category is set on the rule, so in this test the category alone decides whether
        // an element matches.
        rule.setCategory("Correct category");
        colorer.appendColorRule(rule);

        // "Category" differs from "Correct category", so the rule does not apply and the defaults
        // from testEmptyColorer are returned.
        assertEquals("Default bar color should be chosen when element does not match",
                     Color.RED,
                     colorer.chooseBarColor(MockFactory.createGraphElement("Category", "Message", null, null,
                             "Stack trace", 1L, 0L, 100L)));

        assertEquals("Default border color should be chosen when element does not match",
                     Color.BLACK,
                     colorer.chooseBorderColor(MockFactory.createGraphElement("Category", "Message", null, null,
                             "Stack trace", 1L, 0L, 100L)));

        // Only the first argument of createGraphElement differs from the non-matching calls above,
        // so any change in the result comes from the category match.
        assertEquals("The rule's bar color should be chosen when element matches",
                     ruleBarColor,
                     colorer.chooseBarColor(MockFactory.createGraphElement("Correct category", "Message", null,
                             null, "Stack trace", 1L, 0L, 100L)));

        assertEquals("The rule's border color should be chosen when element matches",
                     ruleBorderColor,
                     colorer.chooseBorderColor(MockFactory.createGraphElement("Correct category", "Message", null,
                             null, "Stack trace", 1L, 0L, 100L)));
    }

    /**
     * moveUp swaps a rule with the one before it in the order set by appendColorRule, which
     * getColorRule(index) reads back.
     */
    public void testMoveUp() {
        Colorer colorer = new Colorer();
        ColorRule rule1 = new ColorRule("Rule1");
        ColorRule rule2 = new ColorRule("Rule2");
        colorer.appendColorRule(rule1);
        colorer.appendColorRule(rule2);
        assertSame("Rule 1 must be first", rule1, colorer.getColorRule(0));
        assertSame("Rule 2 must be last", rule2, colorer.getColorRule(1));

        colorer.moveUp(rule2);
        assertSame("Rule 2 must be first", rule2, colorer.getColorRule(0));
        assertSame("Rule 1 must be last", rule1, colorer.getColorRule(1));

        // Moving up a rule that is already at index 0 leaves the order as it is. It neither throws
        // nor wraps around to the end.
        colorer.moveUp(rule2);
        assertSame("Rule 2 must be first", rule2, colorer.getColorRule(0));
        assertSame("Rule 1 must be last", rule1, colorer.getColorRule(1));

        // A rule that was never appended has to be rejected with IllegalArgumentException. fail()
        // is reached only if moveUp returns normally.
        try {
            ColorRule ruleNotInColorer = new ColorRule("Confusing rule");
            colorer.moveUp(ruleNotInColorer);
            fail("Did not fail when moveing up a non-existent rule");
        }
        catch(IllegalArgumentException e)
        {
            // pass
        }
    }

    /**
     * moveDown mirrors moveUp: it swaps a rule with the one after it.
     */
    public void testMoveDown() {
        Colorer colorer = new Colorer();
        ColorRule rule1 = new ColorRule("Rule1");
        ColorRule rule2 = new ColorRule("Rule2");
        colorer.appendColorRule(rule1);
        colorer.appendColorRule(rule2);
        assertSame("Rule 1 must be first", rule1, colorer.getColorRule(0));
        assertSame("Rule 2 must be last", rule2, colorer.getColorRule(1));

        colorer.moveDown(rule1);
        assertSame("Rule 2 must be first", rule2, colorer.getColorRule(0));
        assertSame("Rule 1 must be last", rule1, colorer.getColorRule(1));

        // rule1 is already last, so a second moveDown must leave the order unchanged instead of
        // failing.
        colorer.moveDown(rule1);
        assertSame("Rule 2 must be first", rule2, colorer.getColorRule(0));
        assertSame("Rule 1 must be last", rule1, colorer.getColorRule(1));

        // As with moveUp, a rule that is not in the colorer must cause an
        // IllegalArgumentException.
        try {
            ColorRule ruleNotInColorer = new ColorRule("Confusing rule");
            colorer.moveDown(ruleNotInColorer);
            fail("Did not fail when moveing down a non-existent rule");
        }
        catch(IllegalArgumentException e)
        {
            // pass
        }
    }

    /**
     * All five colors are set to values that differ from the defaults, so an equal value in the
     * copy shows it was copied and not just left at its default.
     */
    public void testCopy() {
        Colorer colorer = new Colorer();
        colorer.setBackgroundColor(Color.BLUE);
        colorer.setDefaultBarColor(Color.YELLOW);
        colorer.setDefaultBorderColor(Color.CYAN);
        colorer.setHighlightBarColor(Color.GRAY);
        colorer.setHighlightBorderColor(Color.PINK);
        ColorRule rule = new ColorRule("Rule");
        colorer.appendColorRule(rule);

        // copy() has to give equal colors and rules with equal names, but the rules must be new
        // ColorRule objects. assertCopyCorrect checks this.
        Colorer colorerCopy = colorer.copy();
        assertCopyCorrect(colorer, colorerCopy);

        // Check that changing copy does not affect original
        colorerCopy.setBackgroundColor(Color.BLACK);
        // Renaming the copy's rule must not rename the original's rule, which shows the two
        // colorers do not share rule objects.
        colorerCopy.getColorRule(0).setName("Other name");
        assertFalse("Original and copy of background must not match",
                    colorer.getBackgroundColor().equals(colorerCopy.getBackgroundColor()));
        assertFalse("Original and copy of color rule name must not match",
                    colorer.getColorRule(0).getName().equals(colorerCopy.getColorRule(0).getName()));
    }

    /**
     * replaceWith takes over the colors and rules of the given colorer, and the receiver remains a
     * separate object.
     */
    public void testReplace() {
        Colorer colorer = new Colorer();
        colorer.setBackgroundColor(Color.BLUE);
        colorer.setDefaultBarColor(Color.YELLOW);
        colorer.setDefaultBorderColor(Color.CYAN);
        ColorRule rule = new ColorRule("Rule");
        colorer.appendColorRule(rule);

        Colorer colorerCopy = colorer.copy();
        colorerCopy.setBackgroundColor(Color.BLACK);
        colorerCopy.getColorRule(0).setName("Other name");
        // The copy is changed before the replace, so the values that appear in colorer afterwards
        // can only have come from the copy.
        colorer.replaceWith(colorerCopy);

        // assertCopyCorrect also checks that the rule objects are not the same instances.
        // replaceWith therefore has to end up with rule objects that are distinct from the ones
        // held by colorerCopy.
        assertCopyCorrect(colorer, colorerCopy);
        assertEquals("Resulting background color must be from the copy",
                     Color.BLACK,
                     colorer.getBackgroundColor());
        assertEquals("Resulting rule name must be from the copy",
                     "Other name",
                     colorerCopy.getColorRule(0).getName());
    }

    @SuppressWarnings("unchecked")
	public void testNotificationSetBackgroundColor() {
        Colorer colorer = new Colorer();
        // createMock builds a default EasyMock mock. In replay state, a call that was not
        // expected, or one call too many, throws an AssertionError.
        ColorChangeListener listener = createMock(ColorChangeListener.class);
        colorer.addChangeListener(listener);
        // In record state, this call records an expectation of exactly one coloringChanged() and
        // does not notify anything.
        listener.coloringChanged();
        replay(listener);
        colorer.setBackgroundColor(Color.RED);
        // verify fails if coloringChanged() was never called. A second call would already have
        // failed inside setBackgroundColor.
        verify(listener);
    }

    @SuppressWarnings("unchecked")
	public void testNotificationSetDefaultBarColor() {
        Colorer colorer = new Colorer();
        ColorChangeListener listener = createMock(ColorChangeListener.class);
        colorer.addChangeListener(listener);
        listener.coloringChanged();
        replay(listener);
        colorer.setDefaultBarColor(Color.RED);
        verify(listener);
    }

    @SuppressWarnings("unchecked")
	public void testNotificationSetHighlightBarColor() {
        Colorer colorer = new Colorer();
        ColorChangeListener listener = createMock(ColorChangeListener.class);
        colorer.addChangeListener(listener);
        listener.coloringChanged();
        replay(listener);
        colorer.setHighlightBarColor(Color.RED);
        verify(listener);
    }

    @SuppressWarnings("unchecked")
	public void testNotificationSetHighlightBorderColor() {
        Colorer colorer = new Colorer();
        ColorChangeListener listener = createMock(ColorChangeListener.class);
        colorer.addChangeListener(listener);
        listener.coloringChanged();
        replay(listener);
        colorer.setHighlightBorderColor(Color.RED);
        verify(listener);
    }

    @SuppressWarnings("unchecked")
	public void testNotificationSetDefaultBorderColor() {
        Colorer colorer = new Colorer();
        ColorChangeListener listener = createMock(ColorChangeListener.class);
        colorer.addChangeListener(listener);
        listener.coloringChanged();
        replay(listener);
        colorer.setDefaultBorderColor(Color.RED);
        verify(listener);
    }

    /**
     * The listener is registered on the colorer, not on the rule, so a change to a rule already
     * added has to reach the colorer's listeners.
     */
    @SuppressWarnings("unchecked")
	public void testNotificationChangeRule() {
        Colorer colorer = new Colorer();
        ColorRule rule = new ColorRule("Rule");
        colorer.appendColorRule(rule);

        ColorChangeListener listener = createMock(ColorChangeListener.class);
        colorer.addChangeListener(listener);
        listener.coloringChanged();
        replay(listener);
        // Renaming the rule must notify the colorer's listener exactly once.
        rule.setName("Dummy rule name");
        verify(listener);
    }

    /**
     * Here the copy is made before any listener exists, and each colorer then gets its own
     * listener.
     */
    @SuppressWarnings("unchecked")
	public void testNotificationNotOnCopy() {
        Colorer colorer = new Colorer();
        colorer.appendColorRule(new ColorRule("Rule"));
        Colorer colorerCopy = colorer.copy();

        ColorChangeListener listener = createMock(ColorChangeListener.class);
        ColorChangeListener listenerCopy = createMock(ColorChangeListener.class);
        colorer.addChangeListener(listener);
        colorerCopy.addChangeListener(listenerCopy);

        changeColorerAndColorerCopy(colorer, listener, colorerCopy, listenerCopy);
    }

    /**
     * The listener is added before copying. If copy() carried it over, a change to the copy would
     * call listener without an expectation, and the helper would fail.
     */
    @SuppressWarnings("unchecked")
	public void testNotificationSeparatedWhenCopied() {
        Colorer colorer = new Colorer();
        colorer.appendColorRule(new ColorRule("Rule"));

        ColorChangeListener listener = createMock(ColorChangeListener.class);
        colorer.addChangeListener(listener);

        Colorer colorerCopy = colorer.copy();

        ColorChangeListener listenerCopy = createMock(ColorChangeListener.class);
        colorerCopy.addChangeListener(listenerCopy);

        changeColorerAndColorerCopy(colorer, listener, colorerCopy, listenerCopy);
    }

    /**
     * replaceWith counts as a change: it must notify the receiver's listener once and must not
     * notify the listener of the colorer it copies from.
     */
    @SuppressWarnings("unchecked")
	public void testNotificationSeparatedWhenCopiedAndReplaced() {
        Colorer colorer = new Colorer();
        colorer.appendColorRule(new ColorRule("Rule"));
        Colorer colorerCopy = colorer.copy();

        ColorChangeListener listener = createMock(ColorChangeListener.class);
        ColorChangeListener listenerCopy = createMock(ColorChangeListener.class);
        colorer.addChangeListener(listener);
        colorerCopy.addChangeListener(listenerCopy);

        listener.coloringChanged();
        replay(listener);
        replay(listenerCopy);
        colorer.replaceWith(colorerCopy);
        verify(listener);
        verify(listenerCopy);
        // reset puts both mocks back into record state, so that the helper can record new
        // expectations on them.
        reset(listener);
        reset(listenerCopy);

        changeColorerAndColorerCopy(colorer, listener, colorerCopy, listenerCopy);
    }

    /**
     * The two colorers are compared by value for all five colors and by name for the first rule.
     * The rule objects themselves must be different, so the method expects at least one rule in
     * each colorer.
     */
    private void assertCopyCorrect(Colorer colorer, Colorer colorerCopy) {
        assertEquals("Original and copy of background must be equal",
                     colorer.getBackgroundColor(),
                     colorerCopy.getBackgroundColor());
        assertEquals("Original and copy of default bar must be equal",
                     colorer.getDefaultBarColor(),
                     colorerCopy.getDefaultBarColor());
        assertEquals("Original and copy of default border must be equal",
                     colorer.getDefaultBorderColor(),
                     colorerCopy.getDefaultBorderColor());
        assertEquals("Original and copy of highlight bar must be equal",
                     colorer.getHighlightBarColor(),
                     colorerCopy.getHighlightBarColor());
        assertEquals("Original and copy of highlight border must be equal",
                     colorer.getHighlightBorderColor(),
                     colorerCopy.getHighlightBorderColor());
        // If the rule objects were the same, a rule change on one colorer would show up in the
        // other.
        assertNotSame("Original and copy of rule must be different",
                      colorer.getColorRule(0),
                      colorerCopy.getColorRule(0));
        assertEquals("Original and copy of color rule name must be equal",
                     colorer.getColorRule(0).getName(),
                     colorerCopy.getColorRule(0).getName());
    }

    /**
     * Four rounds are run, each with record, replay, change, verify and reset: a color change on
     * the original, a rule change on the original, a color change on the copy and a rule change on
     * the copy. Each round expects exactly one coloringChanged() on the matching listener.
     */
    @SuppressWarnings("unchecked")
	private void changeColorerAndColorerCopy(Colorer colorer
                                             , ColorChangeListener listener
                                             , Colorer colorerCopy
                                             , ColorChangeListener listenerCopy)
    {
        // Exactly one listener should be notified when changing
        // the original
        listener.coloringChanged();
        // listenerCopy is replayed with no expectations, so any notification that leaks to it
        // throws at once.
        replay(listener);
        replay(listenerCopy);
        colorer.setBackgroundColor(Color.RED);
        verify(listener);
        verify(listenerCopy);
        // Without reset both mocks would still be in replay state, and the next expectation call
        // would count as an unexpected call.
        reset(listener);
        reset(listenerCopy);

        listener.coloringChanged();
        replay(listener);
        replay(listenerCopy);
        // The rule at index 0 has to notify only the colorer that holds it, not the other colorer.
        colorer.getColorRule(0).setName("Dummy name");
        verify(listener);
        verify(listenerCopy);
        reset(listener);
        reset(listenerCopy);

        // Exactly the other listener should be notified when
        // changing the copy
        listenerCopy.coloringChanged();
        replay(listener);
        replay(listenerCopy);
        colorerCopy.setBackgroundColor(Color.RED);
        verify(listener);
        verify(listenerCopy);
        reset(listener);
        reset(listenerCopy);

        listenerCopy.coloringChanged();
        replay(listener);
        replay(listenerCopy);
        // This is the last round, so the mocks are not reset after verify.
        colorerCopy.getColorRule(0).setName("Dummy name");
        verify(listener);
        verify(listenerCopy);
    }
}
