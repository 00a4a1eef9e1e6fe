package unnamed;

/** Stand-in for the player library's adaptive track selection; ia.a is its factory. */
public class ia {
    public static class a {
        public a(it bandwidthMeter) {
        }
    }
}
