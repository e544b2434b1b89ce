package me.dm7.barcodescanner.zxing;

import android.graphics.Rect;

/**
 * IViewFinder is an interface that all ViewFinder views must implement.
 */
public interface IViewFinder {
    /**
     * These match android.view.View's methods, so a View subclass already provides them.
     */
    public int getWidth();
    public int getHeight();
    public Rect getFramingRect();
    public void setupViewFinder();
}
