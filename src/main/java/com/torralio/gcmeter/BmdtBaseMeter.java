package com.torralio.gcmeter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

// Abstract Base Meter class 
public abstract class BmdtBaseMeter {
	private static final Logger LOGGER = Logger.getLogger(BmdtBaseMeter.class
			.getName());

	static boolean ENABLE_CIRCUIT_TOGGLE_CMDS = true;

	// Discard results of control solution reads and tests by default
	static boolean DISCARD_CONTROL_SOLUTION_RESULTS = true;
	
	static long TEN_MILLI_SECONDS   = 10;
	static long TWENTY_MILLI_SECONDS   = 20;
	static long FIFTY_MILLI_SECONDS   = 50;
	static long ONE_HUNDRED_MILLI_SECONDS   = 100;
	static long ONE_HUNDRED_FIFTY_MILLI_SECONDS = 150;
	static long TWO_HUNDRED_MILLI_SECONDS   = 200;
	static long THREE_HUNDRED_MILLI_SECONDS = 300;
	static long FIVE_HUNDRED_MILLI_SECONDS = 500;
	static long ONE_THOUSAND_MILLI_SECONDS = 1000;
	static long ONE_THOUSAND_FIVE_HUNDRED_MILLI_SECONDS = 1500;
	static long TWO_THOUSAND_MILLI_SECONDS = 2000;

	// Supported serial baud rates
	final static int BAUDRATE_9600 = 9600;
	final static int BAUDRATE_19200 = 19200;

	// Available serial circuit output states
	final static int SERIAL_TOGGLE_STATE_0 = 0;
	final static int SERIAL_TOGGLE_STATE_1 = 1;
	final static int SERIAL_TOGGLE_STATE_2 = 2;
	final static int IR_TOGGLE_STATE = 3; // Use IR as the transport
	final static int SERIAL_TOGGLE_STATE_4 = 4;

	private static byte[] BAUDRATE_9600_CMD = BmdtUtilities
			.hexStringToByteArray(BmdtUtilities.convertStringToHex("****atbp-k1"));

	private static byte[] BAUDRATE_19200_CMD = BmdtUtilities
			.hexStringToByteArray(BmdtUtilities.convertStringToHex("****atbp-k2"));

	// Commands that switch the output state of the serial circuit

	private static byte[] SERIAL_TOGGLE_STATE_0_CMD = BmdtUtilities
			.hexStringToByteArray(BmdtUtilities.convertStringToHex("****atbp-o0"));

	private static byte[] SERIAL_TOGGLE_STATE_1_CMD = BmdtUtilities
			.hexStringToByteArray(BmdtUtilities.convertStringToHex("****atbp-o4"));

	private static byte[] SERIAL_TOGGLE_STATE_2_CMD = BmdtUtilities
			.hexStringToByteArray(BmdtUtilities.convertStringToHex("****atbp-o7"));

	private static byte[] IR_TOGGLE_STATE_CMD = BmdtUtilities
			.hexStringToByteArray(BmdtUtilities.convertStringToHex("****atbp-o8"));

	private static byte[] SERIAL_TOGGLE_STATE_4_CMD = BmdtUtilities
			.hexStringToByteArray(BmdtUtilities.convertStringToHex("****atbp-o2"));

	BmdtMeterProgressNotification bMR = null;

	// Our data flow from the serial line
	private LinkedBlockingDeque<byte[]> dataTransfer = new LinkedBlockingDeque<byte[]>(
			100);
	
	// Stream to write to the serial line
	private OutputStream outputStream = null;

	// Stream to read from the serial line
	private InputStream inputStream = null;

	// Size of the buffer while reading a message
	int MAX_RESPONSE_MSG_SIZE = 100;
	
	
	ConnectedThread ct;

	public BmdtBaseMeter(InputStream pInputStream, OutputStream pOutputStream,
			int debugMode) {
		inputStream = pInputStream;
		outputStream = pOutputStream;
		// The logger is static, so this level applies to every meter instance, not just this one.
		if (debugMode == 1) {
			LOGGER.setLevel(Level.ALL);
		} else {
			LOGGER.setLevel(Level.OFF);
		}
		// The reader thread starts here, so chunks are queued from construction onward, before
		// init or any request.
		ct = new ConnectedThread(inputStream, outputStream, dataTransfer);
		ct.start();
	}

	public void init() {
	}

	public void setSerialBaudRate(int baudRate) {
		// Baud rates other than 9600 and 19200 are ignored and nothing is sent.
		switch (baudRate) {
		case BAUDRATE_9600:
			sendRequesttoDevice(BAUDRATE_9600_CMD);
			break;
		case BAUDRATE_19200:
			sendRequesttoDevice(BAUDRATE_19200_CMD);
			break;
		default:
			break;
		}
	}

	public void setSerialToggleState(int toggleState) {
		// The command suffixes do not follow the order of the state constants. Unknown states send
		// nothing.
		switch (toggleState) {
		case SERIAL_TOGGLE_STATE_0:
			sendRequesttoDevice(SERIAL_TOGGLE_STATE_0_CMD);
			break;

		case SERIAL_TOGGLE_STATE_1:
			sendRequesttoDevice(SERIAL_TOGGLE_STATE_1_CMD);
			break;

		case SERIAL_TOGGLE_STATE_2:
			sendRequesttoDevice(SERIAL_TOGGLE_STATE_2_CMD);
			break;

		case IR_TOGGLE_STATE:
			sendRequesttoDevice(IR_TOGGLE_STATE_CMD);
			break;
			
		case SERIAL_TOGGLE_STATE_4:
			sendRequesttoDevice(SERIAL_TOGGLE_STATE_4_CMD);
			break;

		default:
			break;

		}
	}

	// Interrupt the reader thread
	public void closestreams() {
		ct.interrupt();	
	}

	// Interrupt the reader thread and ask it to stop
	public void closestreams(int num) {
		// Interrupt wakes the thread if it is sleeping. close marks it closed so the loop also
		// exits at its next check.
		ct.interrupt();
		ct.close(num);
	}

	// Flush the input stream from the serial line of the meter
	public boolean flushInputFromSerialPort() {
		// At most one queued chunk is discarded per call, after waiting up to 50 ms. Call
		// repeatedly until it returns false to empty the queue.
		byte[] b = null;
		try {
			b = dataTransfer.poll(FIFTY_MILLI_SECONDS, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e1) {
		}

		boolean flushed = false;
		if (b != null && b.length > 0) {
			LOGGER.info("Flushing " + b.length + " bytes.");
			flushed = true;
		}

		return flushed;
	}

	// Function to set a progress callback
	public void setProgressCallback(BmdtMeterProgressNotification pBMR) {
		bMR = pBMR;
	}

	// This method is a generic function to send commands to the device
	void sendRequesttoDevice(byte[] data) {
		ct.write(data);
	}

	public abstract BmdtMeterData getSettingsFromDevice();

	public abstract BmdtMeterData getSerialNumFromDevice();

	public abstract BmdtMeterData getCurrentDateTimeFromDevice();

	public abstract BmdtMeterData getDateFmtFromDevice();

	public abstract BmdtMeterData getSwInfoFromDevice();

	public abstract int getNumOfRecordsFromDevice();

	public abstract BmdtGlucoseRecord getRecordFromDevice(int pRecordNum);

	public abstract BmdtMeterData getAllRecordsFromDevice();
	public abstract BmdtMeterData getAllRecordsFromDeviceAfterDateTime(String dateTime);

	/**
	 * Returns one chunk as the reader thread queued it, whatever its length. Returns null on
	 * timeout or interrupt.
	 */
	byte[] readDataFromSerialPort(long timeout) {
		byte[] retBuf = null;
		int readBytes = 0;
		byte b[];
		LOGGER.info("readDataFromSerialPort");
		try {
			b = dataTransfer.poll(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException ue) {
			LOGGER.severe(ue.toString());
			return null;
		}
		if (b != null) {
			LOGGER.info("readDataFromSerialPort found " + b.length + " bytes.");
			int bytesToCopy = b.length;
			retBuf = new byte[bytesToCopy];
			System.arraycopy(b, 0, retBuf, readBytes, bytesToCopy);
			
		} else {
			LOGGER.warning("readDataFromSerialPort - Did not get back data from device");
		}
			
			
		return retBuf;
	}

	// Method to read a certain number of bytes from the serial line of the
	// meter
	byte[] readDataFromSerialPort(int size, long timeout) {
		byte[] b = null;
		byte[] retBuf = new byte[size];
		int readBytes = 0;
		LOGGER.info("readDataFromSerialPort expecting " + size + " bytes.");
		do {
			try {
				b = dataTransfer.poll(timeout, TimeUnit.MILLISECONDS);
				if (b == null) {
					break;
				}
			} catch (InterruptedException ue) {
				LOGGER.severe("SACI: got inter exception " + ue);
				break;
			}
			LOGGER.info("readDataFromSerialPort found " + b.length
					+ " bytes.");
			int bytesToCopy;
			
			// A chunk that would overrun the requested size is split. The tail goes back to the
			// front of the queue so the next read gets it first. For example, with size 10, 6
			// bytes held and a 7-byte chunk, the excess is 3, those 3 bytes are requeued and 4 are
			// copied.
			if (b.length + readBytes > size) {
				// Need to put back some of the bytes
				int excessBytes = (b.length + readBytes - size);
				byte[] toInsert = new byte[excessBytes];
				System.arraycopy(b, (b.length - excessBytes), toInsert, 0, excessBytes);
				LOGGER.info("putting back " + excessBytes);
				dataTransfer.addFirst(toInsert);
				bytesToCopy = (b.length - excessBytes);
			} else {
				bytesToCopy = b.length;
			}
			System.arraycopy(b, 0, retBuf, readBytes, bytesToCopy);
			readBytes += b.length;
			// Progress is only reported for reads larger than 1000 bytes, as a percentage of the
			// requested size.
			if (bMR != null && size > 1000) {
				bMR.updateProgressInPercent(readBytes * 100
						/ size);
			}
		} while (readBytes < size);
		// A timeout on the last poll returns null even if part of the message had already arrived.
		if (b != null) {
			LOGGER.info("readDataFromSerialPort found the number of bytes needed "
					+ readBytes + " bytes.");
		} else {
			LOGGER.warning("readDataFromSerialPort - Did not get back data from device");
			retBuf = null;
		}
		return retBuf;
	}

	static long compareTo(Date date1, Date date2) {
		// The result is the difference in milliseconds. It is negative when date1 is earlier and
		// zero when the dates are equal. It is kept as a long so it does not overflow an int.
		return date1.getTime() - date2.getTime();
	}

	class ByteBufLen {
		private byte[] buf;
		private int len;

		// constructor to copy the buffer provided.
		ByteBufLen(byte[] data, int length) {
			setBuf(data, length);
		}

		// To set the buffer. We use new to create a buffer of the
		// appropriate length and copy the contents to this buffer.
		void setBuf(byte[] data, int length) {
			// Only the first length bytes are copied. A length larger than data.length throws.
			buf = new byte[length];
			System.arraycopy(data, 0, buf, 0, length);
			setLen(length);
		}

		void setLen(int length) {
			len = length;
		}

		byte[] getBuf() {
			return buf;
		}

		int getLen() {
			return len;
		}
	};

	void delay(long delay_in_milliseconds) {

		try {
			Thread.sleep(delay_in_milliseconds);
		} catch (InterruptedException iex) {
			LOGGER.warning("delay: Interrupted Exception");
			// Re-sets the interrupt flag so callers and the reader loop can still see the
			// interrupt.
			Thread.currentThread().interrupt();
		}
	}
	
	private class ConnectedThread extends Thread {

		private final InputStream mmInStream;
		private final OutputStream mmOutStream;
		private BlockingQueue<byte[]> mDataTransfer;
		private boolean socketIsClosed;
		private int exitAfterBytes;

		public ConnectedThread(InputStream iStr, OutputStream oStr,
				BlockingQueue<byte[]> dataTransfer) {
			mmInStream = iStr;
			mmOutStream = oStr;
			mDataTransfer = dataTransfer;
			exitAfterBytes = 0;
			socketIsClosed = false;
		}
		// Close the reader thread
		public void close(int num) {
			exitAfterBytes = num;
			socketIsClosed = true;
		}

		@Override
		public void run() {
			byte[] buffer = new byte[1024];
			int bytes = 0;
			int totalBytes = 0;
			int bytesRead = 0;
			// Keep listening to the InputStream
			while (socketIsClosed == false) {
				try {
					// A negative byte limit stops the thread
					if (exitAfterBytes < 0) {
						break;
					}
					// A positive byte limit from close(num) is compared against the running count
					// of bytes seen by this loop.
					if (exitAfterBytes != 0) {
						bytesRead += bytes;
						if (bytesRead >= exitAfterBytes) {
							break;
						}
					}
					// Reads only happen once available() reports data, so the thread mostly waits
					// in sleep. An interrupt from closestreams lands there and ends the loop.
					if (socketIsClosed == true
							|| mmInStream.available() <= 0) {
						// Now we have nothing available, just sleep for a
						// while
						Thread.sleep(ONE_HUNDRED_MILLI_SECONDS);
						continue;
					}
					// Read from the InputStream
					bytes = mmInStream.read(buffer);
					if (bytes != 0) {
						// Each read is queued as its own copy, because the 1024-byte buffer is
						// reused on the next read.
						byte[] retBuf = new byte[bytes];
						System.arraycopy(buffer, 0, retBuf, 0, bytes);
						// Queue the obtained bytes for the readers
						boolean added = mDataTransfer.offer(retBuf);
						if (added == false) {
							LOGGER.warning("Error in enqueing");
						}
					}
					totalBytes += bytes;
				} catch (IOException ioe) {
					LOGGER.severe("IO exception Request to disconnect" + ioe);
					socketIsClosed = true;
					break;
				} catch (InterruptedException ie) {
					LOGGER.severe("IO exception Request to disconnect" + ie);
					break;
				} catch (Exception e) {
					LOGGER.severe("IO exception Request to disconnect" + e);
					break;
				}
			}
			LOGGER.info("Exiting the read thread after bytes " + totalBytes);
		}

		/**
		 * Write to the connected OutStream.
		 *
		 * @param buffer
		 *            The bytes to write
		 */
		public void write(byte[] buffer) {
			try {
				// Once the stream is marked closed, by close() or by an earlier write failure,
				// later writes are dropped without error.
				if (socketIsClosed == false) {
					mmOutStream.write(buffer);
				}
			} catch (IOException e) {
				socketIsClosed = true;
				LOGGER.severe("Exception during write: " + e);
			}
		}
	}
}
