package com.lannedor.map.util;

/**
 * Base of the decorators that the map's users write.
 */
public abstract class ViewsDecorator implements IViewsDecorator {
}
