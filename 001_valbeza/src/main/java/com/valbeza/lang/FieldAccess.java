package com.valbeza.lang;

import java.lang.reflect.Field;

/**
 * Implemented by a class whose fields, private ones included, another class (such as
 * PropertyList) may read. The implementation sits in the class itself, which is allowed to read
 * its own private fields:
 * <pre>
 *   public Field[] getDeclaredFields() { return getClass().getDeclaredFields(); }
 *   public Field getDeclaredField(String name) throws NoSuchFieldException { return getClass().getDeclaredField(name); }
 *   public Object getFieldObject(Field field) throws IllegalAccessException { return field.get(this); }
 * </pre>
 */
public interface FieldAccess {

  /**
   * Only the fields the implementing class itself declares, not inherited ones.
   */
  Field[] getDeclaredFields();

  /**
   * Throws when the implementing class declares no field of that name.
   */
  Field getDeclaredField(String name) throws NoSuchFieldException;

  /** The value of the field in the implementing object. */
  Object getFieldObject(Field field) throws IllegalAccessException;
}
