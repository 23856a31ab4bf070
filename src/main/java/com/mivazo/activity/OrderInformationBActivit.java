/*
 * Registers with ActivityControler and inflates the order_information_b_activity layout, then
 * declares @XML view fields for that layout. Nothing here fills those views or attaches listeners,
 * so the screen shows only the layout's own content. OrderInformationBActivity uses the same
 * layout and populates it.
 */
package com.mivazo.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltalia.frame.tag.XML;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.R;

public class OrderInformationBActivit extends BaseActivity {

	@XML(id = R.id.tv_recycle_count_B)
	private TextView recycleCountBTxt;
	@XML(id = R.id.tv_name_B)
	private TextView nameBTxt;
	@XML(id = R.id.money_txt)
	private TextView allMoneyTxt;
	@XML(id = R.id.age_txt)
	private TextView ageTxt;
	@XML(id = R.id.order_information_list)
	private ListView orderInformationList;
	@XML(id = R.id.order_people_text)
	private TextView orderPeopleTxt;
	@XML(id = R.id.order_phone_text)
	private TextView orderPhoneTxt;
	@XML(id = R.id.order_address_text)
	private TextView orderAddressTxt;
	@XML(id = R.id.order_date_text)
	private TextView orderDateTxt;
	@XML(id = R.id.order_time_text)
	private TextView orderTimeTxt;
	@XML(id = R.id.order_Remarks_text)
	private TextView orderRemarksTxt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registration happens before the base onCreate, as in the other activities here.
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState,R.layout.order_information_b_activity);
	}

	
	
	
}
