/*
 * Stand-in server routes for the SDK's account part (see StubServer).
 */
package stubserver;

final class AccountRoutes {
    private AccountRoutes() {
    }

    static void register(StubServer s) {
    }
}
