/*
 * Keeps two kinds of lowercase strings, terms and exclusions, each split into an enabled list and
 * a disabled list. Adding lowercases the string and skips it if either list of its kind holds it,
 * so adding never puts one string in both lists. Removal targets only the named list, and the move
 * methods shift a string between a kind's two lists.
 */
package ls;

import java.util.ArrayList;

public class TermManager {
    //active terms indicates whether the exclusion or the term should be enabled
    private ArrayList<String> activeTerms = new ArrayList<String>();
    private ArrayList<String> inactiveTerms = new ArrayList<String>();
    private ArrayList<String> activeExclusions = new ArrayList<String>();
    private ArrayList<String> inactiveExclusions = new ArrayList<String>();
    
    /**
     * Both lists are checked, so adding "Cat" as active when "cat" is already inactive changes
     * nothing.
     */
    public void addTerm(boolean active, String term){
    	term = term.toLowerCase();
    	if(active){
    		if(!activeTerms.contains(term) && !inactiveTerms.contains(term)){
                activeTerms.add(term);
            }
    	} else {
    		if(!activeTerms.contains(term) && !inactiveTerms.contains(term)){
                inactiveTerms.add(term);
            }
    	}
    }
    
    public void addExclusion(boolean active, String term){
    	term = term.toLowerCase();
    	if(active){
    		if(!activeExclusions.contains(term) && !inactiveExclusions.contains(term)){
            	activeExclusions.add(term);
            }
    	} else {
    		if(!activeExclusions.contains(term) && !inactiveExclusions.contains(term)){
            	inactiveExclusions.add(term);
          	}
    	}
    }
    
    public void removeTerm(boolean active, String term){
    	term = term.toLowerCase();
    	if(active) {
    		activeTerms.remove(term);
    	}
    	else {
    		inactiveTerms.remove(term);
    	}
    }
    
    /**
     * Only the two term lists are emptied; exclusions are left as they are.
     */
    public void clearAll(){
    	activeTerms.clear();
    	inactiveTerms.clear();
    }
    
    public void removeExclusion(boolean active, String term){
    	term = term.toLowerCase();
    	if(active) {
    		activeExclusions.remove(term);
    	}
    	else {
    		inactiveExclusions.remove(term);
    	}
    }    
    
    public String[] getTermsArray(boolean active){
    	if(active) {
    		return activeTerms.toArray(new String[0]);
    	} else {
    		return inactiveTerms.toArray(new String[0]);
    	}
    }
    
    /**
     * Returns the stored list itself, so a caller's changes alter this manager's state, while the
     * array getters return a separate array.
     */
    public ArrayList getTermsList(boolean active){
    	if(active) {
    		return activeTerms;
    	} else {
    		return inactiveTerms;
    	}
    }
    
        public String[] getExclusionsArray(boolean active){
    	if(active) {
    		return activeExclusions.toArray(new String[0]);
    	} else {
    		return inactiveExclusions.toArray(new String[0]);
    	}
    }
    
    public ArrayList getExclusionsList(boolean active){
    	if(active) {
    		return activeExclusions;
    	} else {
    		return inactiveExclusions;
    	}
    }
    
    /**
     * A true from moves a term from active to inactive. The term is not lowercased here, and it is
     * appended to the target list even when remove finds nothing in the source list.
     */
    public void moveTerm(boolean from, String term){
    	if(from){
            activeTerms.remove(term);
            inactiveTerms.add(term); 
        }
        else{
            inactiveTerms.remove(term);
            activeTerms.add(term); 
        }
    }
    
    public void moveExclusion(boolean from, String term){
    	if(from){
            activeExclusions.remove(term);
            inactiveExclusions.add(term); 
        }
        else{
            inactiveExclusions.remove(term);
            activeExclusions.add(term); 
        }
    }
}
