package backend;

/** The backend stand-in's endpoints of one area; see Backend. */
final class TodoApi {

    private TodoApi() {
    }

    static void routes() {
    }
}
