package backend;

/** The backend stand-in's endpoints of one area; see Backend. */
final class PlanBookApi {

    private PlanBookApi() {
    }

    static void routes() {
    }
}
