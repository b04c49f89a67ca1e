package backend;

/** Stand-in routes: filled in with their SDK part. */
final class IdPoolRoutes {
    static void register(StubBackend backend) {
    }
}
