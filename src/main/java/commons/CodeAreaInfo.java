/*
 * Looks up the region, carrier or country name for a phone number using a binary table file that
 * is copied from the app's assets into a local directory and parsed into in-memory lists.
 * getCodeData builds one shared instance, copying the asset first when the local file is missing
 * or unreadable; readData then fills the service, country, prefix, city and special-number lists.
 * CheckArea is the main entry: it tries special numbers, then international codes, then mobile
 * prefixes, then landline area codes. Mobile lookups reopen the file on each call through
 * getAreaIdByMbCode to fetch a packed area id, which is then matched to a city record.
 */
package commons;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

public class CodeAreaInfo {
	/**
	 * The same name is used for the bundled asset and for the local copy under myPath.
	 */
	private final static String iDataFile = "CodeInfo.dat";

	public class CodeNameItem {
		public int iCode;
		public String iName;
	}

	public class CodeNameStrItem {
		public String iCode;
		public String iName;
	}

	public class CityData {
		public int iId;
		public String iCode;
		public String iPName;
		public String iCName;
	}

	public class CommonDataItem {
		public String iTypeName;
		public ArrayList<CodeNameStrItem> iCodeList = new ArrayList<CodeNameStrItem>();
	}

	/**
	 * Shared instance, and the directory prefix that readData and getAreaIdByMbCode put before the
	 * file name; myPath is set once, from the first Context passed to getCodeData.
	 */
	private static CodeAreaInfo self = null;
	private static String myPath = null;

	/**
	 * Filled only by readData; each list keeps the file's record order, which decides which entry
	 * wins in the first-match lookups.
	 */
	private final ArrayList<CodeNameItem> iServiceList;
	private final ArrayList<CodeNameItem> iCountryList;
	private final ArrayList<CityData> iCityList;
	private final ArrayList<Integer> iPreList;
	private final ArrayList<CodeNameStrItem> iSpecalList;

	private CodeAreaInfo(Context context) {
		iServiceList = new ArrayList<CodeNameItem>();
		iCountryList = new ArrayList<CodeNameItem>();
		iCityList = new ArrayList<CityData>();
		iPreList = new ArrayList<Integer>();
		iSpecalList = new ArrayList<CodeNameStrItem>();

		// A copy happens when the local file is absent or could not be opened and skipped;
		// otherwise the existing file is kept.
		if (checkCopy(context)) {
			copyData(context);
		}

		// Must run after the copy so it parses the newly written file; it reads through myPath,
		// which getCodeData sets before calling this private constructor.
		readData();
	}

	public static synchronized CodeAreaInfo getCodeData(Context context) {
		if (myPath == null) {
			myPath = FileUtil
					.getMyPath(context);
		}
		// A missing data file forces a rebuild, which recopies the asset and rereads every list;
		// the method is synchronized, so two threads cannot build at once.
		if (self == null || !dataFileIsExist()) {
			self = new CodeAreaInfo(context);
		}
		return self;
	}

	private static boolean dataFileIsExist() {
		boolean result = false;
		File f = new File(myPath + iDataFile);
		result = f.exists();
		return result;
	}

	/**
	 * Returns false only when the local file exists and both it and the asset can be opened and
	 * have their first 8 bytes skipped; any IOException leaves the result true. The skipped bytes
	 * are not compared, so a readable existing file is kept. The do/while(false) body runs exactly
	 * once.
	 */
	public boolean checkCopy(Context context) {
		boolean rst = true;
		boolean flag = false;

		do {
			File f = new File(FileUtil.getMyPath(context) + iDataFile);
			flag = f.exists();

			if (flag) {
				String MyPath = FileUtil.getMyPath(context);
				File newPath = new File(MyPath);
				if (!newPath.exists()) {
					newPath.mkdir();
				}

				AssetManager assetManager = context.getAssets();
				try {
					InputStream tmpin = assetManager.open(iDataFile);
					DataInputStream in = new DataInputStream(tmpin);
					in.skip(8);
					in.close();
					tmpin.close();

					tmpin = new FileInputStream(
							FileUtil.getMyPath(context)
									+ iDataFile);
					in = new DataInputStream(tmpin);
					in.skip(8);
					in.close();
					tmpin.close();

					rst = false;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} while (false);

		return rst;
	}

	/**
	 * Scans the asset root and copies only the entry named like iDataFile, in 1 KB chunks, into
	 * the local directory; that directory is created first if missing, one level only.
	 */
	public void copyData(Context context) {
		String MyPath = FileUtil.getMyPath(context);
		File newPath = new File(MyPath);
		if (!newPath.exists()) {
			newPath.mkdir();
		}

		AssetManager assetManager = context.getAssets();
		String[] files = null;
		try {
			files = assetManager.list("");
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		if (files != null) {
			for (String filename : files) {
				try {
					if (filename.equals(iDataFile)) {
						InputStream in = assetManager.open(filename);

						OutputStream out = new FileOutputStream(
								FileUtil.getMyPath(context)
										+ filename);

						BufferedInputStream tin = new BufferedInputStream(in);
						BufferedOutputStream tout = new BufferedOutputStream(
								out);

						byte[] buff = new byte[1024];
						int len = tin.read(buff);
						while (len != -1) {
							tout.write(buff, 0, len);
							len = tin.read(buff);
						}
						tin.close();
						tout.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					new File(FileUtil.getMyPath(context) + filename).delete();// 不留下不完整的文件
				}
			}
		}
		return;
	}

	public void readData() {
		// Clearing first keeps a second call from appending duplicates.
		iServiceList.clear();
		iCountryList.clear();
		iCityList.clear();
		iPreList.clear();
		iSpecalList.clear();

		try {
			InputStream tmpin = new FileInputStream(myPath + iDataFile);
			DataInputStream in = new DataInputStream((tmpin));
			// The header is little-endian: 8 skipped bytes, an 8-byte value at offset 8 and the
			// total header size at offset 16; getLong and getInt reverse the big-endian reads of
			// DataInputStream.
			in.skipBytes(8);
			{
				long n = getLong(in.readLong());
				Date d = new Date(n);
			}
			// Example: a headerSize of 32 skips 12 more bytes, leaving the stream just past the
			// header.
			int headerSize = getInt(in.readInt());
			// skip the rest of the header (20 bytes have been read so far)
			in.skipBytes(headerSize - 20);

			// One byte gives the number of sections; each section then starts with a type byte and
			// a 4-byte size, and the type picks the target list.
			int cc = in.readByte();

			for (int i = 0; i < cc; i++) {
				int n = in.readByte();

				// bs is read only to move past the size field; records are parsed by their own
				// counts.
				int bs = getInt(in.readInt());

				int ii = 0;
				int len;
				byte[] buff;
				String str;

				// names are stored as UTF-16LE; a byte order mark is prepended before decoding
				switch (n) {
				case 1:
					ii = getInt(in.readInt());
					for (int j = 0; j < ii; j++) {
						CodeNameItem rst = new CodeNameItem();
						rst.iCode = getInt(in.readInt());

						len = in.readByte();
						// Example: a length byte of 4 followed by 41 00 42 00 gives the buffer FF
						// FE 41 00 42 00, which decodes to "AB"; the length counts bytes, so it is
						// twice the character count.
						buff = new byte[len + 2];
						buff[0] = (byte) 0xFF;
						buff[1] = (byte) 0xFE;
						in.read(buff, 2, len);
						str = new String(buff, "UTF-16");
						rst.iName = str;

						iServiceList.add(rst);
					}
					break;
				case 2:
					ii = getInt(in.readInt());
					for (int j = 0; j < ii; j++) {
						CodeNameItem rst = new CodeNameItem();
						rst.iCode = getInt(in.readInt());

						len = in.readByte();
						buff = new byte[len + 2];
						buff[0] = (byte) 0xFF;
						buff[1] = (byte) 0xFE;
						in.read(buff, 2, len);
						str = new String(buff, "UTF-16");
						rst.iName = str;

						iCountryList.add(rst);
					}
					break;
				case 3:
					ii = getInt(in.readInt());
					for (int j = 0; j < ii; j++) {
						// Section 3 holds plain 4-byte integers with no names.
						int m = getInt(in.readInt());
						iPreList.add(m);
					}
					break;
				case 4:
					ii = getInt(in.readInt());
					for (int j = 0; j < ii; j++) {
						CityData rst = new CityData();
						rst.iId = getInt(in.readInt());
						// City codes are stored as integers and turned into decimal strings, so a
						// dialed leading zero is never part of iCode; CheckArea strips that zero
						// before matching.
						rst.iCode = String.valueOf(getInt(in.readInt()));

						len = in.readByte();
						buff = new byte[len + 2];
						buff[0] = (byte) 0xFF;
						buff[1] = (byte) 0xFE;
						in.read(buff, 2, len);
						str = new String(buff, "UTF-16");
						rst.iPName = str;

						len = in.readByte();
						buff = new byte[len + 2];
						buff[0] = (byte) 0xFF;
						buff[1] = (byte) 0xFE;
						in.read(buff, 2, len);
						str = new String(buff, "UTF-16");
						rst.iCName = str;

						iCityList.add(rst);
					}
					break;
				case 5:
					ii = getInt(in.readInt());
					for (int j = 0; j < ii; j++) {
						CodeNameStrItem rst = new CodeNameStrItem();

						// Special codes also become decimal strings, for prefix matching in
						// CheckSpecial.
						rst.iCode = String.valueOf(getInt(in.readInt()));

						len = in.readByte();
						buff = new byte[len + 2];
						buff[0] = (byte) 0xFF;
						buff[1] = (byte) 0xFE;
						in.read(buff, 2, len);
						str = new String(buff, "UTF-16");
						rst.iName = str;

						iSpecalList.add(rst);
					}
					break;
				default:
					break;
				}
			}

			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the live list rather than a copy, so changes made by the caller affect later
	 * lookups.
	 */
	public ArrayList<CityData> getCityData() {
		return iCityList;
	}

	/**
	 * Exact match on the city code; returns the city name, falling back to the province name when
	 * the city name is null or empty, or null when no code matches.
	 */
	public String checkCity(String number) {
		String name = null;
		int i = 0;
		while (i < iCityList.size()) {
			if (!number.equals(iCityList.get(i).iCode)) {
				i++;
				continue;
			}
			name = iCityList.get(i).iCName;
			if (name == null || name.length() <= 0)
				name = iCityList.get(i).iPName;
			break;
		}
		return name;
	}

	/**
	 * Among country codes that prefix the number, picks the one with the largest numeric value,
	 * e.g. for "12425551234" with codes 1 and 1242 the name for 1242 is returned; null if none
	 * match. A code of 0 or less is never chosen since max starts at 0.
	 */
	private String checkInterCode(String aNumber) {
		String rst = null;
		int i;
		int max = 0;
		int mi = -1;

		for (i = 0; i < iCountryList.size(); i++) {
			if (aNumber.startsWith(String.valueOf(iCountryList.get(i).iCode))
					&& iCountryList.get(i).iCode > max) {
				max = iCountryList.get(i).iCode;
				mi = i;
			}
		}
		if (mi >= 0) {
			rst = iCountryList.get(mi).iName;
		}

		return rst;
	}

	/**
	 * Drops a leading "00", then the largest matching country code by the rule in checkInterCode.
	 * Example: "0044207" becomes "44207", then "207" if 44 is listed; with no match only the "00"
	 * is removed.
	 */
	public String removeInterCode(String Number) {
		String number = Number;
		if (number.startsWith("00")) {
			number = number.substring(2);
		}
		int i;
		int max = 0;
		int mi = -1;

		for (i = 0; i < iCountryList.size(); i++) {
			if (number.startsWith(String.valueOf(iCountryList.get(i).iCode))
					&& iCountryList.get(i).iCode > max) {
				max = iCountryList.get(i).iCode;
				mi = i;
			}
		}
		if (mi >= 0) {
			number = number.substring(String.valueOf(iCountryList.get(mi).iCode).length());
		}
		return number;
	}

	/**
	 * First city in list order whose code prefixes the number; returns province and city names
	 * joined without a separator.
	 */
	private String checkLandLine(String aNumber) {
		String rst = null;
		int i = 0;
		for (i = 0; i < iCityList.size(); i++) {
			if (aNumber.indexOf(iCityList.get(i).iCode) == 0) {
				StringBuffer r = new StringBuffer();
				r.append(iCityList.get(i).iPName);
				r.append(iCityList.get(i).iCName);
				rst = r.toString();
				break;
			}
		}

		return rst;
	}

	/**
	 * Same lookup as checkMobilePhone but returns only the province name. After spaces and hyphens
	 * are removed the number needs at least 7 digits: the first three are the carrier segment, the
	 * next four the block, e.g. "138-1234-5678" gives s=138 and m=1234. Shorter or non-numeric
	 * input throws from substring or parseInt.
	 */
	public String checkMobilePhoneProvice(String aNumber) {
		String rst = null;
		String number = aNumber;
		if (number.contains(" ")) {
			number = number.replaceAll(" ", "");
		}
		if (number.contains("-")) {
			number = number.replaceAll("-", "");
		}
		int s = Integer.parseInt(number.substring(0, 3));

		String service = null;
		for (int j = 0; j < iServiceList.size(); j++) {
			if (iServiceList.get(j).iCode == s) {
				service = iServiceList.get(j).iName;
				break;
			}
		}
		// A segment missing from the service list yields null without touching the file.
		if (service != null) {
			int areaId = this.getAreaIdByMbCode(s,
					Integer.parseInt(number.substring(3, 7)));
			int i;
			for (i = 0; i < iCityList.size(); i++) {
				if (iCityList.get(i).iId == areaId) {
					StringBuffer r = new StringBuffer();
					r.append(iCityList.get(i).iPName);
					rst = r.toString();
					break;
				}
			}
		}

		return rst;
	}

	/**
	 * First special entry in list order whose code prefixes the number.
	 */
	private String CheckSpecial(String aNumber) {
		String rst = null;
		int i;
		for (i = 0; i < iSpecalList.size(); i++) {
			if (aNumber.indexOf(iSpecalList.get(i).iCode) == 0) {
				rst = iSpecalList.get(i).iName;
				break;
			}
		}
		return rst;
	}

	/**
	 * Tried in order: special numbers, then "+" prefixes, then numbers starting with 0 or 1.
	 * Example: "+8613812345678" loses "+86" and goes to the mobile lookup as "13812345678";
	 * "01012345678" loses its leading 0, is first tried as a mobile number with segment 101, and
	 * only if that returns null is looked up as a landline.
	 */
	public String CheckArea(String aNumber) {
		String rst = null;
		StringBuffer aNumberT = new StringBuffer(aNumber);
		String number = aNumberT.toString();
		rst = CheckSpecial(number);
		// A special match is returned unchanged.
		if (rst != null) {

		} else {
			if (aNumber.indexOf("+") == 0) {
				aNumberT.delete(0, 1);

				// "+" followed by anything other than 86 is treated as international; otherwise
				// "86" is stripped and the domestic rules follow.
				if (aNumberT.toString().indexOf("86") != 0) {
					rst = checkInterCode(aNumberT.toString());
					return rst;
				}
				aNumberT.delete(0, 2);
			}

			if ((aNumberT.toString().startsWith("0"))
					|| (aNumberT.toString().startsWith("1"))) {

				if (aNumberT.toString().length() > 2) {
					// A "00" prefix other than "0086" is international; "0086" itself is stripped
					// below as the domestic country code.
					if ((aNumberT.toString().indexOf("00") == 0)
							&& (aNumberT.toString().indexOf("0086") != 0)) {
						aNumberT.delete(0, 2);
						rst = checkInterCode(aNumberT.toString());
						return rst;
					}

					if (aNumberT.toString().indexOf("0086") == 0) {
						aNumberT.delete(0, 4);
					}
					if (aNumberT.toString().length() > 2) {
						boolean bLandLine = false;
						// Only a leading 0 marks a landline; the flag lets a failed mobile lookup
						// fall through to checkLandLine.
						if (aNumberT.toString().indexOf("0") == 0) {
							bLandLine = true;
							aNumberT.delete(0, 1);
						}

						if ((aNumberT.toString().indexOf("1") == 0)
								&& (aNumberT.toString().length() >= 7)) {
							rst = checkMobilePhone(aNumberT.toString());
							if (rst != null) {
								return rst;
							}
						}

						// Numbers reaching here without a leading 0 whose mobile lookup failed
						// give null.
						if ((bLandLine)
								&& (aNumberT.toString().length() >= 2)) {
							rst = checkLandLine(aNumberT.toString());
							return rst;
						}
					}
				}
			}
		}
		return rst;
	}

	/**
	 * Joins province, city and carrier names; parsing and preconditions match
	 * checkMobilePhoneProvice. CheckArea calls it only when the number starts with 1 and has at
	 * least 7 characters.
	 */
	private String checkMobilePhone(String aNumber) {
		String rst = null;
		String number = aNumber;
		if (number.contains(" ")) {
			number = number.replaceAll(" ", "");
		}
		if (number.contains("-")) {
			number = number.replaceAll("-", "");
		}
		int s = Integer.parseInt(number.substring(0, 3));

		String service = null;
		int j;
		for (j = 0; j < iServiceList.size(); j++) {
			if (iServiceList.get(j).iCode == s) {
				service = iServiceList.get(j).iName;
				break;
			}
		}
		if (service != null) {
			int areaId = getAreaIdByMbCode(s,
					Integer.parseInt(number.substring(3, 7)));
			int i;
			for (i = 0; i < iCityList.size(); i++) {
				if (iCityList.get(i).iId == areaId) {
					StringBuffer r = new StringBuffer();
					r.append(iCityList.get(i).iPName);
					r.append(iCityList.get(i).iCName);
					r.append(service);
					rst = r.toString();
					break;
				}
			}
		}

		return rst;
	}

	/**
	 * Returns the 9-bit area id for segment s and block m, or -1 when s is outside 0..255, m
	 * outside 0..9999, s is not in the file's segment list, or reading fails. The file is opened
	 * and closed on every call; the loop body runs once so the range checks can break out early.
	 */
	public int getAreaIdByMbCode(int s, int m) {

		int rst = -1;

		while (true) {
			if ((s >= 256) || (s < 0)) {
				break;
			}
			if ((m < 0) || (m >= 10000)) {
				break;
			}
			try {
				FileInputStream tmpin = new FileInputStream(myPath + iDataFile);
				DataInputStream in = new DataInputStream(tmpin);

				// A 4-byte little-endian segment count sits at offset 64, followed by one unsigned
				// byte per segment code.
				int pos = 64;
				in.skipBytes(pos);

				int sgCount = getInt(in.readInt());
				byte[] sgs = new byte[sgCount];
				in.read(sgs, 0, sgCount);

				int sgi = 0;
				for (byte b : sgs) {
					if (getShort(b) == s) {
						break;
					}
					sgi++;
				}
				if (sgi < sgCount) {
					// every segment holds 10000 area ids packed as 9-bit values
					int n = sgi * 10000 + m;
					int offset = 2;
					offset = n * 9 / 8;
					// After 68 + sgCount bytes have been read, skipping 60 - sgCount more puts the
					// stream at offset 128, where the packed table starts; this needs sgCount to
					// be at most 60.
					int skip = 60 - sgCount;
					in.skipBytes(skip + offset);
					// Example: sgi=1, m=5 gives n=10005, bit position 90045, byte offset 11255 and
					// bit 5; the bytes at 128+11255 and the next are joined little-endian, shifted
					// right by 5 and masked to 9 bits. A 9-bit field starting at bit 7 at most
					// ends at bit 15, so two bytes always cover it.
					int bit = (n * 9) % 8;
					byte[] b = new byte[2];
					in.read(b, 0, 2);
					int a = getShort(b[1]);
					a = a << 8;
					a = a + getShort(b[0]);
					a = a >> bit;
					a = a & 0x00001ff;
					rst = a;
				}

				in.close();
				tmpin.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		return rst;
	}

	/**
	 * Converts a signed byte to its unsigned value 0..255, e.g. -1 becomes 255.
	 */
	private int getShort(byte b) {
		int i = b;
		if (i < 0) {
			i = i + 256;
		}
		return i;
	}

	/**
	 * Returns "0" plus the code of the first city whose name contains the given text, e.g. code
	 * "10" yields "010", or null if none matches.
	 */
	public String getAreaName(String area) {
		int i;
		for (i = 0; i < iCityList.size(); i++) {
			if (iCityList.get(i).iCName.contains(area)) {
				String s = "0" + iCityList.get(i).iCode;
				return s;
			}
		}
		return null;
	}

	/**
	 * Reverses the byte order of a long, turning the big-endian result of readLong into the file's
	 * little-endian value.
	 */
	public static long getLong(long value) {
		// 由高位到低位
		long byte8 = value & 0xff;
		long byte7 = (value & 0xff00) >>> 8;
		long byte6 = (value & 0xff0000) >>> 16;
		long byte5 = (value & 0xff000000L) >>> 24;
		long byte4 = (value & 0xff00000000L) >>> 32;
		long byte3 = (value & 0xff0000000000L) >>> 40;
		long byte2 = (value & 0xff000000000000L) >>> 48;
		long byte1 = (value & 0xff00000000000000L) >>> 56;
		long realint = (byte2 << 8) + byte1 + (byte3 << 16) + (byte4 << 24)
				+ (byte5 << 32) + (byte6 << 40) + (byte7 << 48)
				+ (byte8 << 56);

		return realint;
	}

	/**
	 * Reverses the byte order of an int, e.g. 0x01020304 becomes 0x04030201; used for every
	 * multi-byte integer read from the file.
	 */
	public static int getInt(int value) {
		// 由高位到低位
		int byte4 = value & 0xff;
		int byte3 = (value & 0xff00) >>> 8;
		int byte2 = (value & 0xff0000) >>> 16;
		int byte1 = (value & 0xff000000) >>> 24;
		int realint = (byte2 << 8) + byte1 + (byte3 << 16) + (byte4 << 24);

		return realint;
	}
}
