/*
 * Stand-in server routes for the SDK's social part (see StubServer).
 */
package stubserver;

final class SocialRoutes {
    private SocialRoutes() {
    }

    static void register(StubServer s) {
    }
}
