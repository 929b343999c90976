/*
 * Exercises DateBoxDao over the current member, stored members and active types. Each check reads
 * back through a new DAO so that the values come from the database. types() and names() are
 * package-visible so that ActiveTypeDaoTest can reuse the same rows.
 */
package com.sydevio.datebox.db;

import android.content.Context;

import com.sydevio.datebox.AppTestBase;
import com.sydevio.datebox.entity.ActiveType;
import com.sydevio.datebox.entity.CurrentMember;
import com.sydevio.datebox.entity.Member;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DateBoxDaoTest extends AppTestBase {

	@Test
	public void keepsCurrentMemberMembersAndTypes() {
		Context app = RuntimeEnvironment.getApplication();
		DateBoxDao dao = new DateBoxDao(app);
		// After a second current member is saved, id "2" is the one returned; delAllCurrentMember
		// then leaves none.
		dao.saveCurrentMember(member(new CurrentMember(), "1", "0"));
		dao.saveCurrentMember(member(new CurrentMember(), "2", "0"));
		assertEquals("2", new DateBoxDao(app).queryCurrentMember().getId());
		dao.delAllCurrentMember();
		assertNull(new DateBoxDao(app).queryCurrentMember());

		// Saving id 3 twice must leave a single row holding the later fan value 6, so saves have
		// to replace by id.
		dao.saveMember(member(new Member(), "3", "5"));
		dao.saveMember(member(new Member(), "3", "6"));
		dao.saveMember(member(new Member(), "4", "0"));
		List<Member> members = new DateBoxDao(app).queryAllMember();
		// The expected members are built with fan null, so this assertion relies on Member's
		// equals not comparing fan; the next line checks fan on its own.
		assertEquals(Arrays.asList(member(new Member(), "3", null), member(new Member(), "4", null)), members);
		assertEquals("6", members.get(0).getFan());

		for (ActiveType type : types()) {
			dao.saveActive(type);
		}
		assertEquals(Arrays.asList("美食", "旅行"), names(new DateBoxDao(app).queryParentActives()));
		assertEquals(Arrays.asList("火锅", "西餐"), names(new DateBoxDao(app).queryChildActivesById(1)));
	}

	private static <T extends Member> T member(T member, String id, String fan) {
		member.setId(id);
		member.setFan(fan);
		return member;
	}

	/** The parents 美食 (1) and 旅行 (2), and 火锅 and 西餐 under 1. */
	static List<ActiveType> types() {
		// Each row is id, pid, name. Children are interleaved with parents, so the queries must
		// separate them by pid.
		Object[][] rows = { { 1, 0, "美食" }, { 11, 1, "火锅" }, { 2, 0, "旅行" }, { 12, 1, "西餐" } };
		List<ActiveType> types = new ArrayList<ActiveType>();
		for (Object[] row : rows) {
			ActiveType type = new ActiveType();
			type.setId((Integer) row[0]);
			type.setPid((Integer) row[1]);
			type.setName((String) row[2]);
			types.add(type);
		}
		return types;
	}

	static List<String> names(List<ActiveType> types) {
		List<String> names = new ArrayList<String>();
		for (ActiveType type : types) {
			names.add(type.getName());
		}
		return names;
	}
}
