/*
 * Stand-in for Poolakey (Cafe Bazaar billing): the connection Payment.connect opened.
 */
package ir.cafebazaar.poolakey;

public class Connection {
    private volatile boolean connected = true;

    Connection() {
    }

    public void disconnect() {
        connected = false;
    }

    boolean isConnected() {
        return connected;
    }
}
