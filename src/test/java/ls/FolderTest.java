/*
 * Checks Folder on a temporary tree with one file at each of three depths. It expects files to be
 * listed level by level and each subfolder before its own subfolders. It expects sizes to sum to
 * 60 (10 + 20 + 30) with the one-argument form and with true as the second argument, and 0 with
 * false. A regular file passed as the folder must raise some RuntimeException.
 */
package ls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class FolderTest {

    @TempDir
    Path root;

    /**
     * Writes the given number of zero bytes, so the file's length equals bytes, after creating any
     * missing parent folders.
     */
    private File write(String path, int bytes) throws IOException {
        Path file = root.resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, new byte[bytes]);
        return file.toFile();
    }

    @Test
    public void listsFilesLevelByLevelAndFoldersBeforeTheirChildren() throws IOException {
        File a = write("a.txt", 1);
        File b = write("sub/b.txt", 1);
        File c = write("sub/deep/c.txt", 1);
        Folder folder = new Folder(root.toFile(), false, true);
        assertEquals(List.of(a, b, c), folder.getFilesRecur());
        List<String> folders = new ArrayList<String>();
        for (Object sub : folder.getFoldersRecur()) {
            folders.add(((Folder) sub).getAbsolutePath());
        }
        assertEquals(List.of(b.getParent(), c.getParent()), folders);
    }

    @Test
    public void sumsSizesOnlyWhenAsked() throws IOException {
        write("a.txt", 10);
        write("sub/b.txt", 20);
        write("sub/deep/c.txt", 30);
        assertEquals(60, new Folder(root.toFile()).getSize());
        assertEquals(60, new Folder(root.toFile(), true, true).getSize());
        // false as the second argument leaves the size at 0 even though the files hold 60 bytes.
        assertEquals(0, new Folder(root.toFile(), false).getSize());
    }

    @Test
    public void refusesARegularFile() throws IOException {
        File file = write("a.txt", 1);
        assertThrows(RuntimeException.class, () -> new Folder(file));
    }
}
