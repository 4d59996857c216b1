/*
 * Shows the program's about text in an information message box.
 */
package mitaza.presentation.about;

import javax.swing.JOptionPane;

public class AboutDialog {
    /**
     * The text is HTML, so the label breaks lines at each br tag and the angle brackets around the
     * contact address are written as entities to show up literally.
     */
    private static final String aboutText = "<html>MitaZa<br>" +
                                            "<br>" +
                                            "Copyright (C) 2005  Jane Doe &lt;jane.doe@mail.example&gt;<br>" +
                                            "http://www.site.example/MitaZa" +
                                            "</html>";
    public static void showAboutDialog() {
        JOptionPane.showMessageDialog(null, aboutText, "About MitaZa", JOptionPane.INFORMATION_MESSAGE);
    }
}
