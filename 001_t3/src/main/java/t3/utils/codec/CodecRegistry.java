package t3.utils.codec;

import java.util.function.Function;

/**  A registry for conversion functions and their providers.
 *
 */
public interface CodecRegistry {

    /**
     * Hands this registry to the configurer so it can add its entries.
     */
    void register(RegistryConfigurer configurator);

    /**
     * Raw Function, so its types are not checked against cls.
     */
    void registerFunction(Class cls, Function function);

    void registerProvider(CodecProvider provider);
}
