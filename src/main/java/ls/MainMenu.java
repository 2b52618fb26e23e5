package ls;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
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
    private DefaultListModel<String> locationLines = new DefaultListModel<String>();
    private JList<String> locationList = new JList<String>(locationLines);
    /**
     * Runs every change to the locations in turn, off the event thread, so that no two change
     * LocationManager's lists at once.
     */
    private ExecutorService indexer = Executors.newSingleThreadExecutor();

    public MainMenu() {
        super("File Search");
        settings = new SettingManager();
        locations = new LocationManager();
        termManager = new TermManager();
        results.setEditable(false);
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("Locations", locationsPanel());
        tabs.addTab("Results", new JScrollPane(results));
        add(tabs, BorderLayout.CENTER);
        add(status, BorderLayout.SOUTH);
        refreshLocations();
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setSize(900, 650);
        setLocationRelativeTo(null);
    }

    private JPanel locationsPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(locationList), BorderLayout.CENTER);
        JPanel buttons = new JPanel();
        buttons.add(button("Add...", e -> addLocations()));
        buttons.add(button("Index", e -> indexLocations(selectedLocations())));
        buttons.add(button("Remove", e -> removeLocations(selectedLocations())));
        panel.add(buttons, BorderLayout.SOUTH);
        return panel;
    }

    private static JButton button(String text, ActionListener action) {
        JButton button = new JButton(text);
        button.addActionListener(action);
        return button;
    }

    /**
     * The paths of the selected list lines: each line is "PATH -- STATUS".
     */
    private ArrayList<String> selectedLocations() {
        ArrayList<String> paths = new ArrayList<String>();
        for (String line : locationList.getSelectedValuesList()) {
            paths.add(line.substring(0, line.lastIndexOf(" -- ")));
        }
        return paths;
    }

    private void addLocations() {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setMultiSelectionEnabled(true);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File[] folders = chooser.getSelectedFiles();
            index(() -> {
                for (File folder : folders) {
                    locations.addInactiveLocation(folder);
                }
            });
        }
    }

    /**
     * Re-indexes the given locations, or all of them when none is given.
     */
    void indexLocations(ArrayList<String> paths) {
        index(() -> {
            if (paths.isEmpty()) {
                locations.inactivateAll();
            } else {
                locations.inactivate(paths);
            }
        });
    }

    /**
     * Runs mark, which makes locations inactive, then indexes the inactive ones, refreshing the
     * list before and after.
     */
    private void index(Runnable mark) {
        indexer.execute(() -> {
            mark.run();
            refreshLocations();
            locations.indexInactiveLocations();
            refreshLocations();
        });
    }

    private void removeLocations(ArrayList<String> paths) {
        indexer.execute(() -> {
            for (String path : paths) {
                locations.removeLocation(new File(path));
            }
            refreshLocations();
        });
    }

    private void refreshLocations() {
        String[] lines = locations.getLocationsString();
        SwingUtilities.invokeLater(() -> {
            locationLines.clear();
            locationLines.addAll(Arrays.asList(lines));
        });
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
