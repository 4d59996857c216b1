package mitaza.documentation;

import com.sun.imageio.plugins.png.PNGImageWriter;
import com.sun.imageio.plugins.png.PNGImageWriterSpi;

import java.awt.AWTException;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.stream.FileImageOutputStream;
import javax.swing.JFrame;

/**
 * Saves what is currently on screen inside a frame's bounds to a PNG file.
 */
public class WindowGrabber {

	/**
	 * Grab the contents of the given frame and writes them to the given
	 * file in PNG format.
	 * @param frame Frame to be grabbed
	 * @param fileName Name of the file to write to
	 * @throws AWTException
	 * @throws IOException
	 */
	public static void grabFrame (JFrame frame, String fileName) throws AWTException, IOException {
		// Throws AWTException when the platform does not allow low-level screen access, so this
		// cannot run headless.
		Robot robot = new Robot();
		// Captures screen pixels, not the component. The frame must be visible, and any window
		// lying over it appears in the image.
		Rectangle captureSize = new Rectangle(frame.getBounds());
		BufferedImage screenshot = robot.createScreenCapture(captureSize);
		// Uses the JDK's own PNG writer classes directly instead of looking one up through
		// ImageIO.
		PNGImageWriter writer = new PNGImageWriter(new PNGImageWriterSpi());
		FileImageOutputStream stream = new FileImageOutputStream(new File(fileName));
		try {
			writer.setOutput(stream);
			writer.write(screenshot);
		} finally {
			// Also when the write fails, the file is closed and the writer released.
			writer.dispose();
			stream.close();
		}
	}
}
