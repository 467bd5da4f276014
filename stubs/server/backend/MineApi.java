package backend;

/** The backend stand-in's endpoints of one area; see Backend. */
final class MineApi {

    private MineApi() {
    }

    static void routes() {
    }
}
