/*
 * Stand-in server routes for the SDK's pay part (see StubServer).
 */
package stubserver;

final class PayRoutes {
    private PayRoutes() {
    }

    static void register(StubServer s) {
    }
}
