/*
 * Opens a Swing window with three plain buttons, and each click starts a new background thread
 * that sleeps for one, two or three seconds, simulating slow work without logging anything itself.
 * Handing the sleep to a separate thread keeps the event dispatch thread free, so the window stays
 * responsive and several clicks can run overlapping sleeps at once.
 */
package ixbelio;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class LogGeneratorWithoutInstrumentation {
    private JButton type1;
    private JButton type2;
    private JButton type3;

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                LogGeneratorWithoutInstrumentation generator = new LogGeneratorWithoutInstrumentation();
                generator.createAndShowGUI();
            }
        });
    }

    private void createAndShowGUI() {
        try {
            // A failure to switch to the system look and feel is printed, and the default one is
            // kept.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        JFrame frame = new JFrame("LogGenerator");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        Action type1Action = new AbstractAction("Type1") {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // A fresh thread per click means clicking Type1 three times quickly gives three
                // concurrent one-second sleeps, with no limit on how many run at once.
                Runnable r = new Runnable() {
                    public void run() {
                        heavyMethod1();
                    }
                };
                new Thread(r).start();
            }
        };

        Action type2Action = new AbstractAction("Type2") {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                Runnable r = new Runnable() {
                    public void run() {
                        heavyMethod2();
                    }
                };
                new Thread(r).start();
            }
        };

        Action type3Action = new AbstractAction("Type3") {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                Runnable r = new Runnable() {
                    public void run() {
                        heavyMethod3();
                    }
                };
                new Thread(r).start();
            }
        };

        type1 = new JButton(type1Action);
        type2 = new JButton(type2Action);
        type3 = new JButton(type3Action);

        JPanel controls = new JPanel();
        controls.setLayout(new BoxLayout(controls, BoxLayout.PAGE_AXIS));
        controls.add(type1);
        controls.add(type2);
        controls.add(type3);

        frame.add(controls);

        //Display the window.
        frame.pack();
        frame.setVisible(true);
    }

    /**
     * Sleeps 1000 ms on the calling worker thread; if interrupted, the stack trace is printed and
     * the method returns early without resuming the sleep.
     */
    private void heavyMethod1() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    /**
     * Same pattern as the one-second method, here 2000 ms.
     */
    private void heavyMethod2() {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    private void heavyMethod3() {
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
