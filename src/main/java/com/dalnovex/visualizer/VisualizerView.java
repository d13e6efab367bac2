package com.dalnovex.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the audio that a MediaPlayer plays. A Visualizer on the player's audio session captures
 * the waveform and the FFT, and each capture redraws the view through its renderers.
 */
public class VisualizerView extends View {

	/** Samples a capture holds: a power of two inside every device's capture size range. */
	private static final int CAPTURE_SIZE = 512;

	private Visualizer visualizer;
	private byte[] waveform;
	private byte[] fft;
	private int bottomMargin;
	private final Rect rect = new Rect();
	private final List<Renderer> renderers = new ArrayList<Renderer>();

	public VisualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Links a Visualizer to the player's audio session, capturing both kinds of data at half the
	 * highest rate.
	 */
	public void setPlayer(MediaPlayer player) {
		if (visualizer != null) {
			visualizer.release();
		}
		visualizer = new Visualizer(player.getAudioSessionId());
		visualizer.setCaptureSize(CAPTURE_SIZE);
		visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
			@Override
			public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
				waveform = bytes.clone();
				invalidate();
			}

			@Override
			public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
				fft = bytes.clone();
				invalidate();
			}
		}, Visualizer.getMaxCaptureRate() / 2, true, true);
		visualizer.setEnabled(true);
	}

	public void addRenderer(Renderer renderer) {
		renderers.add(renderer);
		invalidate();
	}

	public void clearRenderers() {
		renderers.clear();
		invalidate();
	}

	/**
	 * Leaves that many pixels free at the bottom of the view.
	 */
	public void setBottomMargin(int bottomMargin) {
		this.bottomMargin = bottomMargin;
		invalidate();
	}

	/**
	 * Drops the captured data, so that the last picture does not stay until the next capture.
	 */
	public void flash() {
		waveform = null;
		fft = null;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		rect.set(0, 0, getWidth(), getHeight() - bottomMargin);
		for (Renderer renderer : renderers) {
			renderer.render(canvas, waveform, fft, rect);
		}
	}
}
