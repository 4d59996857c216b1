/*
 * Draws graph elements as horizontal bars on a time axis, one row per element in the visible
 * window, stacked from the bottom. beginning and end define the visible time range in
 * milliseconds; the converters map times to pixels and rows to indices, and every setter that
 * changes the elements or the range drops the cached list of shown elements, which is rebuilt on
 * next use. A mouse handler opens descriptions on click, reports the time and element under the
 * pointer to hover listeners, or, in zoom mode, lets the user drag a band that becomes the new
 * time range. A time line with ticks and the window's clock times is drawn along the bottom.
 */
package mitaza.presentation.overview.impl;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.event.MouseInputAdapter;

import mitaza.graph.GraphElement;
import mitaza.graph.coloring.ColorChangeListener;
import mitaza.graph.coloring.Colorer;

public class GraphArea extends JLabel {

	private final Colorer colorer;
	private final List<DescriptionListener> descriptionListeners = new ArrayList<>();
	private final List<HoverListener> hoverListeners = new ArrayList<>();
	private Set<GraphElement> graphElements = Collections.emptySet();
	/**
	 * Cache of the elements overlapping the window, in the element set's order; null means it must
	 * be rebuilt, and its size sets the row height.
	 */
	private List<GraphElement> shownElements;
	private Set<Long> elementsInFocus = Collections.emptySet();
	private long beginning;
	private long end;
	private TimeLineCalculator timeLineCalculator = new TimeLineCalculator();

	private boolean zoomMode;
	private Rectangle currentRect = null;
	/**
	 * currentRect is the raw drag from the press point and may have negative size; rectToDraw is
	 * the same band normalized to positive size and clipped to the component.
	 */
	private Rectangle rectToDraw = null;
	private Rectangle previousRectDrawn = new Rectangle();
	private Calendar calendar = new GregorianCalendar();

	public GraphArea(Colorer colorer) {
		this.colorer = colorer;
		// Color changes only need a repaint, since colors are looked up from the Colorer each time
		// an element is drawn.
		colorer.addChangeListener(new ColorChangeListener() {
			
			@Override
			public void coloringChanged() {
				repaint();
			}
		});
		setOpaque(true);
		setMinimumSize(new Dimension(10, 10));
		setPreferredSize(new Dimension(100, 100));

		MouseHandler mouseHandler = new MouseHandler();
		addMouseListener(mouseHandler);
		addMouseMotionListener(mouseHandler);
	}

	public void setGraphElements(Set<GraphElement> graphElements) {
		this.graphElements = graphElements;
		eraseCaches();
	}
	
	public void setElementsInFocus(Set<Long> elementsInFocus) {
		this.elementsInFocus = elementsInFocus;
		// Focus does not change which elements are shown, so only a repaint is needed, not a cache
		// reset.
		repaint();
	}

	public void setBeginning(long beginning) {
		this.beginning = beginning;
		eraseCaches();
	}

	public void setEnd(long end) {
		this.end = end;
		eraseCaches();
	}

	public long getBeginning() {
		return beginning;
	}

	public long getEnd() {
		return end;
	}

	public void setZoomMode(boolean zoomMode) {
		this.zoomMode = zoomMode;
		repaint();
	}

	public boolean getZoomMode() {
		return zoomMode;
	}

	public void addDescriptionListener(DescriptionListener listener) {
		descriptionListeners.add(listener);
	}
	
	public void addHoverListener(HoverListener listener) {
		hoverListeners.add(listener);
	}

	/**
	 * Fits the window to the data: the lowest element beginning to the highest element end. With
	 * an empty set the loop does not run, so the bounds stay at Long.MAX_VALUE and Long.MIN_VALUE.
	 */
	public void align() {
		// Set view size
		long newBeginning = Long.MAX_VALUE;
		long newEnd = Long.MIN_VALUE;

		for (GraphElement element : graphElements) {
			newBeginning = Math.min(newBeginning, element.getBeginning());
			newEnd = Math.max(newEnd, element.getEnd());
		}

		setBeginning(newBeginning);
		setEnd(newEnd);
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		// The background is set before super.paintComponent, which fills an opaque label with it,
		// so color changes show on the next paint.
		setBackground(colorer.getBackgroundColor());
		super.paintComponent(g);

		int currentPosition = 0;
		for (GraphElement element : getShownElements()) {
			// The position counts from zero at the bottom row, matching the order findElementAt
			// and convertScreenYToGraph use.
			paintElement(g, element, currentPosition++);
		}

		if (zoomMode) {
			if (currentRect != null) {
				g.setColor(Color.BLACK);
				g.setXORMode(Color.white);
				// The band covers the full height over the dragged x range; only its horizontal
				// extent affects the zoom.
				g.fillRect(rectToDraw.x, 0, rectToDraw.width, getHeight());
			}
		}

		paintTimeLine(g);
	}

	private GraphElement findElementAt(int x, int y) {
		int height = getHeight();
		// Rows are tested from the bottom up, with height tracking the lower edge of the current
		// row; a point must fall in both the bar's time span and its row.
		for (GraphElement element : getShownElements()) {
			if (x >= convertGraphXToScreen(element.getBeginning())
					&& x <= convertGraphXToScreen(element.getEnd())
					&& y >= height - getElementHeight() && y <= height) {
				return element;
			}
			height -= getElementHeight();
		}
		return null;
	}

	private class MouseHandler extends MouseInputAdapter {

		@Override
		public void mousePressed(MouseEvent e) {
			int x = e.getX();
			int y = e.getY();

			if (zoomMode) {
				// A press in zoom mode starts a zero-size band at the pointer; drags then grow it
				// from this corner.
				currentRect = new Rectangle(x, y, 0, 0);
				updateDrawableRect(getWidth(), getHeight());
				repaint();
			} else {
				GraphElement clickedElement = findElementAt(x, y);

				if (clickedElement != null) {
					// Every description listener receives the clicked element; clicks on empty
					// space send nothing but still report the hover.
					for (DescriptionListener listener : descriptionListeners) {
						listener.showDescription(clickedElement);
					}
				}
				notifyHoverListeners(x, y);
			}
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			int x = e.getX();
			int y = e.getY();

			if (zoomMode) {
				updateSize(e);
			} else {
			notifyHoverListeners(x, y);
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			int x = e.getX();
			int y = e.getY();

			if (zoomMode) {
				updateSize(e);
				// The new bounds come from the band as drawn, which is positive in width also
				// for a drag to the left. Both are converted before either is set, against the
				// old window. Setting currentRect to null afterwards hides the band.
				long newBeginning = convertScreenXToGraph(rectToDraw.x);
				long newEnd = convertScreenXToGraph(rectToDraw.x + rectToDraw.width);
				setBeginning(newBeginning);
				setEnd(newEnd);
				currentRect = null;
				repaint();
			} else {
				notifyHoverListeners(x, y);
			}
		}
		
		@Override
		public void mouseMoved(MouseEvent e) {
			int x = e.getX();
			int y = e.getY();

			if (!zoomMode) {
				notifyHoverListeners(x, y);
			}
		}

		void updateSize(MouseEvent e) {
			int x = e.getX();
			int y = e.getY();
			// The size is relative to the press point and becomes negative when dragging left or
			// up; updateDrawableRect normalizes it.
			currentRect.setSize(x - currentRect.x, y - currentRect.y);
			updateDrawableRect(getWidth(), getHeight());
			repaint();
		}
	}

	private void notifyHoverListeners(int x, int y) {
		GraphElement element = null;
		if (getShownElements().size() > 0) {
			// With no shown elements the listeners get a null element, since there is no row to
			// index.
			element = getShownElements().get(convertScreenYToGraph(y));
		}
		long graphX = convertScreenXToGraph(x);
		for (HoverListener listener : hoverListeners) {
			listener.mouseHovered(graphX, element);
		}
	}

	private void eraseCaches() {
		shownElements = null;
	}

	private List<GraphElement> getShownElements() {
		if (shownElements == null) {
			// Rebuilt lazily, so several setter calls in a row cost only one rebuild.
			extractShownElements();
		}
		return shownElements;
	}

	private void paintElement(Graphics g, GraphElement element, int pos) {
		int x1 = getElementLeft(element);
		int x2 = getElementRight(element);
		int y1 = getElementTop(pos);
		int y2 = getElementBottom(pos);

		boolean isInFocus = elementsInFocus.contains(element.getId());
		g.setColor(isInFocus ? colorer.getHighlightBarColor() : colorer.chooseBarColor(element));
		g.fillRect(x1, y1, x2 - x1, y2 - y1);
		
		g.setColor(isInFocus ? colorer.getHighlightBorderColor() : colorer.chooseBorderColor(element));
		g.drawRect(x1, y1, x2 - x1, y2 - y1);
	}

	private String[] units = { "ms", "10 ms", "100 ms", "s", "10 s", "100 s",
			"1000 s", "10000 s", "Too much.." };

	private void paintTimeLine(Graphics g) {
		// The time span in milliseconds picks the unit and the tick positions through the
		// calculator.
		long millisecondsShown = end - beginning;
		timeLineCalculator.setMax(millisecondsShown);
		g.setColor(Color.BLACK);
		int fontHeight = g.getFontMetrics().getHeight();
		int markerHeight = fontHeight;
		// The axis sits one and a half font heights above the bottom, leaving room for tick
		// numbers below and the unit text above.
		int lineY = getHeight() - (int) (fontHeight * 1.5);
		int lineHeight = markerHeight / 2;
		int unitTextBaseY = getHeight() - fontHeight - markerHeight;
		g.drawLine(0, lineY, getWidth(), lineY);
		g.drawLine(getWidth() - lineHeight, lineY - lineHeight, getWidth(),
				lineY);
		g.drawLine(getWidth() - lineHeight, lineY + lineHeight, getWidth(),
				lineY);
		// The unit index is clamped so a factor past the table shows the last entry instead of
		// going out of bounds.
		String unit = units[Math.min(units.length - 1,
				timeLineCalculator.getMultiplicationFactor())];
		g.drawString("Unit: " + unit + ". " + "Window left: "
				+ dateToString(beginning) + ". Window right: "
				+ dateToString(end) + ".", 10, unitTextBaseY);
		for (int i = 0; i < timeLineCalculator.getNumberOfPoints(); ++i) {
			int x = convertGraphXToScreen(timeLineCalculator.pointNumber(i)
					+ getBeginning());
			g.drawLine(x, lineY - markerHeight / 2, x, lineY + markerHeight / 2);
			g.drawString("" + i, x, getHeight() - 2);
		}
	}

	private String dateToString(long time) {
		calendar.setTimeInMillis(time);
		// HOUR is the 12-hour field and no field is zero padded, so a time prints like 9:5:3.7.
		return "" + calendar.get(Calendar.HOUR) + ":"
				+ calendar.get(Calendar.MINUTE) + ":"
				+ calendar.get(Calendar.SECOND) + "."
				+ calendar.get(Calendar.MILLISECOND);
	}

	private void updateDrawableRect(int compWidth, int compHeight) {
		int x = currentRect.x;
		int y = currentRect.y;
		int width = currentRect.width;
		int height = currentRect.height;

		// Make the width and height positive, if necessary.
		if (width < 0) {
			// A drag to the left from x=100 to x=40 gives width -60, turned into width 60 starting
			// at x=41; a start past the left edge is cut at 0 and the width shrunk to match.
			width = 0 - width;
			x = x - width + 1;
			if (x < 0) {
				width += x;
				x = 0;
			}
		}
		if (height < 0) {
			height = 0 - height;
			y = y - height + 1;
			if (y < 0) {
				height += y;
				y = 0;
			}
		}

		// The rectangle shouldn't extend past the drawing area.
		if ((x + width) > compWidth) {
			// Clips the right and bottom edges to the component size passed in.
			width = compWidth - x;
		}
		if ((y + height) > compHeight) {
			height = compHeight - y;
		}

		if (rectToDraw != null) {
			previousRectDrawn.setBounds(rectToDraw.x, rectToDraw.y,
					rectToDraw.width, rectToDraw.height);
			rectToDraw.setBounds(x, y, width, height);
		} else {
			rectToDraw = new Rectangle(x, y, width, height);
		}
	}

	private void extractShownElements() {
		shownElements = new ArrayList<GraphElement>();
		for (GraphElement element : graphElements) {
			if (isElementVisible(element)) {
				shownElements.add(element);
			}
		}
	}

	private boolean isElementVisible(GraphElement element) {
		// Inclusive overlap test: an element from 290 to 320 is shown in a window of 0 to 300.
		if (element.getBeginning() <= getEnd()
				&& element.getEnd() >= getBeginning()) {
			return true;
		}
		return false;
	}

	private int getElementLeft(GraphElement element) {
		return convertGraphXToScreen(element.getBeginning());
	}

	private int getElementRight(GraphElement element) {
		return convertGraphXToScreen(element.getEnd());
	}

	private int getElementTop(int pos) {
		// Row pos takes the slice pos+1 heights up from the bottom; with 400 pixels and 4
		// elements, row 3 has its top at 0.
		return (int) (getHeight() - (pos + 1) * getElementHeight());
	}

	private int getElementBottom(int pos) {
		return (int) (getElementTop(pos) + getElementHeight());
	}

	private double getElementHeight() {
		// Reads the cache field directly, so callers must have built it first through
		// getShownElements.
		if (shownElements.size() > 0) {
			return (double) getHeight() / shownElements.size();
		}
		return 1;
	}

	private int convertGraphXToScreen(long x) {
		long xRange = getEnd() - getBeginning();
		// Scales the offset into the window to the width: window 0..300 at 600 pixels puts time
		// 150 at x=300.
		return (int) ((x - getBeginning()) * getWidth() / xRange);
	}

	private long convertScreenXToGraph(int x) {
		long xRange = getEnd() - getBeginning();
		// Inverse of convertGraphXToScreen: in the same setup, x=300 maps back to 300*300/600 =
		// 150.
		return xRange * x / getWidth() + getBeginning();
	}

	private int convertScreenYToGraph(int y) {
		// Rows are counted from the bottom, so the screen row is subtracted from the highest
		// index: with 4 rows of 100 pixels, y=50 gives index 3.
		int maxValue = getShownElements().size() - 1;
		// Clamp to a valid element index, also when the mouse is dragged outside the area.
		return Math.max(0, Math.min(maxValue, maxValue - (int) (y / getElementHeight())));
	}
}
