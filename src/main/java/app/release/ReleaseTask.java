package app.release;

/**
 * A task that releases the resource held under a key and then clears the
 * owner's pending task.
 */
public final class ReleaseTask implements Runnable {

    public final long key;
    public final Owner parent;

    /**
     * @param parent The owner whose pending task is cleared once the resource is released.
     * @param key    The held key.
     */
    public ReleaseTask(final Owner parent,
                       final long key) {
        this.key = key;
        this.parent = parent;
    }

    /**
     * Executes the task, releasing the resource held under the key and
     * clearing the owner's pending task when complete.
     */
    @Override
    public final void run() {
        final Owner owner = this.parent;
        // The camera is read when the task runs, not when it is constructed.
        final Camera camera = owner.frame.baseCamera;
        Closer.check(camera);
        camera.release(key);
        // Cleared only after release returns, so if the check or release throws, the owner's
        // pending task stays set.
        owner.pendingTask = null;
    }
}
