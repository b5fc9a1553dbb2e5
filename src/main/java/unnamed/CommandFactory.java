/*
 * Turns a CommandContext into a Command; implementations decide how.
 */
package unnamed;

public interface CommandFactory {
    Command create(CommandContext context);
}
