package com.dorlarel.feimang.view.widget;

import java.util.Comparator;

import com.dorlarel.feimang.bean.BookTag;

/**
 * Orders tags by their sort letter A-Z, with "#" (names not starting with a letter) last. Tags
 * with the same letter keep their order when sorted with Collections.sort.
 */
public class PinyinComparator implements Comparator<BookTag> {

	@Override
	public int compare(BookTag lhs, BookTag rhs) {
		String left = lhs.getSortLetters();
		String right = rhs.getSortLetters();
		if (left.equals(right)) {
			return 0;
		}
		if (left.equals("#")) {
			return 1;
		}
		if (right.equals("#")) {
			return -1;
		}
		return left.compareTo(right);
	}
}
