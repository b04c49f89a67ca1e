package backend;

/** Stand-in routes: filled in with their SDK part. */
final class AdRoutes {
    static void register(StubBackend backend) {
    }
}
