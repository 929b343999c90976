/*
 * Checks AddrDao's city data: the six provinces come back in a fixed order, and the third
 * province's children are the five listed cities.
 */
package com.sydevio.datebox.db;

import android.content.Context;

import com.sydevio.datebox.AppTestBase;
import com.sydevio.datebox.entity.City;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class AddrDaoTest extends AppTestBase {

	@Test
	public void returnsProvincesAndTheCitiesOfOne() {
		Context app = RuntimeEnvironment.getApplication();
		// A second AddrDao finds the cities already loaded.
		new AddrDao(app).release();
		// The DAO queried here is created after another one has already been released.
		AddrDao dao = new AddrDao(app);
		List<City> provinces = dao.queryParentCities();
		assertEquals(Arrays.asList("北京", "上海", "浙江", "江苏", "广东", "四川"), names(provinces));
		// provinces.get(2) is 浙江, and its id is taken from the query result rather than written as
		// a literal.
		assertEquals(Arrays.asList("杭州", "宁波", "温州", "绍兴", "嘉兴"), names(dao.queryChildCitiesByPid(provinces.get(2).getId())));
	}

	private static List<String> names(List<City> cities) {
		List<String> names = new ArrayList<String>();
		for (City city : cities) {
			names.add(city.getName());
		}
		return names;
	}
}
