package com.mivazo.common;

/**
 * The areas offered by the area picker: CITIES[p] are the cities of PROVINCES[p] and
 * COUNTIES[p][c] the districts of CITIES[p][c]. A municipality has one blank city, so the
 * picker gives "province-district".
 */
public class AddressData {
	public static final String[] PROVINCES = { "天津", "北京", "河北" };

	public static final String[][] CITIES = { { " " }, { " " }, { "石家庄", "唐山", "廊坊" } };

	public static final String[][][] COUNTIES = {
			{ { "和平区", "河东区", "河西区", "南开区", "河北区", "红桥区", "东丽区", "西青区",
					"津南区", "北辰区", "滨海新区" } },
			{ { "东城区", "西城区", "朝阳区", "海淀区", "丰台区" } },
			{ { "长安区", "桥西区", "新华区", "裕华区" }, { "路南区", "路北区", "开平区" },
					{ "广阳区", "安次区" } } };
}
