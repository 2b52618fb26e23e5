package ls;

import java.awt.BorderLayout;
import java.io.File;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The program's main window and its start.
 */
public class MainMenu extends JFrame {

    private SettingManager settings;
    private LocationManager locations;
    private TermManager termManager;
    private JLabel status = new JLabel(" ");
    private JEditorPane results = new JEditorPane("text/html", "");

    public MainMenu() {
        super("File Search");
        settings = new SettingManager();
        locations = new LocationManager();
        termManager = new TermManager();
        results.setEditable(false);
        add(new JScrollPane(results), BorderLayout.CENTER);
        add(status, BorderLayout.SOUTH);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setSize(900, 650);
        setLocationRelativeTo(null);
    }

    public static String getCWD() {
        return System.getProperty("user.dir");
    }

    public void updateStatus(String text) {
        SwingUtilities.invokeLater(() -> status.setText(text));
    }

    public void updateResults(String html) {
        SwingUtilities.invokeLater(() -> results.setText(html));
    }

    public static void main(String[] args) {
        new File(getCWD(), "Settings").mkdirs();
        new File(getCWD(), "Indexes").mkdirs();
        boolean hidden = args.length > 0 && args[0].equals("-h");
        SwingUtilities.invokeLater(() -> {
            MainMenu menu = new MainMenu();
            if (hidden) {
                menu.setExtendedState(JFrame.ICONIFIED);
            }
            menu.setVisible(true);
        });
    }
}
