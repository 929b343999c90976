/*
 * Checks that ActiveTypeDao keeps the sample types in its own active.db. A fresh DAO reads back
 * the two parents and the children of id 1, while DateBoxDao sees no parents at all.
 */
package com.sydevio.datebox.db;

import android.content.Context;

import com.sydevio.datebox.AppTestBase;
import com.sydevio.datebox.entity.ActiveType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.sydevio.datebox.db.DateBoxDaoTest.names;
import static com.sydevio.datebox.db.DateBoxDaoTest.types;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ActiveTypeDaoTest extends AppTestBase {

	@Test
	public void keepsTypesInItsOwnDatabase() {
		Context app = RuntimeEnvironment.getApplication();
		ActiveTypeDao dao = new ActiveTypeDao(app);
		for (ActiveType type : types()) {
			dao.saveActive(type);
		}
		// A new instance shows that the rows were persisted rather than held by the first DAO.
		dao = new ActiveTypeDao(app);
		assertEquals(Arrays.asList("美食", "旅行"), names(dao.queryParentActives()));
		assertEquals(Arrays.asList("火锅", "西餐"), names(dao.queryChildActivesById(1)));
		assertTrue(app.getDatabasePath("active.db").exists());
		assertTrue(new DateBoxDao(app).queryParentActives().isEmpty());
	}
}
