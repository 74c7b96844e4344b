/*
 * Stand-in server routes for the SDK's ui part (see StubServer).
 */
package stubserver;

final class UiRoutes {
    private UiRoutes() {
    }

    static void register(StubServer s) {
    }
}
