/*
 * Tests searching in two ways. The first test operates the real window: it types a term, clicks
 * Add Term and Search through a component lookup, and receives the HTML from an overridden
 * updateResults. The second builds Search directly, with one location and each combination of
 * flags, and reads the matched paths out of the HTML links. The assertions pin down
 * case-insensitive term matching and the any-term versus all-terms rule. They also pin down
 * exclusions, path comparison, the file and folder filters and whole-word matching. Finally they
 * check that a location whose index file is missing is left out of the results.
 */
package ls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SearchTest {

    @TempDir
    Path root;
    /**
     * A CompletableFuture completes only once, so it is replaced before every further search.
     */
    private CompletableFuture<String> results = new CompletableFuture<String>();
    private MainMenu menu;

    @BeforeEach
    public void freshWorkDir() throws Exception {
        WorkDir.reset();
    }

    private void openMenu() throws Exception {
        // The override keeps the window's behaviour through super and then hands the HTML to the
        // waiting test.
        SwingUtilities.invokeAndWait(() -> menu = new MainMenu() {
            @Override
            public void updateResults(String html) {
                super.updateResults(html);
                results.complete(html);
            }
        });
    }

    private File file(String path) throws Exception {
        Path file = root.resolve(path);
        Files.createDirectories(file.getParent());
        // Each file holds its own relative path as content and is returned as a File.
        return Files.writeString(file, path).toFile();
    }

    /**
     * Depth-first search for the first component of the type, in tree order. With a null text any
     * component of the type matches. With text, the cast to AbstractButton means text works only
     * for button types. Two buttons are labelled "Remove", and this would return the one on the
     * Locations tab, which comes first.
     */
    static <T extends Component> T find(Container container, Class<T> type, String text) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component) && (text == null || text.equals(((AbstractButton) component).getText()))) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container) component, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void searchScreenShowsTheMatchesOfAllLocations() throws Exception {
        File first = file("one/report-2024.txt");
        File second = file("two/old/report-final.txt");
        file("two/notes.txt");
        LocationManager locations = new LocationManager();
        locations.addAndIndex(new File[] {first.getParentFile(), second.getParentFile().getParentFile()});
        openMenu();
        // All three clicks run in one event-thread task. Since no location is selected, Search
        // covers every location.
        SwingUtilities.invokeAndWait(() -> {
            find(menu.getContentPane(), JTextField.class, null).setText("Report");
            find(menu.getContentPane(), AbstractButton.class, "Add Term").doClick();
            find(menu.getContentPane(), AbstractButton.class, "Search").doClick();
        });
        String html = results.get(10, TimeUnit.SECONDS);
        // "Report" matches both report files despite the different case, and notes.txt does not
        // match.
        assertTrue(html.startsWith("Results: 2"));
        for (File match : new File[] {first, second}) {
            String parent = match.getParent();
            // Each hit shows its name linked to its full path and its parent folder linked to the
            // parent's path.
            assertTrue(html.contains("<a href=\"" + match + "\">" + match.getName() + "</a>"));
            assertTrue(html.contains("<a href=\"" + parent + "\">" + parent + "</a>"));
        }
        assertFalse(html.contains("notes.txt"));

        results = new CompletableFuture<String>();
        // With the first location's index gone, getLocations leaves that location out, so only the
        // match in "two" remains.
        Files.delete(locations.getLocation(first).getIndex().toPath());
        SwingUtilities.invokeAndWait(() -> find(menu.getContentPane(), AbstractButton.class, "Search").doClick());
        html = results.get(10, TimeUnit.SECONDS);
        assertTrue(html.startsWith("Results: 1"));
        assertTrue(html.contains(second.getName()));
    }

    /**
     * or picks the any-term style. Hits are the href of each table row's first cell, made relative
     * to loc. The Location always comes from loc, while the searched folder may be a subfolder of
     * it.
     */
    private List<String> search(String folder, List<String> terms, List<String> exclusions, boolean or,
            boolean files, boolean folders, boolean path, boolean wholeWord) throws Exception {
        results = new CompletableFuture<String>();
        Location location = new LocationManager().getLocation(root.resolve("loc").toFile());
        new Search(menu, new File[] {root.resolve(folder).toFile()}, new ArrayList<Location>(List.of(location)),
                new ArrayList<String>(terms), new ArrayList<String>(exclusions), or, files, folders, path, wholeWord);
        List<String> hits = new ArrayList<String>();
        // Only links that open a row's first cell are collected, so the parent-folder links are
        // not counted.
        Matcher hit = Pattern.compile("<tr[^>]*><td><a href=\"([^\"]*)\"").matcher(results.get(10, TimeUnit.SECONDS));
        while (hit.find()) {
            hits.add(root.resolve("loc").relativize(Path.of(hit.group(1))).toString());
        }
        return hits;
    }

    @Test
    public void searchRules() throws Exception {
        file("loc/alpha beta.txt");
        file("loc/alpha dir/Gamma.txt");
        new LocationManager().addAndIndex(new File[] {root.resolve("loc").toFile()});
        openMenu();
        List<String> none = List.of();
        List<String> both = List.of("alpha", "beta");
        // All terms required: only "alpha beta.txt" holds both alpha and beta.
        assertEquals(List.of("alpha beta.txt"), search("loc", both, none, false, true, true, false, false));
        // Any term: "alpha dir" also matches. Gamma.txt matches only through its path, and path
        // comparison is off here.
        assertEquals(List.of("alpha beta.txt", "alpha dir"), search("loc", both, none, true, true, true, false, false));
        assertEquals(List.of("alpha dir"), search("loc", both, List.of("beta"), true, true, true, false, false));

        List<String> alpha = List.of("alpha");
        // With path comparison on, Gamma.txt matches alpha through its parent folder; files are
        // listed before folders.
        assertEquals(List.of("alpha beta.txt", "alpha dir/Gamma.txt", "alpha dir"), search("loc", alpha, none, false, true, true, true, false));
        assertEquals(List.of("alpha beta.txt", "alpha dir/Gamma.txt"), search("loc", alpha, none, false, true, false, true, false));
        assertEquals(List.of("alpha dir"), search("loc", alpha, none, false, false, true, true, false));

        assertEquals(List.of("alpha beta.txt", "alpha dir"), search("loc", alpha, none, false, true, true, false, true));
        // Under whole-word matching "alph" matches nothing, while "beta.txt" matches the file
        // name.
        assertEquals(List.of("alpha beta.txt"), search("loc", List.of("beta.txt", "alph"), none, true, true, true, false, true));

        // Searching the subfolder with no terms returns only the file inside it, not the subfolder
        // itself.
        assertEquals(List.of("alpha dir/Gamma.txt"), search("loc/alpha dir", none, none, false, true, true, true, false));
    }
}
