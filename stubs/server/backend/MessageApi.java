package backend;

/** The backend stand-in's endpoints of one area; see Backend. */
final class MessageApi {

    private MessageApi() {
    }

    static void routes() {
    }
}
