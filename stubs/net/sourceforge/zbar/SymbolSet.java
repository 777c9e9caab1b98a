// Replacement for the ZBar Android SDK: a small working version in pure Java, decoding with zxing core.
package net.sourceforge.zbar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The symbols found by the last {@link ImageScanner#scanImage(Image)}.
 */
public class SymbolSet implements Iterable<Symbol> {
	private List<Symbol> mSymbols;

	SymbolSet(List<Symbol> symbols) {
		mSymbols = new ArrayList<Symbol>(symbols);
	}

	@Override
	public Iterator<Symbol> iterator() {
		return mSymbols.iterator();
	}
}
