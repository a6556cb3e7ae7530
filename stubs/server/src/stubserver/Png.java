// Replacement of the app's backend: the images its data names ({base}/img/<name>.png) are made here as
// small PNGs, coloured from the name.
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

final class Png {
	private Png() {
	}

	static byte[] make(String name) {
		int w = 96, h = 96;
		if (name.startsWith("banner") || name.startsWith("splash") || name.startsWith("custom")) {
			w = 320;
			h = 140;
		}
		int hash = name.hashCode();
		int bg = 0xff000000 | (0x40 + (hash & 0x7f)) << 16 | (0x40 + ((hash >> 8) & 0x7f)) << 8 | (0x40 + ((hash >> 16) & 0x7f));
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				boolean frame = x < 4 || y < 4 || x >= w - 4 || y >= h - 4;
				img.setRGB(x, y, frame ? 0xffffffff : bg);
			}
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
