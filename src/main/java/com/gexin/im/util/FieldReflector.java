/*
 * Reflection helpers that look up a field by name on a class and then its superclasses, and set
 * that field on an object, opening access first when the field or its class is not public.
 */
package com.gexin.im.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class FieldReflector
{

	private FieldReflector()
	{
	}

	/*
	 * 在类及其父类中查找字段，找不到返回null
	 */
	protected static Field findField(Class<?> clazz, String name)
	{
		// The search starts at the given class and climbs superclasses, stopping before Object.
		while (clazz != Object.class)
		{
			try
			{
				return clazz
						.getDeclaredField(name);
			}
			catch (NoSuchFieldException ex)
			{
				clazz = clazz.getSuperclass();
			}
		}

		return null;
	}

	protected static Field findField(Object target, String name)
	{
		return findField(target.getClass(), name);
	}

	/*
	 * 给target的字段(包括父类中的字段)设置一个值，
	 * 找不到该字段时抛出IllegalArgumentException
	 */
	public static void setField(Object target, String name, Object value)
	{
		Field field = findField(target, name);
		if (field == null)
		{
			throw new IllegalArgumentException("Could not find field ["
					+ name + "] on target [" + target + "]");
		}

		makeAccessible(field);

		try
		{
			// An IllegalAccessException is dropped, so setField returns as if the value had been
			// set. A value of the wrong type still throws IllegalArgumentException from Field.set.
			field.set(target, value);
		}
		catch (IllegalAccessException e)
		{
		}
	}

	/*
	 * 字段或其声明类不是public时，把字段设为可访问
	 */
	protected static void makeAccessible(Field field)
	{
		if (!Modifier.isPublic(field.getModifiers())
				|| !Modifier.isPublic(field.getDeclaringClass()
						.getModifiers()))
		{
			field.setAccessible(true);
		}
	}
}
