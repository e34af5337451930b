/*
 * Holds a frame with a base camera reference and one pending task.
 */
package app.release;

public final class Owner {
    public final Frame frame = new Frame();
    public Runnable pendingTask;

    public static final class Frame {
        public Camera baseCamera;
    }
}
