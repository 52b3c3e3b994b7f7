/*
 * Converts one exact class with XStream through numbered versions, each supplying a VersionedStep
 * that reads and writes fields. marshal writes a VERSION node holding the highest registered
 * number, then lets that version's step write the object's fields. unmarshal reads the VERSION
 * node first, creates a fresh instance through the public no-argument constructor, and hands each
 * following child node to the step registered for the version read. Both directions pass the
 * object through overridable hooks.
 */
package t3.utils;

import com.google.common.collect.ImmutableMap;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.pmw.tinylog.Logger;

/**
 * Abstract (de)serialization logic to allow upgrading.
 *
 * To allow this kind of migration:
 *  1. version 1: A - B - C
 *  2. version 2: A - B' - C
 *  3. version 3: A - B
 *
 * 1. is represented by: 1:( A, B, C )
 * 2. is represented by: 2:( A, B2, C )
 * 3. is represented by: 3:( A, B )
 */
@SuppressWarnings("rawtypes")
public abstract class VersionedConverter implements Converter {

    // Versions are numbered
    private final ImmutableMap versionSteps;
    /**
     * The highest registered key, so every marshal writes that version; with keys 1, 2 and 3
     * registered, output is tagged 3.
     */
    private final int latestVersion;

    private final Class type;
    protected VersionedConverter(Class type) {
        instantiate(type); // ensures the converted type has a parameterless constructor
        this.type = type;
        // The subclass fills this map, which is then copied into an ImmutableMap, so later changes
        // to it have no effect; Guava rejects null keys or values there.
        Map versions = new HashMap();
        // Called from this constructor, so it runs before the subclass's own field initializers
        // and constructor body.
        registerVersions(versions);
        this.versionSteps = ImmutableMap.copyOf(versions);
        // Keys must be Integers for the cast, and if nothing is registered getAsInt throws
        // NoSuchElementException.
        this.latestVersion = versionSteps.keySet().stream().mapToInt(o -> (int)o).max().getAsInt();
    }

    private Object instantiate(Class type) {
        try {
            // getConstructor finds only a public constructor with no parameters; anything else
            // ends in the IllegalArgumentException below.
            Constructor declaredConstructor = type.getConstructor();
            declaredConstructor.setAccessible(true);
            return declaredConstructor.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Unable to invoke parameterless constructor for " + type.getCanonicalName() + ".", e);
        }
    }

    /**
     * Registers a step supplier for each version number.
     */
    protected abstract void registerVersions(Map registriesupplier);

    @Override
    public final void marshal(Object o, HierarchicalStreamWriter writer, MarshallingContext context) {
        Object o1 = beforeMarshal(o);
        writer.startNode("VERSION");
        writer.setValue(Integer.toString(latestVersion));
        writer.endNode();

        // A new step is obtained from the supplier on each marshal call; the int key is boxed to
        // match the Integer keys.
        VersionedStep step = (VersionedStep)((Supplier)versionSteps.get(latestVersion)).get();
        step.writeField(o1, writer, context);
    }

    protected Object beforeMarshal(Object object) {
        return object;
    }

    @Override
    public final Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        reader.moveDown();
        // The first child is assumed to be the version node without checking its name; a
        // non-numeric value throws NumberFormatException.
        int version = Integer.parseInt(reader.getValue());

        Supplier supplier = (Supplier)versionSteps.get(version);
        Object result = instantiate(type);

        // For a version with no registered step, the default instance is returned without reading
        // the remaining children and without calling afterUnmarshal.
        if (supplier == null) {
            reader.moveUp();
            return result;
        }

        VersionedStep step = (VersionedStep)supplier.get();

        // Going back up from the version node lets the loop walk the sibling nodes that follow it.
        reader.moveUp();
        while(reader.hasMoreChildren()) {
            reader.moveDown();
            // A field the step does not accept is logged with its name and value and skipped.
            if (!step.readField(result, reader.getNodeName(), reader, context))
                Logger.warn("Ignored value: {0}:{1}", reader.getNodeName(), reader.getValue());
            reader.moveUp();
        }

        return afterUnmarshal(result);
    }

    protected Object afterUnmarshal(Object object) {
        return object;
    }

    @Override
    public boolean canConvert(Class aClass) {
        // Matches only this exact class, not subclasses.
        return type.equals(aClass);
    }
}
