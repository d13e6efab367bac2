package si.garnodor.playlister.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dalnovex.visualizer.Renderer;

/**
 * Gives the visualizations that the visualizer cycles through, numbered 1 to 5.
 */
public class VisualizerFactory {

	/**
	 * 1 the waveform as a line, 2 the FFT as bars, 3 the waveform around a circle, 4 the FFT
	 * mirrored around the middle, 5 the FFT bars under the waveform line. Any other number gives
	 * the first.
	 */
	public static Renderer getRenderer(int visualization) {
		switch (visualization) {
			case 2:
				return new Visualization(Color.GREEN, 2);
			case 3:
				return new Visualization(Color.MAGENTA, 3);
			case 4:
				return new Visualization(Color.YELLOW, 4);
			case 5:
				return new Visualization(Color.RED, 5);
			default:
				return new Visualization(Color.CYAN, 1);
		}
	}

	private static class Visualization implements Renderer {
		private final int kind;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		/** The waveform line drawn over the bars of the fifth visualization. */
		private final Paint overlay = new Paint(Paint.ANTI_ALIAS_FLAG);

		Visualization(int color, int kind) {
			this.kind = kind;
			paint.setColor(color);
			paint.setStrokeWidth(3f);
			overlay.setColor(Color.WHITE);
			overlay.setStrokeWidth(3f);
		}

		@Override
		public void render(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
			switch (kind) {
				case 2:
					drawBars(canvas, fft, rect, false);
					break;
				case 3:
					drawCircle(canvas, waveform, rect);
					break;
				case 4:
					drawBars(canvas, fft, rect, true);
					break;
				case 5:
					drawBars(canvas, fft, rect, false);
					drawLine(canvas, waveform, rect, overlay);
					break;
				default:
					drawLine(canvas, waveform, rect, paint);
					break;
			}
		}

		/** A waveform sample from -128 to 127: Visualizer's samples are unsigned. */
		private static int sample(byte[] waveform, int i) {
			return (byte) (waveform[i] + 128);
		}

		/** The FFT's magnitude in bin k, for k from 1 to fft.length / 2 - 1. */
		private static float magnitude(byte[] fft, int k) {
			return (float) Math.hypot(fft[2 * k], fft[2 * k + 1]);
		}

		private void drawLine(Canvas canvas, byte[] waveform, Rect rect, Paint paint) {
			if ((waveform == null) || (waveform.length < 2)) {
				return;
			}
			float step = rect.width() / (float) (waveform.length - 1);
			float middle = rect.exactCenterY();
			float scale = rect.height() / 256f;
			for (int i = 1; i < waveform.length; i++) {
				canvas.drawLine(rect.left + step * (i - 1), middle - sample(waveform, i - 1) * scale,
						rect.left + step * i, middle - sample(waveform, i) * scale, paint);
			}
		}

		private void drawCircle(Canvas canvas, byte[] waveform, Rect rect) {
			if ((waveform == null) || (waveform.length < 2)) {
				return;
			}
			float radius = Math.min(rect.width(), rect.height()) / 4f;
			float lastX = 0;
			float lastY = 0;
			for (int i = 0; i <= waveform.length; i++) {
				double angle = 2 * Math.PI * i / waveform.length;
				float r = radius + sample(waveform, i % waveform.length) * radius / 128f;
				float x = rect.exactCenterX() + (float) (r * Math.cos(angle));
				float y = rect.exactCenterY() + (float) (r * Math.sin(angle));
				if (i > 0) {
					canvas.drawLine(lastX, lastY, x, y, paint);
				}
				lastX = x;
				lastY = y;
			}
		}

		/**
		 * One bar for each bin, from the bottom, or mirrored up and down from the middle.
		 */
		private void drawBars(Canvas canvas, byte[] fft, Rect rect, boolean mirrored) {
			if ((fft == null) || (fft.length < 4)) {
				return;
			}
			int bins = fft.length / 2 - 1;
			float width = rect.width() / (float) bins;
			// The largest magnitude of one bin is 128 * sqrt(2), about 182.
			float scale = (mirrored ? rect.height() / 2f : rect.height()) / 182f;
			float base = mirrored ? rect.exactCenterY() : rect.bottom;
			for (int k = 1; k <= bins; k++) {
				float x = rect.left + width * (k - 1);
				float height = magnitude(fft, k) * scale;
				canvas.drawRect(x, base - height, x + width, mirrored ? base + height : base, paint);
			}
		}
	}
}
