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

	/** A serial line to a meter that answers each request with the next reply, the last one from then on. */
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

		int asked;

		Line(final byte[]... replies) {
			out = new OutputStream() {
				public void write(int b) {
				}

				public void write(byte[] b) {
					toHost.add(replies[Math.min(asked++, replies.length - 1)]);
				}
			};
		}
	}

	@Before
	public void noDongleSettings() {
		BmdtBaseMeter.ENABLE_CIRCUIT_TOGGLE_CMDS = false;
	}

	private static BmdtFreestyle freestyle(byte[] reply) {
		Line line = new Line(reply);
		BmdtFreestyle meter = new BmdtFreestyle(line.in, line.out, 0);
		meter.init();
		meter.closestreams();
		return meter;
	}

	@Test
	public void aFreestyleDumpIsTakenOnlyWhenItsSumMatches() {
		byte[] dump = new DittoDongle("DBGE123").reading("98", "2026-12-01 06:45").reading("HI", "2026-12-01 09:10").dump();
		BmdtMeterData data = freestyle(dump).getAllRecordsFromDevice();
		assertEquals("DBGE123", data.getSerialNum());
		assertEquals(2, data.getGlucoseRecords().length);
		assertEquals(9999 + 98, data.getGlucoseRecord(0).getValue() + data.getGlucoseRecord(1).getValue());

		dump[3] ^= 1;
		BmdtFreestyle failed = freestyle(dump);
		assertNull(failed.getAllRecordsFromDevice());
		assertNull(failed.getRecordFromDevice(1));
		// Too short to hold a sum: the read ends instead of waiting forever.
		assertNull(freestyle("mem\r\n".getBytes(StandardCharsets.US_ASCII)).getAllRecordsFromDevice());
	}

	/** A TRUE meter's line: the payload in brackets, then the byte sum of those as two hex digits. */
	private static String trueLine(String payload) {
		byte[] framed = ("(" + payload + ")").getBytes(StandardCharsets.US_ASCII);
		return "(" + payload + ")" + BmdtUtilities.calculate1ByteChecksum(framed, framed.length) + "\r\n";
	}

	private static BmdtTrueresult trueresult(String records) {
		Line line = new Line("(^)".getBytes(StandardCharsets.US_ASCII), trueLine("iMAR").getBytes(StandardCharsets.US_ASCII),
				trueLine("z1TR123").getBytes(StandardCharsets.US_ASCII), records.getBytes(StandardCharsets.US_ASCII));
		BmdtTrueresult meter = new BmdtTrueresult(line.in, line.out, 0);
		meter.init();
		meter.closestreams();
		return meter;
	}

	@Test
	public void aTrueresultLineThatFailsItsCheckIsSkippedAndOneThatCannotBeReadFailsTheRead() {
		// Month C, day-year 1523, 14:30, 120 mg/dL, blood: a reading of 15 Dec 2023.
		String record = trueLine("ggC5F359607830");
		// The middle line's check is off by a digit; the readings of 14:30 and 14:40 are kept.
		BmdtTrueresult meter = trueresult(record + record.replace(")", ")0") + trueLine("ggC5F35A00A030") + "(end)\r\n");
		assertEquals(2, meter.getAllRecordsFromDevice().getGlucoseRecords().length);

		BmdtTrueresult failed = trueresult(record + "broken\r\n(end)\r\n");
		assertNull(failed.getAllRecordsFromDevice());
		assertNull(failed.getRecordFromDevice(1));
	}

	/** A frame of the Contour family: STX, the text, CR ETX, the byte sum of the text, CR and ETX as two hex digits, CR LF. */
	private static byte[] astm(String text) {
		byte[] summed = (text + "\r\u0003").getBytes(StandardCharsets.US_ASCII);
		return ("\u0002" + text + "\r\u0003" + BmdtUtilities.calculate1ByteChecksum(summed, summed.length) + "\r\n").getBytes(StandardCharsets.US_ASCII);
	}

	@Test
	public void aContourOrBreezeGlucoseLineCutShortIsSkippedAndTheNextOneRead() throws Exception {
		byte[] cut = "\u00024R|1|^^^Glucose|98|mg/dL^P|".getBytes(StandardCharsets.US_ASCII);
		for (Class<?> driver : new Class<?>[]{BmdtContour.class, BmdtBreeze.class}) {
			// Each ACK is answered by the next line; then the command-mode handshake and the configuration.
			Line line = new Line(astm("1H|\\^&||pwd|Bayer^01.24\\01.04^7150-1234567|A=1|2||||||1|202612010700"), astm("2P|1"), astm("3O|1"), cut,
					astm("5R|1|^^^Glucose|120|mg/dL^P|||B||||202612010645"), astm("6L|1|N"), new byte[]{0x04}, new byte[]{0x06}, new byte[]{0x06},
					"C|06\r\n".getBytes(StandardCharsets.US_ASCII));
			BmdtBaseMeter meter = (BmdtBaseMeter) driver.getConstructor(InputStream.class, OutputStream.class, int.class).newInstance(line.in, line.out, 0);
			BmdtMeterData data = meter.getAllRecordsFromDevice();
			meter.closestreams();
			assertEquals(1, data.getGlucoseRecords().length);
			assertEquals(120, data.getGlucoseRecord(0).getValue());
		}
	}

	/** An Ultra 2 line: the text, a space, its folded sum as four hex digits, CR LF. */
	private static String ultra2Line(String text) {
		return text + String.format(" %04X\r\n", BmdtUtilities.fletcherCalculateCRC(text.getBytes(StandardCharsets.US_ASCII), text.length()));
	}

	@Test
	public void anUltra2HeaderThatFailsItsCheckIsAskedForAgainPastItsRecords() {
		String records = ultra2Line("P \"TUE\",\"12/01/26\",\"06:45:00   \",\"  123 \",\"N\",\"00\", 00")
				+ ultra2Line("P \"TUE\",\"12/01/26\",\"09:10:00   \",\"  140 \",\"B\",\"00\", 00");
		String header = ultra2Line("P 002,\"ABC1234YZ\",\"MG/DL \"");
		// Each query's first header says 003 under the check of 002.
		byte[] bad = (header.replace("P 002", "P 003") + records).getBytes(StandardCharsets.US_ASCII);
		byte[] good = (header + records).getBytes(StandardCharsets.US_ASCII);
		Line line = new Line(bad, good, bad, good);
		BmdtUltra2 meter = new BmdtUltra2(line.in, line.out, 0);
		assertEquals(2, meter.getNumOfRecordsFromDevice());
		BmdtMeterData data = meter.getAllRecordsFromDevice();
		meter.closestreams();
		assertEquals(2, data.getGlucoseRecords().length);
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
