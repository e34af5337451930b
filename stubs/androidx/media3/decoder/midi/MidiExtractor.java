// Stand-in for the MIDI decoder extension's extractor, which is loaded by name.
package androidx.media3.decoder.midi;

import app.extractor.ContainerExtractor;

/**
 * Empty body, unlike media3's MidiExtractor, which reads and decodes MIDI files.
 */
public final class MidiExtractor implements ContainerExtractor {
}
