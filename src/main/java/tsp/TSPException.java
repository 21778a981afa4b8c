/*
 * Checked exception that Tour.append can throw, with an optional message.
 */
package tsp;

public class TSPException extends Exception {
    public TSPException() {
    }

    public TSPException(final String msg) {
        super(msg);
    }
}
