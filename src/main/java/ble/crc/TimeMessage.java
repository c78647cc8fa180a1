/*
 * Holds a date and three back-to-back time periods, each with a start, an end and a frequency, and
 * converts them to and from a 30-byte little-endian block. Times are stored in minutes but set and
 * read in whole hours. getItem caps them at hour 48, and format labels hours past 24 as the next
 * day. setTime, getTime and getItem share one indexing: item i from getItem(mType), passed to
 * setTime(mType, i), sets that boundary to i + 1 hours after the previous one. For the middle
 * boundaries, the same call also starts the next period.
 */
package ble.crc;

import ble.BleLogUtil;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.Date;

public class TimeMessage implements Serializable {
	public byte year, month, day;
	public short start_time, end_time, fre = 30;
	public short start_time1, end_time1, fre1 = 30;
	public short start_time2, end_time2, fre2 = 30;
	Calendar calendar = Calendar.getInstance();

	public void setDate(Date d) {
		calendar.setTime(d);
		year = (byte) (calendar.get(Calendar.YEAR) - 2000);
		month = (byte) (calendar.get(Calendar.MONTH) + 1);
		day = (byte) calendar.get(Calendar.DAY_OF_MONTH);
		System.out.println(year + "year" + month + "month" + day + "day");
	}

	public Date getDate() {
		return calendar.getTime();
	}

	public String getString(int mType) {
		return format(getTime(mType));
	}

	public int getTime(int mType) {
		short s = 0;
		switch (mType) {
			case 1:
				s = start_time;
				break;
			case 2:
				s = end_time;
				break;
			case 3:
				s = end_time1;
				break;
			case 4:
				s = end_time2;
				break;
		}
		// Integer division gives whole hours, so 1500 minutes gives 25. An unknown mType gives 0.
		return s / 60;
	}

	public boolean isCheck(int mType) {
		if (mType == 1) return start_time < end_time;
		if (mType == 2) return start_time1 < end_time1;
		if (mType == 3) return start_time2 < end_time2;
		return false;
	}


	public boolean hasType(int mType) {
		return getTime(mType - 1) < 48;
	}

	public String[] getItem(int mType) {
		String[] items;
		if (mType == 1) {
			items = new String[24];
			for (int i = items.length; --i >= 0; )
				items[i] = format(i);
		} else if (mType == 2) {
			items = new String[24];
			// Labels start one hour after the current start, matching the + 1 in setTime. With the
			// start at hour 8 they run from 9 through 32.
			int j = getTime(1) + items.length;
			for (int i = items.length; --i >= 0; j--)
				items[i] = format(j);
		} else if (mType == 3) {
			// The count is capped so that no label passes hour 48. An end at hour 30 leaves 18
			// items, for hours 31 through 48.
			int i = Math.min(24, 48 - getTime(2));
			items = new String[i];
			int j = getTime(2) + items.length;
			for (; --i >= 0; j--)
				items[i] = format(j);
		} else {
			int i = Math.min(24, 48 - getTime(3));
			items = new String[i];
			int j = getTime(3) + items.length;
			for (; --i >= 0; j--)
				items[i] = format(j);
		}
		return items;
	}

	public String format(int i) {
		if (i > 24) {
			return "次日" + (i - 24) + ":00";
		} else {
			return i + ":00";
		}
	}

	public byte[] toBytes() {
		if (year == 0)
			setDate(new Date());
		// Three blocks of 10 bytes each: a marker byte of 1, the year since 2000, the month, the
		// day and three shorts.
		final ByteBuffer bb = ByteBuffer.allocate(34 - 4).order(ByteOrder.LITTLE_ENDIAN);
		bb.put((byte) 1);
		bb.put(year);
		bb.put(month);
		bb.put(day);
		bb.putShort(start_time);
		bb.putShort(end_time);
		bb.putShort(fre);

		bb.put((byte) 1);
		bb.put(year);
		bb.put(month);
		bb.put(day);
		bb.putShort(start_time1);
		bb.putShort(end_time1);
		bb.putShort(fre1);

		bb.put((byte) 1);
		bb.put(year);
		bb.put(month);
		bb.put(day);
		bb.putShort(start_time2);
		bb.putShort(end_time2);
		bb.putShort(fre2);
		return bb.array();
	}

	public void init(byte[] data) {
		final ByteBuffer bb = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		bb.get();
		year = bb.get();
		month = bb.get();
		day = bb.get();
		start_time = bb.getShort();
		end_time = bb.getShort();
		fre = bb.getShort();
		// Only the first block's date is used. The marker and date bytes of the other blocks are
		// skipped below.
		calendar.set(Calendar.YEAR, 2000 + year);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DAY_OF_MONTH, day);

		bb.get();
		bb.get();
		bb.get();
		bb.get();
		start_time1 = bb.getShort();
		end_time1 = bb.getShort();
		fre1 = bb.getShort();

		bb.get();
		bb.get();
		bb.get();
		bb.get();
		start_time2 = bb.getShort();
		end_time2 = bb.getShort();
		fre2 = bb.getShort();
		BleLogUtil.d("TimeMessage", toString());
	}

	@Override
	public String toString() {
		return "TimeMessage [year=" + year + ", month=" + month + ", day="
				+ day + ", start_time=" + start_time + ", end_time=" + end_time
				+ ", fre=" + fre + ", start_time1=" + start_time1
				+ ", end_time1=" + end_time1 + ", fre1=" + fre1
				+ ", start_time2=" + start_time2 + ", end_time2=" + end_time2
				+ ", fre2=" + fre2 + "]";
	}

	public void setTime(int mType, int startTime) {
		if (mType == 1) {
			start_time = (short) (startTime * 60);
			return;
		}
		int time = getTime(mType - 1);
		if (mType == 2) {
			// Ending one period also starts the next, which keeps the periods contiguous.
			end_time = start_time1 = (short) ((time + startTime + 1) * 60);
		} else if (mType == 3) {
			end_time1 = start_time2 = (short) ((time + startTime + 1) * 60);
		} else
			end_time2 = (short) ((time + startTime + 1) * 60);
	}


	/**
	 * Setting the end equal to the start makes isCheck false for that period. An mType of 2 clears
	 * the second and third periods; any other value clears only the third.
	 */
	public void remove(int mType) {
		if (mType == 2) {
			end_time1 = start_time1;
			fre1 = 30;
		}
		end_time2 = start_time2;
		fre2 = 30;
	}
}
