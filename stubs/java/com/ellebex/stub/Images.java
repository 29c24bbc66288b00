package com.ellebex.stub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Part of the stand-in back-end (see StubServer): the small PNG images it serves in place of the
 * real site's captcha and asset logos, drawn and encoded in code.
 */
final class Images {

	private static final String[] DIGITS = { "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
			"111100111001111", "111100111101111", "111001010010010", "111101111101111", "111101111001111" };

	/** A round logo whose colour follows the asset id. */
	static byte[] logo(int assetId) {
		int size = 48;
		int[] rgb = new int[size * size];
		int[] palette = { 0xff2e7d32, 0xff1565c0, 0xffc62828, 0xfff9a825, 0xff6a1b9a, 0xff00838f, 0xffef6c00, 0xff4e342e };
		int color = palette[Math.abs(assetId) % palette.length];
		for (int y = 0; y < size; y++)
			for (int x = 0; x < size; x++) {
				int dx = x - size / 2, dy = y - size / 2;
				rgb[y * size + x] = dx * dx + dy * dy < (size / 2 - 2) * (size / 2 - 2) ? color : 0x00ffffff;
			}
		return png(size, size, rgb);
	}

	/** The captcha code (digits) in a 3x5 pixel font, scaled up, with a little noise. */
	static byte[] captcha(String code) {
		int scale = 6, w = (code.length() * 4 + 1) * scale, h = 7 * scale;
		int[] rgb = new int[w * h];
		java.util.Arrays.fill(rgb, 0xfff4f4f4);
		for (int i = 0; i < code.length(); i++) {
			String glyph = DIGITS[code.charAt(i) - '0'];
			for (int gy = 0; gy < 5; gy++)
				for (int gx = 0; gx < 3; gx++)
					if (glyph.charAt(gy * 3 + gx) == '1')
						for (int y = 0; y < scale; y++)
							for (int x = 0; x < scale; x++)
								rgb[((gy + 1) * scale + y) * w + (1 + i * 4 + gx) * scale + x] = 0xff203040;
		}
		for (int i = 0; i < w * h / 20; i++)
			rgb[(int) (Math.random() * rgb.length)] = 0xff8090a0;
		return png(w, h, rgb);
	}

	/** Encodes ARGB pixels as an RGBA PNG. */
	static byte[] png(int w, int h, int[] argb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(raw);
			for (int y = 0; y < h; y++) {
				z.write(0);
				for (int x = 0; x < w; x++) {
					int p = argb[y * w + x];
					z.write(p >> 16 & 255); z.write(p >> 8 & 255); z.write(p & 255); z.write(p >>> 24);
				}
			}
			z.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(ihdr);
			d.writeInt(w); d.writeInt(h); d.write(new byte[] { 8, 6, 0, 0, 0 });
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		byte[] t = type.getBytes("US-ASCII");
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}
}
