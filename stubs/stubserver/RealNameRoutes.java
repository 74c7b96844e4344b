/*
 * Stand-in server routes for the SDK's realname part (see StubServer).
 */
package stubserver;

final class RealNameRoutes {
    private RealNameRoutes() {
    }

    static void register(StubServer s) {
    }
}
