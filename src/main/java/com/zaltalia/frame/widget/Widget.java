/*
 * A FrameLayout that inflates the given layout into itself and fills the fields marked @XML with
 * the views of those ids. It walks from the runtime class up to Widget, excluding Widget, then
 * calls the onBindListener hook. All of this runs in the constructor, before any subclass
 * constructor body or field initializer. A marked field given an initializer in a subclass is
 * therefore assigned again after injection.
 */
package com.zaltalia.frame.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltalia.frame.tag.XML;

import java.lang.reflect.Field;

/**
 * A view built from a layout: inflates it into itself, binds the @XML fields, then calls
 * onBindListener, all inside the constructor.
 */
public class Widget extends FrameLayout {
	protected Context context;
	protected Handler handler = new Handler(Looper.getMainLooper());

	public Widget(Context context, int layoutResId) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(layoutResId, this, true);
		try {
			// Fields declared on Widget or its superclasses are not scanned. A marked id that is
			// missing from the layout sets the field to null.
			for (Class<?> c = getClass(); c != Widget.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					XML xml = field.getAnnotation(XML.class);
					if (xml != null) {
						field.setAccessible(true);
						field.set(this, findViewById(xml.id()));
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		onBindListener();
	}

	public void onBindListener() {
	}

	public void addTo(ViewGroup parent) {
		if (getLayoutParams() == null)
			parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		else
			parent.addView(this);
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}
}
