/*
 * Builds test doubles: a ColorRule filled from the given values, and a fixed GraphElement whose
 * getters return the arguments unchanged.
 */
package mitaza.helpers;

import java.awt.Color;

import mitaza.graph.GraphElement;
import mitaza.graph.coloring.ColorRule;

public class MockFactory {
  /**
   * Shared by all elements created here. Each new element takes the current value as its id, so
   * ids count up from 0 within one run.
   */
  private static long idCounter = 0;

  public static ColorRule createColorRule(String name, Color bar, Color border, String category, String message, String stackTrace) {
    ColorRule rule = new ColorRule(name);
    rule.setBarColor(bar);
    rule.setBorderColor(border);
    rule.setCategory(category);
    rule.setMessage(message);
    rule.setStackTrace(stackTrace);
    return rule;
  }

  public static GraphElement createGraphElement(final String category, final String message, final String beginArguments,
                                                final String endArguments, final String stackTrace, final long thread,
                                                final long beginning, final long end) {
    return new GraphElement() {
      // Evaluated once per element, at creation, so getId returns the same value on every call.
      private final long id = idCounter++;

      @Override
      public String getCategory() {
        return category;
      }

      @Override
      public String getMessage() {
        return message;
      }

      @Override
      public String getBeginArguments() {
        return beginArguments;
      }

      @Override
      public String getEndArguments() {
        return endArguments;
      }

      @Override
      public String getStackTrace() {
        return stackTrace;
      }

      @Override
      public boolean isEnded() {
        // Every element reports itself ended, whatever beginning and end values were passed.
        return true;
      }

      @Override
      public long getBeginning() {
        return beginning;
      }

      @Override
      public long getEnd() {
        return end;
      }

      @Override
      public long getThreadId() {
        return thread;
      }

      @Override
      public long getId() {
        return id;
      }
    };
  }


}
