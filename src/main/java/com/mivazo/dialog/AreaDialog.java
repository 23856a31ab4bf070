/*
 * A province, city and county picker over the AddressData arrays. The three wheels start on their
 * first entries. Moving a wheel refills the wheels below it from CITIES or COUNTIES and resets
 * them to index 0. After each change cityTxt is rebuilt from the current wheel positions, and
 * getArea returns that text. proIndex carries the selected province from the province listener to
 * the city listener.
 */
package com.mivazo.dialog;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalia.frame.tag.XML;
import com.zaltalia.frame.widget.WDialog;
import com.zaltalia.system.SystemParams;
import com.mivazo.adapter.ProAdapter;
import com.mivazo.citymine.R;
import com.mivazo.common.AddressData;
import com.mivazo.listener.ItemClickListener;
import com.mivazo.listener.OnWheelChangedListener;
import com.mivazo.listener.TextClickListener;
import com.mivazo.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 省市区选择
 * */
public class AreaDialog extends WDialog {

	@XML(id = R.id.pro_wheel_v)
	private WheelView v_pro_wheel;

	@XML(id = R.id.city_wheel_v)
	private WheelView v_city_wheel;

	@XML(id = R.id.area_wheel_v)
	private WheelView v_area_wheel;

	@XML(id = R.id.main_ly)
	private RelativeLayout ly_main;

	@XML(id = R.id.ok_xt)
	private TextView xt_ok;

	@XML(id = R.id.cancel_xt)
	private TextView xt_cancel;

	/** 当前选中的省市区信息 */
	private String cityTxt;

	/**
	 * These list objects are reused: the listeners clear and refill them, then wrap them in a new
	 * adapter.
	 */
	private List<String> proList = new ArrayList<String>();
	private List<String> citylist = new ArrayList<String>();
	private List<String> countyList = new ArrayList<String>();

	/**
	 * Starts at 0 to match the province wheel's initial item.
	 */
	private int proIndex = 0;

	public AreaDialog(final Context context) {
		super(context, R.layout.dialog_area, 0x70000000);
		try {
			init();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void init() throws JSONException {

		// The root layout is sized to the full screen.
		ly_main.getLayoutParams().width = SystemParams.SCREEN_WIDTH;
		ly_main.getLayoutParams().height = SystemParams.SCREEN_HEIGHT;

		// PROVINCES, CITIES and COUNTIES must line up: CITIES[p] holds the cities of province p,
		// and COUNTIES[p][c] the counties of its city c. Otherwise the indexing here and in the
		// listeners throws.
		for (int i = 0; i < AddressData.PROVINCES.length; i++) {
			proList.add(AddressData.PROVINCES[i]);
		}
		// 设置省
		v_pro_wheel.setAdapter(new ProAdapter(proList));
		v_pro_wheel.setCyclic(false);
		v_pro_wheel.setCurrentItem(0);
		// Text size scales with screen width, e.g. 1080 px gives 54.
		v_pro_wheel.TEXT_SIZE = SystemParams.SCREEN_WIDTH / 20;

		// 设置市
		for (int i = 0; i < AddressData.CITIES[0].length; i++) {
			citylist.add(AddressData.CITIES[0][i]);
		}
		v_city_wheel.setAdapter(new ProAdapter(citylist));
		v_city_wheel.setCyclic(false);
		v_city_wheel.setCurrentItem(0);
		v_city_wheel.TEXT_SIZE = SystemParams.SCREEN_WIDTH / 20;

		// 设置区
		for (int i = 0; i < AddressData.COUNTIES[0][0].length; i++) {
			countyList.add(AddressData.COUNTIES[0][0][i]);
		}
		v_area_wheel.setAdapter(new ProAdapter(countyList));
		v_area_wheel.setCyclic(false);
		v_area_wheel.setCurrentItem(0);
		v_area_wheel.TEXT_SIZE = SystemParams.SCREEN_WIDTH / 20;

		// Seeded from the first entries so getArea works before any wheel moves.
		cityTxt = getChoceArea();

		// 省改变时
		v_pro_wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// 清空市和区
				citylist.clear();
				countyList.clear();

				// Cities of the newly selected province replace the old list.
				for (int i = 0; i < AddressData.CITIES[newValue].length; i++) {
					citylist.add(AddressData.CITIES[newValue][i]);
				}
				v_city_wheel.setAdapter(new ProAdapter(citylist));
				v_city_wheel.setCurrentItem(0);

				// Counties come from city 0 because the city wheel has just been reset to 0.
				for (int i = 0; i < AddressData.COUNTIES[newValue][0].length; i++) {
					countyList.add(AddressData.COUNTIES[newValue][0][i]);
				}

				v_area_wheel.setAdapter(new ProAdapter(countyList));
				v_area_wheel.setCurrentItem(0);

				// getChoceArea reads the wheels' current items, so it must run after both resets
				// above.
				cityTxt = getChoceArea();
				// The city listener indexes COUNTIES through proIndex, so it must always hold the
				// current province.
				proIndex = newValue;

			}

		});

		// 市改变时
		v_city_wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// 清空区
				countyList.clear();
				// proIndex must already point at the selected province here, or the wrong county
				// list is loaded.
				for (int i = 0; i < AddressData.COUNTIES[proIndex][newValue].length; i++) {
					countyList.add(AddressData.COUNTIES[proIndex][newValue][i]);
				}
				v_area_wheel.setAdapter(new ProAdapter(countyList));
				v_area_wheel.setCurrentItem(0);

				cityTxt = getChoceArea();

			}
		});

		// 区域
		v_area_wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// A county change only rebuilds the text; no other wheel depends on it.
				cityTxt = getChoceArea();
			}
		});

		// Tapping the full-screen root layout hides the dialog with no new choice.
		ly_main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();
			}
		});

		xt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		// Cancel is handled on touch; the wrapped click only hides the dialog.
		xt_cancel.setOnTouchListener(new TextClickListener(
				new ItemClickListener() {

					@Override
					public void click(View v) {
						hide();
					}
				}, 0xFFFFFFFF, 0xFFff7b00));
	}

	private String getChoceArea() {
		// Joins the parts with dashes: province P, city C and county K give "P-C-K". When the city
		// entry is blank after trimming, getCityPart returns "" and the result is "P-K".
		return AddressData.PROVINCES[v_pro_wheel.getCurrentItem()]
				+ getCityPart()
				+ "-"
				+ AddressData.COUNTIES[v_pro_wheel.getCurrentItem()][v_city_wheel
						.getCurrentItem()][v_area_wheel.getCurrentItem()];
	}

	private String getCityPart() {
		// Yields "-" plus the trimmed city name, or "" for a blank entry.
		return !"".equals(AddressData.CITIES[v_pro_wheel.getCurrentItem()][v_city_wheel
				.getCurrentItem()].trim()) ? "-"
				+ AddressData.CITIES[v_pro_wheel.getCurrentItem()][v_city_wheel
						.getCurrentItem()].trim() : "";
	}

	/**
	 * The given click is wrapped in a TextClickListener on the ok text's touches. Each call
	 * replaces the one before.
	 */
	public void setOkclick(final ItemClickListener click) {
		xt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		xt_ok.setOnTouchListener(new TextClickListener(click, 0xFFFFFFFF,
				0xFFff7b00));
	}

	public String getArea() {
		// Returns the text from the last wheel change, or the initial choice if nothing moved.
		return cityTxt.trim();
	}

}
