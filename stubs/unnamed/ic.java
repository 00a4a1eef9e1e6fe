package unnamed;

/** Stand-in for the player library's track selector, handed to the player's factory. */
public class ic {
    public ic(ia.a selectionFactory) {
    }
}
