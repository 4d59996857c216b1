package mitaza.test.presentation.overview;

import java.awt.event.MouseEvent;

import junit.framework.TestCase;

import mitaza.graph.coloring.Colorer;
import mitaza.presentation.overview.impl.GraphArea;

/**
 * Zooms the overview as a user does: in zoom mode, press, drag and release the mouse.
 */
public class GraphAreaTest extends TestCase {

    private GraphArea area;

    protected void setUp() {
        area = new GraphArea(new Colorer());
        area.setSize(600, 100);
        area.setZoomMode(true);
    }

    public void testZoomToDraggedBand() {
        // given -> 1 ms per pixel
        area.setBeginning(1000);
        area.setEnd(1600);

        // when -> From x=100 to the right up to x=300
        drag(100, 300);

        // then
        assertEquals(1100, area.getBeginning());
        assertEquals(1300, area.getEnd());

        // when -> From x=400 to the left down to x=100, in the window 1100..1300 of 1/3 ms per pixel
        drag(400, 100);

        // then -> The band drawn covers x=101..400
        assertEquals(1133, area.getBeginning());
        assertEquals(1233, area.getEnd());
    }

    private void drag(int fromX, int toX) {
        mouse(MouseEvent.MOUSE_PRESSED, fromX);
        mouse(MouseEvent.MOUSE_DRAGGED, toX);
        mouse(MouseEvent.MOUSE_RELEASED, toX);
    }

    private void mouse(int id, int x) {
        area.dispatchEvent(new MouseEvent(area, id, 0, 0, x, 50, 1, false, MouseEvent.BUTTON1));
    }
}
