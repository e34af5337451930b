/*
 * Holds the engine loader it works with.
 */
package loader

class FontPrefetcher(val engine: EngineLoader)
