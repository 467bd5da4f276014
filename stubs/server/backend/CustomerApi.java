package backend;

/** The backend stand-in's endpoints of one area; see Backend. */
final class CustomerApi {

    private CustomerApi() {
    }

    static void routes() {
    }
}
