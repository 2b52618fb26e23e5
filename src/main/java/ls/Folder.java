/*
 * Builds an in-memory tree of a directory when it is constructed. Each constructor lists the
 * directory once, keeps regular files as File objects and turns every other entry into a child
 * Folder built the same way, so the whole subtree is walked before the constructor returns. When
 * sizing is on, the byte total is summed bottom-up from file lengths and child totals and stored,
 * so getSize only reads it. The recursive getters then flatten the stored tree without touching
 * the disk again.
 */
package ls;

import java.io.File;
import java.util.ArrayList;

public class Folder {

    private File file = null;
    private long size = 0;
    private ArrayList folders = null;
    private ArrayList files = null;
    /**
     * Both flags start true; the two-argument constructor never sets recursive, so it reads true
     * for folders built that way.
     */
    private boolean recursive = true;
    private boolean sized = true;

    /**
     * Always recurses and sizes. A path that is not a regular file passes the check, including one
     * that does not exist; listFiles then gives null and the folder stays empty with size 0.
     */
    public Folder(File file) {
        if (file.isFile()) {
            throw new FolderException(file.getAbsolutePath() + " is not a directory");
        }
        this.file = file;
        files = new ArrayList();
        folders = new ArrayList();
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isFile()) {
                    files.add(child);
                } else {
                    folders.add(new Folder(child));
                }
            }
        }
        // Child folders already hold their own totals, so files of 100 and 50 bytes plus a
        // subfolder totalling 200 give 350.
        for (int i = 0; i < files.size(); i++) {
            File child = (File) files.get(i);
            size += child.length();
        }
        for (int i = 0; i < folders.size(); i++) {
            Folder child = (Folder) folders.get(i);
            size += child.getSize();
        }
    }

    /**
     * With doSize false the size stays 0 at every level, since the flag is passed down to each
     * child.
     */
    public Folder(File file, boolean doSize) {
        if (file.isFile()) {
            throw new FolderException(file.getAbsolutePath() + " is not a directory");
        }
        this.sized = doSize;
        this.file = file;
        files = new ArrayList();
        folders = new ArrayList();
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isFile()) {
                    files.add(child);
                } else {
                    folders.add(new Folder(child, doSize));
                }
            }
        }
        if (doSize) {
            for (int i = 0; i < files.size(); i++) {
                File child = (File) files.get(i);
                size += child.length();
            }
            for (int i = 0; i < folders.size(); i++) {
                Folder child = (Folder) folders.get(i);
                size += child.getSize();
            }
        }
    }

    /**
     * With recur false, subdirectories are kept in folders as plain File objects rather than
     * Folder, so what folders holds depends on this flag; with recur true the children are built
     * by the two-argument constructor and so always recurse.
     */
    public Folder(File file, boolean doSize, boolean recur) {
        if (file.isFile()) {
            throw new FolderException(file.getAbsolutePath() + " is not a directory");
        }
        this.file = file;
        sized = doSize;
        recursive = recur;
        files = new ArrayList();
        folders = new ArrayList();
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isFile()) {
                    files.add(child);
                } else if (recur) {
                    folders.add(new Folder(child, doSize));
                } else {
                    folders.add(child);
                }
            }
        }
        if (doSize) {
            for (int i = 0; i < files.size(); i++) {
                File child = (File) files.get(i);
                size += child.length();
            }
            if (recur) {
                for (int i = 0; i < folders.size(); i++) {
                    Folder child = (Folder) folders.get(i);
                    size += child.getSize();
                }
            } else {
                // In the non-recursive case the directory entries' own File.length values are
                // added, not the sizes of their contents.
                for (int i = 0; i < folders.size(); i++) {
                    File child = (File) folders.get(i);
                    size += child.length();
                }
            }
        }
    }

    // returns all children folders recursively
    public ArrayList getFoldersRecur() {
        // Pre-order: each child folder is followed by all of its descendants before the next
        // sibling; every entry is cast to Folder.
        ArrayList allFolders = new ArrayList();
        for (Object folder : folders) {
            allFolders.add(folder);
            allFolders.addAll(getFoldersRecur((Folder) folder));
        }
        return allFolders;
    }
    
    public boolean isRecursive(){
        return recursive;
    }
    
    public boolean isSized(){
        return sized;
    }

    /**
     * Same walk as the public method, started from the given folder's children; the public method
     * uses it for each level below the first.
     */
    private ArrayList getFoldersRecur(Folder folder) {
        ArrayList allFolders = new ArrayList();
        for (Object child : folder.folders) {
            allFolders.add(child);
            allFolders.addAll(getFoldersRecur((Folder) child));
        }
        return allFolders;
    }

    /**
     * This folder's own files come first, then each subfolder's whole subtree in listing order.
     */
    public ArrayList getFilesRecur() {
        ArrayList allFiles = new ArrayList();
        allFiles.addAll(files);
        for (Object folder : folders) {
            allFiles.addAll(getFilesRecur((Folder) folder));
        }
        return allFiles;
    }

    private ArrayList getFilesRecur(Folder folder) {
        ArrayList allFiles = new ArrayList();
        allFiles.addAll(folder.files);
        for (Object child : folder.folders) {
            allFiles.addAll(getFilesRecur((Folder) child));
        }
        return allFiles;
    }

    public long getSize() {
        return size;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this folder's state.
     */
    public ArrayList getFiles() {
        return files;
    }

    public ArrayList getFolders() {
        return folders;
    }

    public String getName() {
        return file.getName();
    }

    public String getPath() {
        return file.getPath();
    }

    public String getAbsolutePath() {
        return file.getAbsolutePath();
    }

    /**
     * Unchecked, so constructors throw it without declaring it; being private, callers outside can
     * only catch it as a RuntimeException.
     */
    private class FolderException extends RuntimeException {

        public FolderException(String message) {
            super(message);
        }
    }
}
