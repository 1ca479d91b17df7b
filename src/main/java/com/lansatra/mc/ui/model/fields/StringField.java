package com.lansatra.mc.ui.model.fields;

/**
 * A field showing the text of its value.
 */
public class StringField extends Field {
	public StringField(int index) {
		super(index);
	}
}
