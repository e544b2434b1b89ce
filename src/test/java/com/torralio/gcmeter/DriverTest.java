package com.torralio.gcmeter;

import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

import dongle.DittoDongle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The drivers' framing and check rules, one protocol family at a time. */
public class DriverTest {

	/** A serial line to a meter that sends `reply` once it is asked anything. */
	static class Line {
		final LinkedBlockingQueue<byte[]> toHost = new LinkedBlockingQueue<byte[]>();
		final InputStream in = new InputStream() {
			public int read() {
				return -1;
			}

			public int read(byte[] b) {
				byte[] chunk = toHost.poll();
				System.arraycopy(chunk, 0, b, 0, chunk.length);
				return chunk.length;
			}

			public int available() {
				byte[] chunk = toHost.peek();
				return chunk == null ? 0 : chunk.length;
			}
		};
		final OutputStream out;

		Line(final byte[] reply) {
			out = new OutputStream() {
				public void write(int b) {
				}

				public void write(byte[] b) {
					toHost.add(reply);
				}
			};
		}
	}

	@Before
	public void noDongleSettings() {
		BmdtBaseMeter.ENABLE_CIRCUIT_TOGGLE_CMDS = false;
	}

	private static BmdtMeterData freestyle(byte[] reply) {
		Line line = new Line(reply);
		BmdtFreestyle meter = new BmdtFreestyle(line.in, line.out, 0);
		meter.init();
		meter.closestreams();
		return meter.getAllRecordsFromDevice();
	}

	@Test
	public void aFreestyleDumpIsTakenOnlyWhenItsSumMatches() {
		byte[] dump = new DittoDongle("DBGE123").reading("98", "2026-12-01 06:45").reading("HI", "2026-12-01 09:10").dump();
		BmdtMeterData data = freestyle(dump);
		assertEquals("DBGE123", data.getSerialNum());
		assertEquals(2, data.getGlucoseRecords().length);
		assertEquals(9999 + 98, data.getGlucoseRecord(0).getValue() + data.getGlucoseRecord(1).getValue());

		dump[3] ^= 1;
		assertNull(freestyle(dump));
		// Too short to hold a sum: the read ends instead of waiting forever.
		assertNull(freestyle("mem\r\n".getBytes(StandardCharsets.US_ASCII)));
	}

	private static Object call(Class<?> driver, String method, byte[] data, Object... more) throws Exception {
		Line line = new Line(new byte[0]);
		BmdtBaseMeter meter = (BmdtBaseMeter) driver.getConstructor(InputStream.class, OutputStream.class, int.class).newInstance(line.in, line.out, 0);
		meter.closestreams(-1);
		Class<?>[] types = more.length == 0 ? new Class<?>[]{byte[].class} : new Class<?>[]{byte[].class, int.class};
		Method m = driver.getDeclaredMethod(method, types);
		m.setAccessible(true);
		return more.length == 0 ? m.invoke(meter, (Object) data) : m.invoke(meter, data, more[0]);
	}

	@Test
	public void eachFamilysCheckIsComputedAsItsMeterSendsIt() throws Exception {
		byte[] check = "123456789".getBytes(StandardCharsets.US_ASCII);
		// UltraMini frames end in CRC-16-CCITT from 0xFFFF, whose check value for "123456789" is 0x29B1.
		assertEquals(0x29B1, call(BmdtUltraMini.class, "umCalculateCRC", check, check.length));
		// Accu-Chek: the XOR from 0x6E, always as two hex digits.
		assertEquals("9f", call(BmdtAccuchekGo.class, "calculateGoCRC", new byte[]{(byte) (0x6E ^ 0x9F)}));
		assertEquals("05", call(BmdtAccuchekCompactPlus.class, "calculateCompactPlusCRC", new byte[]{0x6E ^ 0x05}));
		// TRUE meters and the ASTM-style frames: the byte sum modulo 256, as two hex digits.
		assertEquals("0f", BmdtUtilities.calculate1ByteChecksum(new byte[]{(byte) 0xFF, 0x10}, 2));
		// Ultra 2: the folded 16-bit sum of the line.
		assertEquals(0x41 + 0x42 + 0x43, BmdtUtilities.fletcherCalculateCRC("ABC".getBytes(StandardCharsets.US_ASCII), 3));
	}
}
