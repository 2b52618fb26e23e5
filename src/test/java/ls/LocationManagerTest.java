/*
 * Drives LocationManager through adding, indexing, reloading and removing locations, and through
 * re-indexing a folder that has been deleted, on two folders that each hold a.txt and sub/b.txt.
 * The assertions fix the "PATH -- STATUS" line format that MainMenu's paths() splits. They fix the
 * index file's line order, with files first and folders after. They check that a fresh
 * LocationManager reads back the same lines and that removal deletes the index. Finally they check
 * that a deleted folder shows "Indexing" after inactivateAll and "Error Indexing" after indexing.
 */
package ls;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class LocationManagerTest {

    @TempDir
    Path root;

    @BeforeEach
    public void freshWorkDir() throws IOException {
        WorkDir.reset();
    }

    private File folder(String path) throws IOException {
        Path folder = Files.createDirectories(root.resolve(path));
        Files.createDirectories(folder.resolve("sub"));
        Files.writeString(folder.resolve("sub/b.txt"), "b");
        Files.writeString(folder.resolve("a.txt"), "a");
        return folder.toFile();
    }

    /**
     * Returns the text after the last " -- "; adding 4, the separator's length, skips past it.
     */
    private static String status(String line) {
        return line.substring(line.lastIndexOf(" -- ") + 4);
    }

    @Test
    public void addsIndexesKeepsAndRemovesLocations() throws IOException {
        File data = folder("data");
        File data2 = folder("data2");
        LocationManager manager = new LocationManager();
        // data/sub lies inside data, and only two lines are expected afterwards, so adding it must
        // not create a line of its own.
        manager.addAndIndex(new File[] {data, new File(data, "sub")});
        manager.addInactiveLocation(data2);
        manager.indexInactiveLocations();

        String[] lines = manager.getLocationsString();
        assertEquals(2, lines.length);
        assertTrue(lines[0].startsWith(data.getAbsolutePath() + " -- Indexed: "));
        assertTrue(lines[1].startsWith(data2.getAbsolutePath() + " -- Indexed: "));
        File index = manager.getLocation(data).getIndex();
        // Paths are joined with "/", so this expectation holds only where that is the file
        // separator.
        assertEquals(List.of(data + "/a.txt", data + "/sub/b.txt", data + "/sub"),
                Files.readAllLines(index.toPath()));

        // A new manager must list the same lines, so locations and their statuses survive a
        // restart.
        LocationManager reloaded = new LocationManager();
        assertArrayEquals(lines, reloaded.getLocationsString());
        reloaded.removeLocation(data);
        assertFalse(index.exists());
        assertEquals(1, new LocationManager().getLocationsString().length);

        // Deleting data2's contents and then the folder itself makes the next indexing of that
        // location fail.
        Files.delete(data2.toPath().resolve("a.txt"));
        Files.delete(data2.toPath().resolve("sub/b.txt"));
        Files.delete(data2.toPath().resolve("sub"));
        Files.delete(data2.toPath());
        reloaded.inactivateAll();
        assertEquals("Indexing", status(reloaded.getLocationsString()[0]));
        reloaded.indexInactiveLocations();
        assertEquals("Error Indexing", status(reloaded.getLocationsString()[0]));
    }
}
