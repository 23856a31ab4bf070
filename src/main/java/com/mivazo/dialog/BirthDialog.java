/*
 * Shows a full-screen year, month and day picker on three wheels and turns the selection into a
 * yyyy-MM-dd string. The type given to the constructor sets the ranges: type 1 runs from 1900 to
 * the current year with whole months and days, and type 2 starts at the current year, month and
 * day so that no earlier date can be picked. Changing the year rebuilds the month wheel and then
 * calls the month listener, which rebuilds the day wheel, so the day list follows both the month
 * and the year. getBirh reads the indexes back with the same offsets, and setBirth uses the type 1
 * offsets.
 */
package com.mivazo.dialog;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalia.frame.tag.XML;
import com.zaltalia.frame.widget.WDialog;
import com.zaltalia.system.SystemParams;
import com.mivazo.adapter.DataAdapter;
import com.mivazo.adapter.SexAdapter;
import com.mivazo.citymine.R;
import com.mivazo.common.DateTools;
import com.mivazo.listener.ItemClickListener;
import com.mivazo.listener.OnWheelChangedListener;
import com.mivazo.listener.TextClickListener;
import com.mivazo.widget.WheelView;

import java.util.Calendar;

public class BirthDialog extends WDialog {

	/**
	 * The type has to be stored before init runs, because init and both wheel listeners branch on
	 * it.
	 */
	public BirthDialog(Context context, int type) {
		super(context, R.layout.dialog_birth, 0x70000000);
		this.type = type;
		init();
	}

	@XML(id = R.id.main_ly)
	private RelativeLayout ly_main;
	@XML(id = R.id.year_wheel_v)
	private WheelView v_year_wheel;
	@XML(id = R.id.month_wheel_v)
	private WheelView v_month_wheel;
	@XML(id = R.id.day_wheel_v)
	private WheelView v_day_wheel;
	@XML(id = R.id.cancel_xt)
	private TextView xt_cancel;
	@XML(id = R.id.ok_xt)
	private TextView xt_ok;
	/**
	 * 1 or 2 picks the ranges; it is set once in the constructor and read by the listeners and
	 * getBirh later.
	 */
	private int type;
	/** Sets the day wheel for the month and year selected; the year wheel calls it too. */
	private OnWheelChangedListener monthChanged;

	public void init() {
		// Each wheel gets a third of the screen width and a text size of width / 20, so a 1080 px
		// screen gives 360 px wheels and a size of 54.
		ly_main.getLayoutParams().width = SystemParams.SCREEN_WIDTH;
		ly_main.getLayoutParams().height = SystemParams.SCREEN_HEIGHT;
		v_month_wheel.getLayoutParams().width = SystemParams.SCREEN_WIDTH / 3;
		v_year_wheel.getLayoutParams().width = SystemParams.SCREEN_WIDTH / 3;
		v_day_wheel.getLayoutParams().width = SystemParams.SCREEN_WIDTH / 3;
		v_year_wheel.setAdapter(new SexAdapter());
		v_year_wheel.setCyclic(false);
		v_year_wheel.setCurrentItem(0);
		v_year_wheel.TEXT_SIZE = (SystemParams.SCREEN_WIDTH / 20);
		v_month_wheel.setAdapter(new SexAdapter());
		v_month_wheel.setCyclic(false);
		v_month_wheel.setCurrentItem(0);
		v_month_wheel.TEXT_SIZE = (SystemParams.SCREEN_WIDTH / 20);
		v_day_wheel.setAdapter(new SexAdapter());
		v_day_wheel.setCyclic(false);
		v_day_wheel.setCurrentItem(0);
		v_day_wheel.TEXT_SIZE = (SystemParams.SCREEN_WIDTH / 20);

		// This snapshot is captured by the type 2 listener, while getBirh and the year listener
		// call Calendar.getInstance() again each time.
		final Calendar calendar = Calendar.getInstance();
		if (type == 1) {
			// Index i stands for year 1900 + i, as getBirh reads it back. With current year Y
			// there are Y - 1900 + 1 entries, so Y is the last one.
			v_year_wheel.setAdapter(new DataAdapter(1900, calendar.get(Calendar.YEAR) - 1900 + 1));
			v_month_wheel.setAdapter(new DataAdapter(1, 12));

			v_day_wheel.setAdapter(new DataAdapter(1, 31));
		} else if (type == 2) {
			// Days left in the month, today included: day 10 of a 31-day month gives 31 - 10 + 1 = 22,
			// and day 10 of a leap February 29 - 10 + 1 = 20.
			int dayLenth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH) + 1;
			v_year_wheel.setAdapter(new DataAdapter(calendar.get(Calendar.YEAR), 10));
			// Calendar.MONTH is zero-based, so the list starts at MONTH + 1 and has 12 - MONTH
			// entries. With MONTH 3 (April) it lists 4 to 12, which is nine entries.
			v_month_wheel.setAdapter(new DataAdapter(calendar.get(Calendar.MONTH) + 1, 12 - calendar.get(Calendar.MONTH)));
			v_day_wheel.setAdapter(new DataAdapter(calendar.get(Calendar.DAY_OF_MONTH), dayLenth));
		}

		v_year_wheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// For type 2, index 0 is the current year, so months before now are left out; in
				// type 1, index 0 is 1900 and gets all twelve months.
				if (v_year_wheel.getCurrentItem() == 0) {
					if (type == 1) {
						v_month_wheel.setAdapter(new DataAdapter(1, 12));
					} else {
						v_month_wheel.setAdapter(new DataAdapter(Calendar.getInstance().get(Calendar.MONTH) + 1, 12 - Calendar.getInstance().get(Calendar.MONTH)));
					}
				} else {
					v_month_wheel.setAdapter(new DataAdapter(1, 12));
				}
				// The day count depends on the month as well as on the year.
				monthChanged.onChanged(v_month_wheel, v_month_wheel.getCurrentItem(), v_month_wheel.getCurrentItem());
			}
		});
		// The year listener reads this field when it fires, not when it is created.
		monthChanged = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The old day index is read before setAdapter replaces the list, so it can be
				// clamped to the new length.
				int day_index = v_day_wheel.getCurrentItem();
				int month_index = v_month_wheel.getCurrentItem();
				if (type == 1) {
					// In type 1 the months start at January, so index 1 is February.
					if (month_index == 1) {
						if (DateTools.isLeapYear(v_year_wheel.getCurrentItem() + 1900)) {
							v_day_wheel.setAdapter(new DataAdapter(1, 29));
						} else {
							v_day_wheel.setAdapter(new DataAdapter(1, 28));
							// Day 30 (index 29) in a non-leap February is clamped to index 27,
							// which is day 28.
							if (day_index >= 28) {
								v_day_wheel.setCurrentItem(27);
							}
						}
					} else if (month_index == 0 || month_index == 2 || month_index == 4 || month_index == 6 || month_index == 7 || month_index == 9 || month_index == 11) {
						v_day_wheel.setAdapter(new DataAdapter(1, 31));
					} else {
						v_day_wheel.setAdapter(new DataAdapter(1, 30));
						if (day_index >= 30) {
							v_day_wheel.setCurrentItem(29);
						}
					}

				} else if (type == 2) {
					int dayLenth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH) + 1;
					// Index 0 of the current year is the current month, so its days start at today.
					if (month_index == 0 && v_year_wheel.getCurrentItem() == 0) {
						v_day_wheel.setAdapter(new DataAdapter(calendar.get(Calendar.DAY_OF_MONTH), dayLenth));
					} else {
						// The month shown, whose list starts at the current month in the current year.
						Calendar month = Calendar.getInstance();
						// The day is set to 1 so that a late day of today cannot roll the date
						// into the next month. With MONTH 9 (October) and month_index 2 this gives
						// 11, which is December, and 31 days.
						month.set(calendar.get(Calendar.YEAR) + v_year_wheel.getCurrentItem(), v_year_wheel.getCurrentItem() == 0 ? calendar.get(Calendar.MONTH) + month_index : month_index, 1);
						v_day_wheel.setAdapter(new DataAdapter(1, month.getActualMaximum(Calendar.DAY_OF_MONTH)));
					}
				}
			}
		};
		v_month_wheel.addChangingListener(monthChanged);

		// The layout is stretched to the screen, so a tap anywhere outside the wheels hides the
		// dialog.
		ly_main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();
			}
		});

		xt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();
			}
		});
		// Type 1 opens at 1900 + 80 = 1980.
		v_year_wheel.setCurrentItem(80);
	}

	public void setOkclick(ItemClickListener click) {
		// The empty listener only makes the view clickable. The action comes from the
		// TextClickListener, which is attached as a touch listener.
		xt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		xt_ok.setOnTouchListener(new TextClickListener(click, -1, 0xFFFF7B00));
	}

	/**
	 * For type 1, indexes 90, 2 and 4 give "1990-03-05"; months and days under 10 are padded with
	 * a leading zero.
	 */
	public String getBirh() {
		String birth = "";
		int month = -1;
		int day = -1;
		if (type == 1) {
			birth = "" + (v_year_wheel.getCurrentItem() + 1900);
			month = v_month_wheel.getCurrentItem() + 1;
			day = v_day_wheel.getCurrentItem() + 1;
		} else if (type == 2) {
			birth = "" + (v_year_wheel.getCurrentItem() + Calendar.getInstance().get(Calendar.YEAR));
			// Type 2 indexes are offsets from today. The month is offset from the current month only
			// in the current year, and the day from today only in the current month.
			month = v_month_wheel.getCurrentItem() + 1 + (v_year_wheel.getCurrentItem() == 0 ? Calendar.getInstance().get(Calendar.MONTH) : 0);
			if (v_month_wheel.getCurrentItem() == 0 && v_year_wheel.getCurrentItem() == 0) {
				// If today is the 10th, day index 3 gives day 13.
				day = v_day_wheel.getCurrentItem() + Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			} else {
				day = v_day_wheel.getCurrentItem() + 1;
			}
		}
		birth += "-" + (month < 10 ? "0" + month : "" + month);
		return birth += "-" + (day < 10 ? "0" + day : "" + day);
	}

	/**
	 * Takes "yyyy-MM-dd", optionally followed by a space and a time, which is dropped. Null or
	 * empty leaves the wheels as they are. A part that is not a number makes Integer.parseInt
	 * throw, and fewer than three parts makes the array read throw.
	 */
	public void setBirth(String birth) {
		if (birth == null || birth.equals("")) {
			return;
		}
		if (birth.contains(" ")) {
			birth = birth.split(" ")[0];
		}
		String[] arr = birth.split("-");
		v_year_wheel.setCurrentItem(Integer.parseInt(arr[0]) - 1900);
		v_month_wheel.setCurrentItem(Integer.parseInt(arr[1]) - 1);
		v_day_wheel.setCurrentItem(Integer.parseInt(arr[2]) - 1);
	}

}
