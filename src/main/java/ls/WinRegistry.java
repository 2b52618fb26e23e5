package ls;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes and deletes Windows registry values through Windows' reg command; the value is the
 * argument string of that command.
 */
public class WinRegistry {

    public void writeRegistry(String value) {
        run("reg add " + value);
    }

    public void deleteRegistry(String value) {
        run("reg delete " + value + " /f");
    }

    /**
     * Blocks until reg exits. exec splits the command at whitespace, so each word of value becomes
     * its own argument. Failures are only logged.
     */
    private void run(String command) {
        try {
            Runtime.getRuntime().exec(command).waitFor();
        } catch (IOException ex) {
            Logger.getLogger(WinRegistry.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InterruptedException ex) {
            Logger.getLogger(WinRegistry.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
