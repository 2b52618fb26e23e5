package ls;

import java.io.File;

/**
 * A search location: the folder that is searched and the index file that lists its contents.
 */
public class Location {

    /**
     * Null until setIndex is called; the constructor sets only the folder.
     */
    private File folder;
    private File index;

    public Location(File folder) {
        this.folder = folder;
    }

    public File getFolder() {
        return folder;
    }

    public File getIndex() {
        return index;
    }

    public void setIndex(File index) {
        this.index = index;
    }
}
