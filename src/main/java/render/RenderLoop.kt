/*
 * FrameTask runs its work on whichever thread calls execute.
 */
package render

class RenderLoop {
    class FrameTask(private val work: Runnable) {
        fun execute() = work.run()
    }
}
