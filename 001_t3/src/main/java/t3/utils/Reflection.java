/*
 * Calls methods, reads and writes fields, and constructs objects on a class looked up by name with
 * Class.forName, opening up non-public members through setAccessible. The lookup covers only the
 * class's own declared members, not inherited ones. For methods and constructors, it takes the
 * first candidate whose parameter count matches and whose parameter types, after widening
 * primitives to their wrappers, accept each argument's runtime class. When several overloads fit,
 * the one chosen depends on the order the declared members are returned in.
 */
package t3.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.apache.commons.lang3.ClassUtils;

public class Reflection {

	@SuppressWarnings("unused")
	public static Object invokeStaticMethod(String className, String methodName, Object... params) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		// A null instance is passed on, which only works for static methods.
		return invokeMethod(className, null, methodName, params);
	}

	public static Object invokeMethod(String className, Object instance, String methodName, Object... params) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		Class<?> clazz = Class.forName(className);

		Method method = Arrays.stream(clazz.getDeclaredMethods())
				.filter(e -> {
					if (e.getParameterCount() != params.length)
						return false;
					if (!e.getName().equals(methodName))
						return false;

					for (int i = 0; i < params.length; i++) {
						Class<?> pc = e.getParameterTypes()[i];
						if (pc.isPrimitive()) {
							pc = ClassUtils.primitiveToWrapper(pc);
						}
						// The check uses the runtime class of each argument, so a null argument
						// throws NullPointerException. An int parameter becomes Integer, so a
						// boxed 5 matches, but a Long does not.
						if (!pc.isAssignableFrom(params[i].getClass())) {
							return false;
						}
					}
					return true;
				})
				.findFirst()
				.orElseThrow(NoSuchMethodException::new);

		method.setAccessible(true);
		// Exceptions thrown by the target method arrive wrapped in InvocationTargetException.
		return method.invoke(instance, params);
	}

	public static Object getFieldValue(String className, Object instance, String fieldName) throws NoSuchFieldException, IllegalAccessException, ClassNotFoundException {
		Class<?> clazz = Class.forName(className);
		// Only fields declared on this class are found, and a null instance works only for static
		// fields.
		Field f = clazz.getDeclaredField(fieldName);
		f.setAccessible(true);
		return f.get(instance);
	}

	public static void setFieldValue(String className, Object instance, String fieldName, Object fieldValue) throws NoSuchFieldException, IllegalAccessException, ClassNotFoundException {
		Class<?> clazz = Class.forName(className);
		Field f = clazz.getDeclaredField(fieldName);
		f.setAccessible(true);
		f.set(instance, fieldValue);
	}

	public static Object newInstance(String className, Object... params) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException {
		Class<?> clazz = Class.forName(className);

		Constructor<?> constructor = Arrays.stream(clazz.getDeclaredConstructors())
				.filter(e -> {
					if (e.getParameterCount() != params.length)
						return false;

					for (int i = 0; i < params.length; i++) {
						Class<?> pc = e.getParameterTypes()[i];
						if (pc.isPrimitive()) {
							pc = ClassUtils.primitiveToWrapper(pc);
						}
						// Constructor matching applies the same runtime-class and wrapper rules as
						// method matching, so null arguments also fail here.
						if (!pc.isAssignableFrom(params[i].getClass())) {
							return false;
						}
					}
					return true;
				}).findFirst()
				.orElseThrow(NoSuchMethodException::new);

		constructor.setAccessible(true);
		// Exceptions thrown by the constructor arrive wrapped in InvocationTargetException.
		return constructor.newInstance(params);
	}
}
