/*
 * A unit of work that DownloadTask runs off the main thread, returning a CommandResult.
 */
package app.actions;

public interface Probe {

    /**
     * Выполняет операцию и возвращает её результат.
     */
    CommandResult run();

}
