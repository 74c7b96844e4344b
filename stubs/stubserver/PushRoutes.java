/*
 * Stand-in server routes for the SDK's push part (see StubServer).
 */
package stubserver;

final class PushRoutes {
    private PushRoutes() {
    }

    static void register(StubServer s) {
    }
}
