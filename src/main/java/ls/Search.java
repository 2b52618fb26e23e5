/*
 * Runs one search over the index files of the given locations, all inside the constructor: each
 * index is read line by line, every line is a path, and a line is kept when it passes the term,
 * exclusion and type filters and lies under the matching search path. While a location is scanned,
 * a MenuUpdateThread shows progress from the shared counters every 50 ms; when all are done, a
 * ResultUpdateThread builds an HTML table of the results and hands it to the menu. interrupt,
 * called from another thread, sets a flag that the scan loop and the table builder check, ending
 * them early.
 */
package ls;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Search {
    
    private ArrayList<String> results;
    private int counter;
    private int numberOfFiles;
    private int currentFile;
    /**
     * Volatile so a value set by another thread through interrupt is seen by the loops here.
     */
    private volatile boolean interrupted;
    
    /**
     * searchFiles and searchLocations are paired by position: currentFile advances once per
     * location and picks the search path for that location's lines, so searchFiles needs at least
     * as many entries as there are locations.
     */
    public Search(MainMenu menu, File[] searchFiles, ArrayList<Location> searchLocations, 
                    ArrayList<String> terms, ArrayList<String> exclusions, 
                    boolean style, boolean files, boolean folders, boolean path, boolean wholeWord)
            throws InterruptedException{
        interrupted = false;
        numberOfFiles = 0;
        currentFile = 0;
        results = new ArrayList<String>();
        counter = 0;
        for(Location loc: searchLocations){
            counter = 0;
            Scanner fileScan = null;
            // A new progress thread per location; it is stopped and joined at the end of that
            // location before currentFile moves on.
            Thread menuUpdater = new Thread(new MenuUpdateThread(menu, searchFiles));
            menuUpdater.start();
            try {
                fileScan = new Scanner(loc.getIndex(), "UTF-8");
            } catch (FileNotFoundException ex) {
                Logger.getLogger(Search.class.getName()).log(Level.SEVERE, null, ex);
                // A missing index is searched as an empty one, so the other locations still are.
                fileScan = new Scanner("");
            }
            
            // The total shown in progress; countLines counts newline bytes, so it equals the
            // number of lines read when each ends with '\n', as index writes them.
            numberOfFiles = countLines(loc.getIndex().getAbsolutePath());
            fileScan.reset();
            while(fileScan.hasNextLine()){
                counter++;
                String line = fileScan.nextLine();
                // Only paths strictly under this location's search path are kept; the search path
                // itself is excluded.
                if(positiveResult(line, terms, exclusions, style, files, folders, path, wholeWord) 
                        && !isOutside(line, searchFiles[currentFile].getAbsolutePath())){
                    results.add(line);
                }
                // Checked after each line; on this path the progress thread is interrupted but not
                // joined, and no results are compiled.
                if(interrupted){
                    fileScan.close();
                    menuUpdater.interrupt();
                    return;
                }
            }
            fileScan.close();
            menuUpdater.interrupt();
            menuUpdater.join();
            currentFile++;
        }
        if(interrupted) return;
        menu.updateStatus("Compiling results");
        Thread resultUpdateThread = new Thread(new ResultUpdateThread(menu));
        resultUpdateThread.start();
        try {
            resultUpdateThread.join();
        } catch (InterruptedException ex) {
            return;
        }
    }
    
    public void interrupt(){
        interrupted = true;
    }
    
    public class ResultUpdateThread implements Runnable {
        
        private MainMenu menu;
        
        public ResultUpdateThread(MainMenu menu){
            this.menu = menu;
        }
        
        /**
         * Rows alternate shading; resultNumber starts at 2, so the first row is gray and the
         * second plain. The parent-folder link is the text before the last separator, which
         * absolute paths from the index always have. Type and date are read from disk now, so a
         * path that no longer exists is listed as a File.
         */
        public void run(){
            String output = "";
            output += "Results: " + results.size();
            int resultNumber = 2;
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
            output += "\n<table border='1' cellpadding='5' cellspacing='0'><th>Name</th><th>Type</th>" +
                    "<th>Last Modified</th><th>Parent Folder</th>";
                for(String result: results){
                    // Returning here means updateResults is never called, so the menu keeps its
                    // previous results.
                    if(interrupted) return;
                    String lastModified = sdf.format(new Date(new File(result).lastModified()));
                    // Type of File
                    String type = "File";
                    if(new File(result).isDirectory()){ 
                        type = "Folder";
                    }
                    // File name, type, last modified, location.
                    if(resultNumber % 2 == 0){
                        output += "<tr style=\"background-color: #D3D3D3\"><td>" + 
                                "<a href=\"" + result + "\">" + new File(result).getName() + "</a>" + 
                                "</td><td>" + type + "</td><td>" + lastModified + 
                                "</td><td>" + "<a href=\"" + 
                                result.substring(0,result.lastIndexOf(File.separator)) + "\">" +
                            result.substring(0,result.lastIndexOf(File.separator)) + "</a>" + "</td></tr>";
                    }
                    else
                    {
                        output += "<tr><td>" + 
                                "<a href=\"" + result + "\">" + new File(result).getName() + "</a>" + 
                                "</td><td>" + type + "</td><td>" + lastModified + 
                                "</td><td>" + "<a href=\"" + 
                                result.substring(0, result.lastIndexOf(File.separator)) + "\">" +
                            result.substring(0,result.lastIndexOf(File.separator)) + "</a>" + "</td></tr>";
                    }
                    resultNumber++;
                }
            if(interrupted) return;
            output += "</table>";
            menu.updateResults(output);
        }
    }
    
    /**
     * Example: "a\nb\n" gives 2, "a" gives 1 through the non-empty rule, and an empty or missing
     * file gives 0. A read error keeps the count reached so far.
     */
    private int countLines(String filename){
            InputStream is = null;
            try {
                is = new BufferedInputStream(new FileInputStream(filename));
            } catch (FileNotFoundException ex) {
                Logger.getLogger(Search.class.getName()).log(Level.SEVERE, null, ex);
                return 0;
            }
            try {
            byte[] c = new byte[1024];
            int count = 0;
            int readChars = 0;
            boolean empty = true;
            try {
                while ((readChars = is.read(c)) != -1) {
                    empty = false;
                    for (int i = 0; i < readChars; ++i) {
                        if (c[i] == '\n') {
                            ++count;
                        }
                    }
                }
            } catch (IOException ex) {
                Logger.getLogger(Search.class.getName()).log(Level.SEVERE, null, ex);
            }
            return (count == 0 && !empty) ? 1 : count;
            } 
            finally {
            try {
                is.close();
            } catch (IOException ex) {
                Logger.getLogger(Search.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    
    public class MenuUpdateThread implements Runnable {
        
        private MainMenu menu;
        private File[] searchFiles;
        
        public MenuUpdateThread(MainMenu menu, File[] searchFiles){
            this.menu = menu;
            this.searchFiles = searchFiles;
        }
        
        /**
         * Reads counter, numberOfFiles and currentFile as the search loop changes them; an
         * interrupt ends the loop at the next sleep.
         */
        public void run(){
            while(true){
                menu.updateStatus("Searching: " + searchFiles[currentFile] + " " + counter + "/" + numberOfFiles);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ex) {
                    return;
                }
            }
        }
    }
    
    private boolean positiveResult(String line, ArrayList<String> terms,
            ArrayList<String> exclusions, boolean style, boolean files, boolean folders, boolean path, boolean wholeWord){
        // Terms and exclusions are compared as given against the lowercased line, while the type
        // check uses the original path.
        String lowerLine = line.toLowerCase();
        if(containsTerms(lowerLine, terms, style, path, wholeWord) 
                && !containExclusions(lowerLine, exclusions) && isRightType(line, files, folders)){
            return true;
        }
        return false;
    }
    
    private boolean containsTerms(String line, ArrayList<String> terms, boolean style, boolean path, boolean wholeWord){
        int termsFound = 0;
        // When path is false only the final name is searched, while containExclusions still checks
        // the whole path.
        if(!path){
            line = new File(line).getName();
        }
        for(String term: terms){
            if(wholeWord){
                // Whole-word mode needs a space on both sides; the text is padded with one at each
                // end, so a term at its very start or end matches too.
                if((" " + line + " ").contains(" " + term + " "))
                    termsFound++;
            } else {
                if(line.contains(term))
                    termsFound++;
            }
        }
        // style true means any one term suffices; otherwise all must be found. Example: terms "re"
        // and "pdf" against "report.pdf" find 2 of 2. An empty term list matches every line, since
        // 0 equals its size.
        if(style && termsFound > 0){
            return true;
        }
        if(termsFound == terms.size()){
            return true;
        }
        return false;
    }
    
    /**
     * Plain substring test on the full lowercased path; any single exclusion rejects the line.
     */
    private boolean containExclusions(String line, ArrayList<String> exclusions){
        for(String exclusion: exclusions){
            if(line.contains(exclusion)){
                return true;
            }
        }
        return false;
    }
    
    /**
     * With only files chosen, only existing regular files pass; when folders alone or neither is
     * chosen, every path that is not a regular file passes, including one that no longer exists.
     */
    private boolean isRightType(String line, boolean file, boolean folder){
        if(file && folder) return true;
        else if(file && !folder){
            if(new File(line).isFile()) return true;
            else return false;
        }
        else{
            if(new File(line).isFile()) return false;
            else return true;
        }
    }
    
    /**
     * A line counts as inside when it starts with the search path and is longer than it.
     */
    private boolean isOutside(String line, String searchPath){
        if(line.startsWith(searchPath) && !searchPath.equals(line)){
            return false;
        }
        return true;
    }
    
}
