package unnamed;

/** Stand-in for the player library's bandwidth meter; the player stand-in measures nothing. */
public class it {
}
