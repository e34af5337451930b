package app.extractor;

/** Reads one container format into sample outputs. */
public interface ContainerExtractor {
}
