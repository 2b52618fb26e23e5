/*
 * Keeps the list of indexed root folders, each a Location pairing a folder with an index file, and
 * persists it in Settings/locations.dat under the program directory. Locations sit in one of two
 * lists: active ones, and inactive ones waiting to be indexed, which indexInactiveLocations
 * processes and then moves back to active. Indexing walks a folder with Folder and writes every
 * file path, then every folder path, one absolute path per line in UTF-8, to a temp file in the
 * Indexes directory, and rewrites the settings file afterwards. Lookups match a path to the
 * location that equals or contains it.
 */
package ls;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LocationManager {
    /**
     * Locations loaded from disk start here; saveLocations writes this list and the inactive one
     * to the same file.
     */
    private ArrayList<Location> activeLocations;
    private File locationsFile;
    private ArrayList<Location> inactiveLocations;
    
    /**
     * The settings file is created empty when absent, so a first run loads nothing; if creation
     * fails the error is logged and loadLocations then logs the missing file.
     */
    public LocationManager(){
        activeLocations = new ArrayList<Location>();
        locationsFile = new File(MainMenu.getCWD() + "/Settings/locations.dat");
        inactiveLocations = new ArrayList<Location>();
        if(!locationsFile.exists()){
            try {
                locationsFile.createNewFile();
            } catch (IOException ex) {
                Logger.getLogger(LocationManager.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        loadLocations();
    }
    
    /**
     * The path is mapped to its enclosing location first, so a path inside a location re-indexes
     * that whole location. A folder that no longer exists is not walked; its index's modification
     * time is set to 0, which getLocationsString reports as an indexing error.
     */
    public void index(File file){
        Location loc = getLocation(file);
        if(!file.exists()){
            if(loc.getIndex() != null && loc.getIndex().exists()){
                loc.getIndex().setLastModified(0);
            }
            return;
        }
        Folder folder = new Folder(file, false, true);
        File indexFile = loc.getIndex();
        // A new index is created when none is recorded or the recorded one is gone; createTempFile
        // gives a unique "ind...dat" name, so locations never share one.
        if(indexFile == null || !indexFile.exists()){
            try {
                indexFile = File.createTempFile("ind", ".dat", new File(MainMenu.getCWD() + "/Indexes"));
                loc.setIndex(indexFile);
            } catch (IOException ex) {
                Logger.getLogger(LocationManager.class.getName()).log(Level.SEVERE, null, ex);
                return;
            }
        }
        PrintStream printer = null;
        try {
            try {
                printer = new PrintStream(indexFile, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                Logger.getLogger(LocationManager.class.getName()).log(Level.SEVERE, null, ex);
            }
        } catch (FileNotFoundException ex) {
            Logger.getLogger(LocationManager.class.getName()).log(Level.SEVERE, null, ex);
            return;
        }
        // Files are written before folders; Search reads each line as one path.
        for(Object entry: folder.getFilesRecur()){
            printer.print(((File) entry).getAbsolutePath() + "\n");
        }
        for(Object entry: folder.getFoldersRecur()){
            printer.print(((Folder) entry).getAbsolutePath() + "\n");
        }
        printer.close();
        // Saving here records the path of a newly created index file.
        saveLocations();
    }
    
    /**
     * Each path is resolved to its enclosing location and moved from active to inactive, so it
     * shows as "Indexing" until indexInactiveLocations runs.
     */
    public void inactivate(ArrayList<String> locations){
        for(String loc: locations){
            inactiveLocations.add(getLocation(new File(loc)));
            activeLocations.remove(getLocation(new File(loc)));
        }
    }
    
    public boolean inactiveLocationsEmpty(){
        return inactiveLocations.isEmpty();
    }
    
    /**
     * A location is added once per matching file, so two files inside the same inactive location
     * add it twice.
     */
    public ArrayList<Location> getInactiveLocations(File[] files){
        ArrayList<Location> foundLocations = new ArrayList<Location>();
        for(File file: files){
            if(getInactiveLocation(file) != null){
                foundLocations.add(getInactiveLocation(file));
            }
        }
        return foundLocations;
    }
    
    private Location getInactiveLocation(File file){
        for(Location loc: inactiveLocations){
            if(isChild(loc, new Location(file))){
                return loc;
            }
        }
        return null;
    }
    
    public void inactivateAll(){
        inactiveLocations.addAll(activeLocations);
        activeLocations.clear();
    }
    
    /**
     * Each location is indexed while still in the inactive list, so the saveLocations call inside
     * index writes it too; afterwards all are active and the inactive list is empty.
     */
    public void indexInactiveLocations(){
        for(Location loc: inactiveLocations){
            index(loc);
        }
        activeLocations.addAll(inactiveLocations);
        inactiveLocations.clear();
    }
    
    /**
     * Same steps as index(File) but for a known location; a new index is made only when none is
     * recorded, in the Indexes directory resolved against the process working directory.
     */
    private void index(Location loc){
        if(!loc.getFolder().exists()){
            if(loc.getIndex() != null && loc.getIndex().exists()){
                loc.getIndex().setLastModified(0);
            }
            return;
        }
        Folder folder = new Folder(loc.getFolder(), false, true);
        File indexFile = loc.getIndex();
        if(indexFile == null){
            try {
                indexFile = File.createTempFile("ind", ".dat", new File("Indexes"));
                loc.setIndex(indexFile);
            } catch (IOException ex) {
                Logger.getLogger(LocationManager.class.getName()).log(Level.SEVERE, null, ex);
                return;
            }
        }
        PrintStream printer = null;
        try {
            try {
                printer = new PrintStream(indexFile, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                Logger.getLogger(LocationManager.class.getName()).log(Level.SEVERE, null, ex);
            }
        } catch (FileNotFoundException ex) {
            Logger.getLogger(LocationManager.class.getName()).log(Level.SEVERE, null, ex);
            return;
        }
        for(Object entry: folder.getFilesRecur()){
            printer.print(((File) entry).getAbsolutePath() + "\n");
        }
        for(Object entry: folder.getFoldersRecur()){
            printer.print(((Folder) entry).getAbsolutePath() + "\n");
        }
        printer.close();
        saveLocations();
    }
    
    /**
     * Each line is "folder*index" or "folder*": the text before the first '*' is the folder, the
     * next part the index path. An index path that no longer exists becomes null so the location
     * shows as not indexed. Every loaded location goes to the active list.
     */
    private void loadLocations(){
        Scanner fileScan = null;
        try {
            fileScan = new Scanner(locationsFile);
        } catch (FileNotFoundException ex) {
            Logger.getLogger(LocationManager.class.getName()).log(Level.SEVERE, null, ex);
            return;
        }
        while(fileScan.hasNextLine()){
            Scanner lineScan = new Scanner(fileScan.nextLine());
            lineScan.useDelimiter("\\*");
            Location newLoc = new Location(new File(lineScan.next()));
            if(lineScan.hasNext()){
                File index = new File(lineScan.next());
                if(index.exists()){
                    newLoc.setIndex(index);
                }
                else
                {
                    newLoc.setIndex(null);
                }
            }
            activeLocations.add(newLoc);
        }
        fileScan.close();
    }
    
    /**
     * Writes active then inactive locations in the format loadLocations reads, ending with a bare
     * '*' when there is no index; locations without a folder are skipped. This file uses the
     * platform default charset, while index files use UTF-8.
     */
    public void saveLocations(){
        PrintStream printer = null;
        try{
            printer = new PrintStream(locationsFile);
        } catch (FileNotFoundException ex){
            Logger.getLogger(LocationManager.class.getName()).log(Level.SEVERE, null, ex);
            return;
        }
        for(Location loc: activeLocations){
            if(loc.getFolder() != null && loc.getIndex() != null){
                printer.print(loc.getFolder() + "*" + loc.getIndex().getAbsolutePath() + "\n");
            }
            if(loc.getFolder() != null && loc.getIndex() == null){
                printer.print(loc.getFolder() + "*" + "\n");
            }
        }
        for(Location loc: inactiveLocations){
            if(loc.getFolder() != null && loc.getIndex() != null){
                printer.print(loc.getFolder() + "*" + loc.getIndex().getAbsolutePath() + "\n");
            }
            if(loc.getFolder() != null && loc.getIndex() == null){
                printer.print(loc.getFolder() + "*" + "\n");
            }
        }
        printer.close();
    }
    
    /**
     * Nothing is added when the path equals or lies inside an existing location of either list; a
     * path that contains an existing location is still added.
     */
    public void addLocation(File file){
        if(getLocation(file) == null){
            activeLocations.add(new Location(file));
        }
    }
    
    public void addInactiveLocation(File file){
        if(getLocation(file) == null){
            inactiveLocations.add(new Location(file));
        }
    }
    
    /**
     * Status is chosen in this order: pending in the inactive list, an index with modification
     * time 0 (the error marker), indexed with its date in the 12-hour "MM/dd/yyyy hh:mm a" form,
     * otherwise not indexed.
     */
    public String[] getLocationsString(){
        ArrayList<String> lines = new ArrayList<String>();
        ArrayList<Location> allLocs = new ArrayList<Location>();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
        allLocs.addAll(activeLocations);
        allLocs.addAll(inactiveLocations);
        for(Location loc: allLocs){
            if(inactiveLocations.contains(loc)){
                lines.add(loc.getFolder().getAbsolutePath() + " -- Indexing");
            }
            else if(loc.getIndex() != null && loc.getIndex().lastModified() == 0){
                lines.add(loc.getFolder().getAbsolutePath() + " -- Error Indexing");
            }
            else if(loc.getIndex() != null){
                lines.add(loc.getFolder().getAbsolutePath() + " -- Indexed: " + sdf.format(new Date(loc.getIndex().lastModified())));
            }
            else{
                lines.add(loc.getFolder().getAbsolutePath() + " -- Not Indexed");
            }
        }
        return lines.toArray(new String [0]);
    }
    
    public ArrayList<Location> getLocationsArray(){
        return activeLocations;
    }
    
    /**
     * Matched by exact absolute path, not by containment; the index file is deleted from disk
     * before the location is dropped and the list saved.
     */
    public void removeLocation(File file){
        Location toRemove = null;
        for(Location loc: activeLocations){
            if(loc.getFolder().getAbsolutePath().equals(file.getAbsolutePath())){
                toRemove = loc;
            }
        }
        if(toRemove.getIndex() != null){
            toRemove.getIndex().delete();
        }
        activeLocations.remove(toRemove);
        saveLocations();
    }
    
    /**
     * Active locations are checked before inactive ones; the first whose folder equals or contains
     * the path is returned, or null.
     */
    public Location getLocation(File file){
        for(Location loc: activeLocations){
            if(isChild(loc, new Location(file))){
                return loc;
            }
        }
        for(Location loc: inactiveLocations){
            if(isChild(loc, new Location(file))){
                return loc;
            }
        }
        return null;
    }
    
    /**
     * Example: a parent of C:\data matches C:\data itself and C:\data\x.txt.
     */
    private boolean isChild(Location parent, Location child){
        if(parent.getFolder().getAbsolutePath().equals(child.getFolder().getAbsolutePath())) return true;
        // The parent's path followed by a separator, so "C:\\data2" is not a child of "C:\\data".
        if(child.getFolder().getAbsolutePath().startsWith(parent.getFolder().getAbsolutePath() + File.separator)) return true;
        return false;
    }
    
    /**
     * Only locations that already have an index are returned, one entry per matching file.
     */
    public ArrayList<Location> getLocations(File[] files){
        ArrayList<Location> foundLocations = new ArrayList<Location>();
        for(File file: files){
            if(getLocation(file) != null && getLocation(file).getIndex() != null){
                foundLocations.add(getLocation(file));
            }
        }
        return foundLocations;
    }  
    
    /**
     * New paths go to the inactive list, then every pending location is indexed and made active,
     * including ones made inactive earlier.
     */
    public void addAndIndex(File[] files){
        for(File file: files){
            addInactiveLocation(file);
        }
        indexInactiveLocations();
    }
}
