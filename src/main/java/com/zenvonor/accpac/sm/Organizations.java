/*
 * Reads every organization into a fixed list when it is built, by placing an Org cursor with getGE
 * and stepping with next until next reports none. It then gives access by index and by a read-only
 * iterator.
 */
package com.zenvonor.accpac.sm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
public class Organizations implements Iterable<Organization> {
	public int getCount() {
		return orgs.size();
	}

	public Organization get(int index) {
		return orgs.get(index);
	}

	public Iterator<Organization> iterator() {
		return new Iter();
	}

	private final ArrayList<Organization> orgs = new ArrayList<Organization>(2);

	Organizations(SharedDataSet sharedDataSet) {
		Org orgset = new Org();
		boolean got = orgset.getGE();
		while (got) {
			orgs.add(new Organization(orgset));
			got = orgset.next();
		}
		orgset.dispose();
	}

	private class Iter implements Iterator<Organization> {
		public boolean hasNext() {
			return n < getCount();
		}

		public Organization next() {
			// remove is unsupported, so the list never changes under an iterator.
			if (n < 0 || n >= getCount())
				throw new NoSuchElementException();
			else
				return get(n++);
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}

		private int n = 0;
	}
}
