package com.dalnovex.visualizer;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Draws one visualization of the captured audio into the given area of the canvas. Either array
 * is null while nothing of its kind has been captured.
 */
public interface Renderer {

	/**
	 * @param waveform unsigned 8-bit samples, as Visualizer captures them
	 * @param fft Visualizer's FFT: the real parts of the first and last bins, then a real and an
	 *            imaginary part for each bin between
	 */
	void render(Canvas canvas, byte[] waveform, byte[] fft, Rect rect);
}
