/*
 * Records the member changes of an application: added, modified and removed members, each an M1Id
 * with an access level. prepare first runs the base preparation and then drops members whose M1Id
 * the generator reports as deleted, which it does only when deletes are applied by default.
 */
package com.calnera.vplm.mqljgenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * VPLM Application. Combines administrative objects as collection members.
 */

class M1Application extends M1AdminObject
{
	/**
	 * Access given by the one-argument Member constructor.
	 */
	final static int UNKNOWN = -1;
	final static int PUBLIC = 0;
	final static int PROTECTED = 1;
	final static int PRIVATE = 2;

	static class Member implements Comparable<Member>
	{
		final M1Id m1Id;
		final int access;

		Member(M1Id m1Id, int access)
		{
			this.m1Id = m1Id;
			this.access = access;
		}

		Member(M1Id m1Id)
		{
			this(m1Id, UNKNOWN);
		}

		M1Id getM1Id()
		{
			return m1Id;
		}

		int getAccess()
		{
			return access;
		}

		/**
		 * Orders members by admin type name and then by getName(1), so members of the same admin
		 * type sort together by name.
		 */
		public int compareTo(Member o)
		{
			int cmp = getM1Id().getAdminTypeName().compareTo(o.getM1Id().getAdminTypeName());
			if (cmp == 0) {
				cmp = getM1Id().getName(1).compareTo(o.getM1Id().getName(1));				
			}
			return cmp; 
		}
		
		
	}

	M1Application(MQLGenerator gen, M1Id m1Id, Command state)
	{
		super(gen, m1Id, state);
	}

	private List<Member> addedMembers = new ArrayList();
	private List<Member> modifiedMembers = new ArrayList();
	private List<Member> removedMembers = new ArrayList();

	

	void addMember(Member member)
	{
		addedMembers.add(member);
	}
	
	void modifyMember(Member member)
	{
		modifiedMembers.add(member);
	}
	
	void removeMember(Member member)
	{
		removedMembers.add(member);
	}

	List<Member> getAddedMembers()
	{
		return addedMembers;
	}

	List<Member> getModifiedMembers()
	{
		return modifiedMembers;
	}

	List<Member> getRemovedMembers()
	{
		return removedMembers;
	}

	protected void removeDeletedMembers(List<Member> members)
	{

		// Without default deletes, the lists keep members of deleted objects.
		if (gen.applyDeletesByDefault()) {
			int count = members.size();
			if (count > 0) {
				List<Member> managedMembers = new ArrayList(count);
				for (Member current : members) {
					if (gen.isDeleted(current.getM1Id()) == true) {
						continue;
					}
					managedMembers.add(current);
				}
				// The list is rewritten in place only when something was removed, so the list
				// object returned by the getters stays the same.
				if (managedMembers.size() != count) {
					members.clear();
					members.addAll(managedMembers);
				}
			}
		}

	}

	void prepare()
	{
		// The base preparation runs before members are filtered.
		super.prepare();
		removeDeletedMembers(addedMembers);
		removeDeletedMembers(modifiedMembers);
		removeDeletedMembers(removedMembers);
	}

	void accept(M1ElementVisitor visitor)
	{
		visitor.visit_M1Application(this);
	}

} // end M1Application
