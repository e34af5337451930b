package startup

/** Runs once the engine has started, on the thread of the handler it is posted to. */
fun interface StartupCallback : Runnable
