/*
 * Marker interface that extends IconListSource and adds no methods.
 */
package com.peldarex.ilauncher;

public interface MessableIconListSource extends IconListSource{

}
