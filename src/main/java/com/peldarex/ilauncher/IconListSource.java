/*
 * Supplies the main icon list and a flag marking that list as changed.
 */
package com.peldarex.ilauncher;

import java.util.List;

public interface IconListSource {
	boolean isMessed();
	void setMessed(boolean value);
	List getMainIconList();
}
