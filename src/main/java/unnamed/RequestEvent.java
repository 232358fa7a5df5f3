package unnamed;

/**
 * A request for the interaction zones of a program, made for a user and a viewer profile.
 */
public class RequestEvent {

    public int programId;

    public String userId;

    public Profile profile;

    public RequestEvent(int programId, String userId, Profile profile) {
        this.programId = programId;
        this.userId = userId;
        this.profile = profile;
    }
}
