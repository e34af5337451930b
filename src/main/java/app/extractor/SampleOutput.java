/*
 * Receives length bytes of sample data read from a ParsableBytes.
 */
package app.extractor;

import app.bytes.ParsableBytes;

public interface SampleOutput {
    void writeSampleData(ParsableBytes data, int length, int sampleDataPart);
}
