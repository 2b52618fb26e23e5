/*
 * Checks that saved settings are read back by fresh SettingManager instances and that Start with
 * Windows controls a startup line under the current user's Run key. It reads that line from the
 * file named by the REG_STUB_FILE environment variable. A first SettingManager must leave the line
 * present; a save with the option off must remove it. Two later loads must return every saved
 * value and leave the line absent. The saved weekday, hour and minute sit at the top of the ranges
 * that MainMenu's combo box and spinners allow.
 */
package ls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class SettingManagerTest {

    @BeforeEach
    public void freshWorkDir() throws Exception {
        WorkDir.reset();
    }

    /**
     * True only for a line under the current user's Run key that ends with " -h", the flag main
     * reads to open the window iconified. Path.of throws NullPointerException when the variable is
     * unset.
     */
    private static boolean runEntry() throws Exception {
        Path registry = Path.of(System.getenv("REG_STUB_FILE"));
        for (String line : Files.readAllLines(registry)) {
            if (line.startsWith("HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Run\\")
                    && line.endsWith(" -h")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void savedSettingsAreReadBackAndStartWithWindowsFollows() throws Exception {
        SettingManager settings = new SettingManager();
        assertTrue(runEntry());
        settings.setAutoIndexing(false);
        settings.setStartWithWindows(false);
        settings.setComparePath(false);
        settings.setSearchFiles(false);
        settings.setSearchFolders(false);
        settings.setSearchStyle(true);
        settings.setDailyIndexing(false);
        settings.setWholeWord(true);
        settings.setWeekday(6);
        settings.setHour(23);
        settings.setMinute(59);
        settings.saveSettings();
        assertFalse(runEntry());
        // Loading twice checks that loading neither changes the stored values nor creates the Run
        // entry again.
        for (int restart = 0; restart < 2; restart++) {
            SettingManager loaded = new SettingManager();
            assertEquals(List.of(false, false, false, false, false, true, false, true),
                    List.of(loaded.isAutoIndexing(), loaded.isStartWithWindows(), loaded.isComparePath(),
                            loaded.isSearchFiles(), loaded.isSearchFolders(), loaded.isSearchStyle(),
                            loaded.isDailyIndexing(), loaded.isWholeWord()));
            assertEquals(List.of(6, 23, 59), List.of(loaded.getWeekday(), loaded.getHour(), loaded.getMinute()));
        }
        assertFalse(runEntry());
    }
}
