/*
 * Maps generator names to generator classes and hands out new instances on request. The static
 * block fills the map by calling register() on one throwaway instance of each built-in generator.
 * Because the map is a LinkedHashMap, getGenerators yields the generators in that order, and
 * registering an existing name replaces its class but keeps its position.
 */
package t3.utils.codegen;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.utils.bson.RubyQueryGenerator;
import t3.utils.codegen.csharp.CSharpQueryGenerator;
import t3.utils.codegen.java.JavaQueryGenerator;
import t3.utils.codegen.php.PhpQueryGenerator;
import t3.utils.codegen.python.PythonQueryGenerator;
import t3.utils.codegen.shell.ScriptGenerator;

public class CodeGeneratorRegistry {
	private static HashMap registry = new LinkedHashMap();

	// Registers the built-in generators, in the order they are listed
	static {
		new ScriptGenerator().register();
		new JavaQueryGenerator().register();
		new CSharpQueryGenerator().register();
		new PythonQueryGenerator().register();
		new PhpQueryGenerator().register();
		new RubyQueryGenerator().register();
	}

	public static Iterable<QueryCodeGenerator> getGenerators() {
		// List all known generators
		return (Iterable<QueryCodeGenerator>) registry.values().stream()
				.map(clazz -> instantiate((Class) clazz))
				.filter(instance -> instance != null)
				.collect(Collectors.toList());
	}

	public static QueryCodeGenerator getGenerator(String name) {
		return instantiate((Class) registry.get(name));
	}

	/**
	 * Creates a new object on each call through the no-argument constructor. A null class, as for
	 * an unknown name in getGenerator, gives null. Instantiation or access failures are logged and
	 * also give null, and getGenerators filters those out.
	 */
	private static QueryCodeGenerator instantiate(Class clazz) {
		if (clazz == null)
			return null;

		QueryCodeGenerator instance = null;
		try {
			instance = (QueryCodeGenerator) clazz.newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
			Logger.warn(e.getMessage());
		}
		return instance;
	}

	static void register(QueryCodeGenerator qcg) {
		registry.put(qcg.getName(), qcg.getClass());
	}
}
