/*
 * Stand-in server routes for the SDK's ads part (see StubServer).
 */
package stubserver;

final class AdsRoutes {
    private AdsRoutes() {
    }

    static void register(StubServer s) {
    }
}
