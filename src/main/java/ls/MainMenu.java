/*
 * Builds a three-tab Swing window for managing search locations, entering search terms and editing
 * settings. Every change to the locations goes through one single-thread executor, which marks
 * locations inactive and then indexes them, and pushes refreshed lines to the list model through
 * invokeLater. A search uses the selected locations, or all of them when none is selected, and
 * refuses to start while any of them is inactive. It then runs a Search on a new thread, which
 * reports back through updateStatus and updateResults; the searching flag drops progress messages
 * that arrive after the results. A ten-second Swing timer calls indexOnSchedule, and main creates
 * the Settings and Indexes folders before opening the window.
 */
package ls;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.HyperlinkEvent;

/**
 * The program's main window and its start.
 */
public class MainMenu extends JFrame {

    private SettingManager settings;
    private LocationManager locations;
    private TermManager termManager;
    /**
     * Starts as a single space rather than empty, so the label keeps the height of a text row
     * before the first message.
     */
    private JLabel status = new JLabel(" ");
    /**
     * Search results arrive here as HTML whose link targets are file or folder paths, which the
     * hyperlink listener opens.
     */
    private JEditorPane results = new JEditorPane("text/html", "");
    /**
     * Holds one "PATH -- STATUS" line per location; refreshLocations replaces its contents on the
     * event thread, and paths() splits the lines back into paths.
     */
    private DefaultListModel<String> locationLines = new DefaultListModel<String>();
    private JList<String> locationList = new JList<String>(locationLines);
    /**
     * Runs every change to the locations in turn, off the event thread, so that no two change
     * LocationManager's lists at once.
     */
    private ExecutorService indexer = Executors.newSingleThreadExecutor();
    private JTextField termField = new JTextField(30);
    /**
     * Terms, Inactive Terms, Exclusions and Inactive Exclusions, in that order.
     */
    private JList<String>[] termLists = new JList[4];
    /**
     * True from the start of a search until its results are shown; read and set on the event
     * thread only.
     */
    private boolean searching = false;
    /**
     * Auto Indexing, Start with Windows, Compare Path, Search Files, Search Folders, Search Style,
     * Daily Indexing and Whole Word, in that order.
     */
    private JCheckBox[] settingBoxes = new JCheckBox[8];
    /**
     * The selected index is the stored weekday, with 0 for Sunday, which matches indexOnSchedule's
     * DAY_OF_WEEK - 1.
     */
    private JComboBox<String> weekday = new JComboBox<String>(new String[] {"Sunday", "Monday",
        "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"});
    /**
     * Both spinners hold Integer values bounded to a valid hour and minute, which is why
     * saveSettings can cast their values to Integer.
     */
    private JSpinner hour = new JSpinner(new SpinnerNumberModel(0, 0, 23, 1));
    private JSpinner minute = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
    /**
     * The minute, counted from the epoch, in which the schedule last started an indexing.
     */
    private long scheduledMinute = -1;

    /**
     * The managers are created before the panels because settingsPanel reads its initial values
     * from settings. refreshLocations runs only after the list exists.
     */
    public MainMenu() {
        super("File Search");
        settings = new SettingManager();
        locations = new LocationManager();
        termManager = new TermManager();
        results.setEditable(false);
        // getDescription returns the link target as written in the HTML, which is the full path of
        // the matched file or its parent folder.
        results.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                open(new File(e.getDescription()));
            }
        });
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("Locations", locationsPanel());
        tabs.addTab("Search", searchPanel());
        tabs.addTab("Settings", settingsPanel());
        add(tabs, BorderLayout.CENTER);
        add(status, BorderLayout.SOUTH);
        // Called here on the event thread, so the model update is queued and the list fills just
        // after the constructor returns.
        refreshLocations();
        // A Swing Timer fires on the event thread, so scheduled checks never race with searches or
        // edits to the settings. Firing every ten seconds checks a matching minute about six
        // times, and scheduledMinute turns all but the first into no-ops.
        new Timer(10000, e -> indexOnSchedule(Calendar.getInstance())).start();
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

    private JPanel searchPanel() {
        JPanel fieldRow = new JPanel();
        fieldRow.add(termField);
        fieldRow.add(button("Add Term", e -> addTerm(true)));
        fieldRow.add(button("Add Exclusion", e -> addTerm(false)));
        fieldRow.add(button("Search", e -> search()));
        JPanel lists = new JPanel(new GridLayout(1, 4, 5, 0));
        String[] titles = {"Terms", "Inactive Terms", "Exclusions", "Inactive Exclusions"};
        for (int i = 0; i < termLists.length; i++) {
            JList<String> list = new JList<String>(new DefaultListModel<String>());
            // Selecting in one list clears the other three, so a button acts on only one list's
            // selection. Clearing another list fires that list's listener too, but its selection
            // is then empty, so the clearing does not cascade.
            list.addListSelectionListener(e -> {
                if (!list.isSelectionEmpty()) {
                    for (JList<String> other : termLists) {
                        if (other != list) {
                            other.clearSelection();
                        }
                    }
                }
            });
            JScrollPane scroll = new JScrollPane(list);
            scroll.setBorder(BorderFactory.createTitledBorder(titles[i]));
            lists.add(scroll);
            termLists[i] = list;
        }
        JPanel listButtons = new JPanel();
        listButtons.add(button("Activate/Deactivate", e -> changeSelectedTerms(true)));
        listButtons.add(button("Remove", e -> changeSelectedTerms(false)));
        listButtons.add(button("Clear Terms", e -> {
            termManager.clearAll();
            refreshTerms();
        }));
        JPanel top = new JPanel(new BorderLayout());
        top.add(fieldRow, BorderLayout.NORTH);
        top.add(lists, BorderLayout.CENTER);
        top.add(listButtons, BorderLayout.SOUTH);
        // Fixes the four lists at 150 pixels high. The panel holding them sits in NORTH and so
        // gets its preferred height, while BorderLayout stretches the width and overrides the 0.
        lists.setPreferredSize(new Dimension(0, 150));
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(top, BorderLayout.NORTH);
        panel.add(new JScrollPane(results), BorderLayout.CENTER);
        return panel;
    }

    private JPanel settingsPanel() {
        // names and values must follow the same order as settingBoxes, because saveSettings reads
        // the boxes back by position.
        String[] names = {"Auto Indexing", "Start with Windows", "Compare Path", "Search Files",
            "Search Folders", "Search Style (checked: any term, unchecked: all terms)",
            "Daily Indexing", "Whole Word"};
        boolean[] values = {settings.isAutoIndexing(), settings.isStartWithWindows(),
            settings.isComparePath(), settings.isSearchFiles(), settings.isSearchFolders(),
            settings.isSearchStyle(), settings.isDailyIndexing(), settings.isWholeWord()};
        JPanel boxes = new JPanel(new GridLayout(0, 1));
        for (int i = 0; i < settingBoxes.length; i++) {
            settingBoxes[i] = new JCheckBox(names[i], values[i]);
            boxes.add(settingBoxes[i]);
        }
        // JComboBox.setSelectedIndex throws IllegalArgumentException for an index outside -1 to 6,
        // so the stored weekday must fit that range.
        weekday.setSelectedIndex(settings.getWeekday());
        hour.setValue(settings.getHour());
        minute.setValue(settings.getMinute());
        JPanel time = new JPanel();
        time.add(new JLabel("Indexing day:"));
        time.add(weekday);
        time.add(new JLabel("Hour:"));
        time.add(hour);
        time.add(new JLabel("Minute:"));
        time.add(minute);
        time.add(button("Save", e -> saveSettings()));
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(boxes, BorderLayout.NORTH);
        panel.add(time, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Copies each checkbox, by its index in settingBoxes, and the day and time fields into
     * settings, then saves them with settings.saveSettings. SettingManagerTest shows that a save
     * with Start with Windows off removes the startup registry entry.
     */
    private void saveSettings() {
        settings.setAutoIndexing(settingBoxes[0].isSelected());
        settings.setComparePath(settingBoxes[2].isSelected());
        settings.setSearchFiles(settingBoxes[3].isSelected());
        settings.setSearchFolders(settingBoxes[4].isSelected());
        settings.setSearchStyle(settingBoxes[5].isSelected());
        settings.setDailyIndexing(settingBoxes[6].isSelected());
        settings.setWholeWord(settingBoxes[7].isSelected());
        settings.setWeekday(weekday.getSelectedIndex());
        settings.setHour((Integer) hour.getValue());
        settings.setMinute((Integer) minute.getValue());
        settings.setStartWithWindows(settingBoxes[1].isSelected());
        settings.saveSettings();
        status.setText("Settings saved");
    }

    /**
     * Re-indexes all locations when Auto Indexing is on and now is the set minute: of every day
     * with Daily Indexing, else of the set weekday (0 is Sunday). Returns whether it did.
     */
    boolean indexOnSchedule(Calendar now) {
        // Integer division gives whole minutes since the epoch, so 14:30:00 and 14:30:40 share one
        // value and the second call in that minute does nothing.
        long thisMinute = now.getTimeInMillis() / 60000;
        // DAY_OF_WEEK counts Sunday as 1, so for a Wednesday it gives 4, and subtracting 1 yields
        // 3, the stored index. Daily Indexing skips the weekday test altogether.
        if (settings.isAutoIndexing() && thisMinute != scheduledMinute
                && (settings.isDailyIndexing() || now.get(Calendar.DAY_OF_WEEK) - 1 == settings.getWeekday())
                && now.get(Calendar.HOUR_OF_DAY) == settings.getHour()
                && now.get(Calendar.MINUTE) == settings.getMinute()) {
            // Recorded before indexing starts, so the later timer ticks in the same minute find it
            // equal and return false.
            scheduledMinute = thisMinute;
            // An empty list makes indexLocations mark every location inactive before indexing.
            indexLocations(new ArrayList<String>());
            return true;
        }
        return false;
    }

    private static JButton button(String text, ActionListener action) {
        JButton button = new JButton(text);
        button.addActionListener(action);
        return button;
    }

    private ArrayList<String> selectedLocations() {
        return paths(locationList.getSelectedValuesList());
    }

    /**
     * The paths of location lines: each line is "PATH -- STATUS".
     */
    private static ArrayList<String> paths(List<String> lines) {
        ArrayList<String> paths = new ArrayList<String>();
        for (String line : lines) {
            paths.add(line.substring(0, line.lastIndexOf(" -- ")));
        }
        return paths;
    }

    /**
     * The chooser runs on the event thread. The chosen folders are then added and indexed on the
     * indexer thread, together with any other location that is inactive at that moment.
     */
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
    private void indexLocations(ArrayList<String> paths) {
        // paths is captured when the call is made, so later selection changes do not alter which
        // locations are marked.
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

    /**
     * Runs on the indexer, so a removal waits for any indexing in progress. LocationManagerTest
     * shows that removeLocation also deletes the location's index file.
     */
    private void removeLocations(ArrayList<String> paths) {
        indexer.execute(() -> {
            for (String path : paths) {
                locations.removeLocation(new File(path));
            }
            refreshLocations();
        });
    }

    /**
     * Reads the lines on the calling thread, which may be the indexer, and touches the model only
     * on the event thread. Replacing the model's contents drops the current selection in the list.
     */
    private void refreshLocations() {
        String[] lines = locations.getLocationsString();
        SwingUtilities.invokeLater(() -> {
            locationLines.clear();
            locationLines.addAll(Arrays.asList(lines));
        });
    }

    /**
     * Empty text is ignored, but text made only of spaces is not empty and is added. Both buttons
     * add to the active list.
     */
    private void addTerm(boolean term) {
        String text = termField.getText();
        if (text.isEmpty()) {
            return;
        }
        if (term) {
            termManager.addTerm(true, text);
        } else {
            termManager.addExclusion(true, text);
        }
        termField.setText("");
        refreshTerms();
    }

    /**
     * Moves the selected entries to the other list of their kind, or removes them.
     */
    private void changeSelectedTerms(boolean move) {
        // Even indices are active lists and odd ones inactive; indices 0 and 1 hold terms, 2 and 3
        // exclusions. For example, a value selected in Inactive Exclusions (index 3) gives active
        // = false, and the Activate/Deactivate button calls moveExclusion(false, value).
        for (int i = 0; i < termLists.length; i++) {
            boolean active = i % 2 == 0;
            for (String value : termLists[i].getSelectedValuesList()) {
                if (i < 2 && move) {
                    termManager.moveTerm(active, value);
                } else if (i < 2) {
                    termManager.removeTerm(active, value);
                } else if (move) {
                    termManager.moveExclusion(active, value);
                } else {
                    termManager.removeExclusion(active, value);
                }
            }
        }
        // Rebuilds all four lists once, after every selected value has been handled.
        refreshTerms();
    }

    private void refreshTerms() {
        // The rows must follow termLists' order: active terms, inactive terms, active exclusions,
        // inactive exclusions.
        String[][] values = {termManager.getTermsArray(true), termManager.getTermsArray(false),
            termManager.getExclusionsArray(true), termManager.getExclusionsArray(false)};
        for (int i = 0; i < termLists.length; i++) {
            DefaultListModel<String> model = (DefaultListModel<String>) termLists[i].getModel();
            model.clear();
            model.addAll(Arrays.asList(values[i]));
        }
    }

    /**
     * Searches the locations selected on the Locations screen, or all of them when none is.
     */
    private void search() {
        ArrayList<String> paths = selectedLocations();
        if (paths.isEmpty()) {
            // With nothing selected, the paths come straight from the manager rather than from the
            // list model, so locations not yet shown in the list are included.
            paths = paths(Arrays.asList(locations.getLocationsString()));
        }
        File[] folders = new File[paths.size()];
        for (int i = 0; i < folders.length; i++) {
            folders[i] = new File(paths.get(i));
        }
        // If any chosen location is still inactive, only the message is shown and searching stays
        // false.
        if (!locations.getInactiveLocations(folders).isEmpty()) {
            status.setText("Locations are being indexed: please wait, then search again.");
            return;
        }
        // Search pairs the i-th folder with the i-th location, and getLocations leaves out the
        // locations that have no index.
        ArrayList<Location> searchLocations = locations.getLocations(folders);
        // Built from searchLocations rather than folders, so the two arrays keep the same length
        // and order.
        File[] searchFiles = new File[searchLocations.size()];
        for (int i = 0; i < searchFiles.length; i++) {
            searchFiles[i] = searchLocations.get(i).getFolder();
        }
        // Copies of the active terms and exclusions, so edits made on the event thread while the
        // search runs do not change its input.
        ArrayList<String> terms = new ArrayList<String>(termManager.getTermsList(true));
        ArrayList<String> exclusions = new ArrayList<String>(termManager.getExclusionsList(true));
        // Set before the thread starts, so progress sent through updateStatus is shown from the
        // first message on.
        searching = true;
        status.setText("Searching");
        // The search runs on its own thread, keeping the window responsive. It delivers its HTML
        // through updateResults, which SearchTest relies on.
        new Thread(() -> {
            try {
                new Search(this, searchFiles, searchLocations, terms, exclusions,
                        settings.isSearchStyle(), settings.isSearchFiles(), settings.isSearchFolders(),
                        settings.isComparePath(), settings.isWholeWord());
            } catch (InterruptedException ex) {
                Logger.getLogger(MainMenu.class.getName()).log(Level.SEVERE, null, ex);
            }
        }).start();
    }

    /**
     * Failures, including a platform without desktop support, are only logged; no message appears
     * in the window.
     */
    private void open(File file) {
        try {
            Desktop.getDesktop().open(file);
        } catch (IOException | UnsupportedOperationException ex) {
            Logger.getLogger(MainMenu.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Both the Settings and the Indexes folder are created under this directory by main.
     */
    public static String getCWD() {
        return System.getProperty("user.dir");
    }

    /**
     * Shows a search's progress; one that comes after the search's results is dropped.
     */
    public void updateStatus(String text) {
        SwingUtilities.invokeLater(() -> {
            if (searching) {
                status.setText(text);
            }
        });
    }

    /**
     * Clearing the flag, showing the HTML and setting the status happen in one event, so no
     * progress message can land between them.
     */
    public void updateResults(String html) {
        SwingUtilities.invokeLater(() -> {
            searching = false;
            results.setText(html);
            status.setText("Search finished");
        });
    }

    /**
     * mkdirs does nothing when the folders already exist. Only a first argument of "-h" opens the
     * window iconified, and SettingManagerTest expects the startup registry entry to end with that
     * flag.
     */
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
