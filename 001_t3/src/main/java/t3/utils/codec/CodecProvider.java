package t3.utils.codec;

import java.util.function.Function;

/** Interface that defines a provider of an encoding and a decoding function.
 */
public interface CodecProvider {

    /**
     * Raw Function type, so the compiler checks neither input nor output types.
     */
    Function getEncoder();

    /**
     * Raw like the encoder; the caller must know which types it takes and returns.
     */
    Function getDecoder();
}
