package ls;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Gives each test empty Settings/ and Indexes/ folders in the working directory, as the program's
 * start makes them.
 */
final class WorkDir {

    static void reset() throws IOException {
        for (String name : new String[] {"Settings", "Indexes"}) {
            Path dir = Path.of(MainMenu.getCWD(), name);
            if (Files.exists(dir)) {
                try (Stream<Path> paths = Files.walk(dir)) {
                    // Reverse order puts each path after its children, so every folder is empty by
                    // the time Files.delete reaches it.
                    for (Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                        Files.delete(path);
                    }
                }
            }
            // Tests expect both folders to exist, only empty.
            Files.createDirectories(dir);
        }
    }
}
