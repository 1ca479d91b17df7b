package com.lansatra.mc.ui.fields;

import com.lansatra.mc.ui.model.fields.Field;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Helpers for fields.
 */
public final class FieldToolkit {
	private FieldToolkit() {
	}

	/**
	 * @return copies of the prototypes, so that a table can change its fields without changing
	 *         the prototypes
	 */
	public static Field[] instantiateFieldArray(Field[] prototypes) {
		Field[] fields = new Field[prototypes.length];
		for (int i = 0; i < prototypes.length; i++) {
			fields[i] = prototypes[i].copy();
		}
		return fields;
	}

	/**
	 * Names each static Field constant of the class with the text the bundle holds under the
	 * constant's name.
	 */
	public static void initializeFields(String bundleName, Class<?> fieldsClass) {
		ResourceBundle bundle = ResourceBundle.getBundle(bundleName, Locale.getDefault(),
				fieldsClass.getClassLoader());
		for (java.lang.reflect.Field constant : fieldsClass.getDeclaredFields()) {
			if (Modifier.isStatic(constant.getModifiers()) && Field.class.isAssignableFrom(constant.getType())
					&& bundle.containsKey(constant.getName())) {
				try {
					constant.setAccessible(true);
					Field field = (Field) constant.get(null);
					if (field != null) {
						field.setName(bundle.getString(constant.getName()));
					}
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/**
	 * @return the visible fields, in order
	 */
	public static Field[] getVisibleFields(Field[] fields) {
		List<Field> visible = new ArrayList<Field>();
		for (Field field : fields) {
			if (field.isVisible()) {
				visible.add(field);
			}
		}
		return visible.toArray(new Field[visible.size()]);
	}
}
