/*
 * Callback that adds its conversion functions or providers to a given registry.
 */
package t3.utils.codec;

public interface RegistryConfigurer {
    void configure(CodecRegistry registry);
}
