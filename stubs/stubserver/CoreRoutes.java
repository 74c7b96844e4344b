/*
 * Stand-in server routes for the SDK's core part (see StubServer).
 */
package stubserver;

final class CoreRoutes {
    private CoreRoutes() {
    }

    static void register(StubServer s) {
    }
}
