/*
 * The "Yes" of an exit confirm: ends the program.
 */
package unnamed;

public final class ResetState extends Task {
    public final void run() {
        Game.shutdown();
    }
}
