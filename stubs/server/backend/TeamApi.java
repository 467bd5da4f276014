package backend;

/** The backend stand-in's endpoints of one area; see Backend. */
final class TeamApi {

    private TeamApi() {
    }

    static void routes() {
    }
}
