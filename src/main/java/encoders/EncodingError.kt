/*
 * An unchecked error. JsonEncoderConfig's default fallback throws it for a type that has no
 * encoder.
 */
package encoders

class EncodingError(message: String) : RuntimeException(message)
