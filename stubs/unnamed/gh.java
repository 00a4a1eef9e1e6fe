package unnamed;

/** Stand-in for the player library's track groups; only a type in t.b's signatures. */
public class gh {
}
