/*
 * Checks that TermManager lower-cases each term and exclusion, keeps any value in just one of its
 * two lists per kind, moves values between the lists, and clears only the terms.
 */
package ls;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

public class TermManagerTest {

    @Test
    public void storesTermsLowerCasedOnceAcrossBothLists() {
        TermManager terms = new TermManager();
        terms.addTerm(true, "Report");
        // Adding "REPORT" to the false list is ignored, because "report" is already in the true
        // list.
        terms.addTerm(false, "REPORT");
        terms.addExclusion(false, "Tmp");
        terms.addExclusion(true, "tmp");
        assertArrayEquals(new String[] {"report"}, terms.getTermsArray(true));
        assertArrayEquals(new String[0], terms.getTermsArray(false));
        assertArrayEquals(new String[0], terms.getExclusionsArray(true));
        assertArrayEquals(new String[] {"tmp"}, terms.getExclusionsArray(false));
        // Removal ignores case, so "REPORT" removes the stored "report".
        terms.removeTerm(true, "REPORT");
        assertArrayEquals(new String[0], terms.getTermsArray(true));
    }

    @Test
    public void movesBetweenListsAndClearsOnlyTerms() {
        TermManager terms = new TermManager();
        terms.addTerm(true, "a");
        terms.addTerm(true, "b");
        terms.addExclusion(true, "x");
        // Moving from the true list places "a" in the false list.
        terms.moveTerm(true, "a");
        terms.moveExclusion(true, "x");
        assertArrayEquals(new String[] {"b"}, terms.getTermsArray(true));
        assertArrayEquals(new String[] {"a"}, terms.getTermsArray(false));
        assertArrayEquals(new String[] {"x"}, terms.getExclusionsArray(false));
        terms.moveExclusion(false, "x");
        // Exclusion "x", moved back into the true list just before, survives clearAll.
        terms.clearAll();
        assertArrayEquals(new String[0], terms.getTermsArray(true));
        assertArrayEquals(new String[0], terms.getTermsArray(false));
        assertArrayEquals(new String[] {"x"}, terms.getExclusionsArray(true));
    }
}
