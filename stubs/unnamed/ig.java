package unnamed;

/** Stand-in for the player library's track selections; only a type in t.b's signatures. */
public class ig {
}
