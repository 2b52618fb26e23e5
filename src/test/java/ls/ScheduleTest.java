/*
 * Indexes two empty folders and backdates their index files. It saves a schedule for weekday 3 at
 * 14:30 and builds MainMenu on the event thread, then calls indexOnSchedule directly with fixed
 * calendars. The wrong day and the minute before must return false, the set minute true, and a
 * later second in that same minute false again. It then polls for up to ten seconds until the
 * indexer has rewritten the index files, and checks that both were.
 */
package ls;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.GregorianCalendar;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ScheduleTest {

    @TempDir
    Path root;
    private MainMenu menu;

    @Test
    public void indexesAllLocationsOnceAtTheSetMinuteOfTheSetWeekday() throws Exception {
        WorkDir.reset();
        File[] folders = {Files.createDirectories(root.resolve("one")).toFile(),
            Files.createDirectories(root.resolve("two")).toFile()};
        LocationManager locations = new LocationManager();
        locations.addAndIndex(folders);
        File[] indexes = new File[2];
        for (int i = 0; i < 2; i++) {
            indexes[i] = locations.getLocation(folders[i]).getIndex();
            // A last-modified time of 1000000 ms lies far in the past, so any rewrite by the
            // indexer shows as a larger value.
            indexes[i].setLastModified(1000000);
        }
        SettingManager settings = new SettingManager();
        settings.setAutoIndexing(true);
        settings.setDailyIndexing(false);
        settings.setWeekday(3);
        settings.setHour(14);
        settings.setMinute(30);
        settings.saveSettings();
        // Swing components are created on the event thread, and invokeAndWait returns only once
        // menu is set.
        SwingUtilities.invokeAndWait(() -> menu = new MainMenu());

        // 16 December 2026 is a Wednesday, weekday 3.
        assertFalse(menu.indexOnSchedule(new GregorianCalendar(2026, Calendar.DECEMBER, 17, 14, 30)));
        // The right weekday, but one minute before the set minute.
        assertFalse(menu.indexOnSchedule(new GregorianCalendar(2026, Calendar.DECEMBER, 16, 14, 29)));
        assertTrue(menu.indexOnSchedule(new GregorianCalendar(2026, Calendar.DECEMBER, 16, 14, 30)));
        // Forty seconds later falls in the same epoch minute, so scheduledMinute already matches
        // and nothing is started.
        assertFalse(menu.indexOnSchedule(new GregorianCalendar(2026, Calendar.DECEMBER, 16, 14, 30, 40)));
        // Waits on the second index only, for at most 100 polls of 100 ms; the assertion after it
        // then checks both indexes.
        for (int wait = 0; wait < 100 && indexes[1].lastModified() == 1000000; wait++) {
            Thread.sleep(100);
        }
        assertTrue(indexes[0].lastModified() > 1000000 && indexes[1].lastModified() > 1000000);
    }
}
