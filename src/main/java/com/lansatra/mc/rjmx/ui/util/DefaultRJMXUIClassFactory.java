package com.lansatra.mc.rjmx.ui.util;

import com.lansatra.mc.common.util.DefaultWhitelistClassFactory;
import com.lansatra.mc.common.xml.ClassFactory;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.ui.internal.AttributeColorData;

public final class DefaultRJMXUIClassFactory extends DefaultWhitelistClassFactory
{
	private static final ClassFactory INSTANCE = new DefaultRJMXUIClassFactory();
	private final static Class<?>[] CLASSES = new Class<?>[] {
		AttributeColorData.class,
		AttributeColorData[].class,
		MRI.class,
		MRI[].class
	};

	@Override
	public Class<?> forName(String name) throws ClassNotFoundException
	{
		// Matched by Class.getName, so an array entry matches
		// "[Lcom.lansatra.mc.rjmx.subscription.MRI;". Names not listed here, null included, go to
		// the superclass.
		for (Class<?> clazz : CLASSES) {
			if (clazz.getName().equals(name)) {
				return clazz;
			}
		}
		return super.forName(name);
	}

	public static ClassFactory getDefault()
	{
		return INSTANCE;
	}

}
