package com.mivazo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.mivazo.citymine.WebService;
import com.mivazo.dialog.NoticeDialog;
import com.zaltalia.frame.tag.XML;
import com.zaltalia.frame.widget.WDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: sets the layout, binds the @XML fields, then calls onBindData and
 * onBindListener.
 */
public class BaseActivity extends Activity {
	protected WebService service;
	protected Handler handler;
	/** The WDialog fields of the screen, for closing an open dialog on back. */
	protected List<Field> dialogs = new ArrayList<Field>();
	/** Shows a reply's msg when its code is 1. */
	protected NoticeDialog dialogNotice;
	/** Shows a reply's msg when its code is 2. */
	protected NoticeDialog dialogGetWrongMsg;

	protected void onCreate(Bundle savedInstanceState, int layoutResId) {
		super.onCreate(savedInstanceState);
		setContentView(layoutResId);
		handler = new Handler();
		service = new WebService(this);
		try {
			for (Class<?> c = getClass(); c != Activity.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					XML xml = field.getAnnotation(XML.class);
					if (xml != null) {
						field.setAccessible(true);
						field.set(this, findViewById(xml.id()));
					} else if (WDialog.class.isAssignableFrom(field.getType())) {
						field.setAccessible(true);
						dialogs.add(field);
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		onBindData();
		onBindListener();
	}

	public void onBindData() {
	}

	public void onBindListener() {
	}

	public Context context() {
		return this;
	}

	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	protected void setDialogNotice() {
		dialogNotice = newNotice();
	}

	protected void setDialogWrongMsg() {
		dialogGetWrongMsg = newNotice();
	}

	private NoticeDialog newNotice() {
		final NoticeDialog dialog = new NoticeDialog(this);
		dialog.setOkBtClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.hide();
			}
		});
		return dialog;
	}
}
