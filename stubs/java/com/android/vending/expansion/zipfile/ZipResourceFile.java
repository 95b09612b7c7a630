// Stand-in for the APK expansion zip library: finds stored entries through each zip's central directory.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.List;

public class ZipResourceFile
{
	private static class Entry
	{
		File mFile;
		long mOffset;
		long mLength;
	}

	private final HashMap<String, Entry> mEntries = new HashMap<String, Entry>();

	ZipResourceFile(List<File> zipFiles) throws IOException
	{
		for (File file : zipFiles)
		{
			RandomAccessFile zip = new RandomAccessFile(file, "r");
			try
			{
				// The end record: 22 bytes and a comment of up to 65535, at the end of the file.
				int tailLength = (int)Math.min(zip.length(), 22 + 65535);
				ByteBuffer tail = read(zip, zip.length() - tailLength, tailLength);
				int end = tailLength - 22;
				while (end >= 0 && tail.getInt(end) != 0x06054b50)
					end--;
				if (end < 0)
					throw new IOException("not a zip file: " + file);
				int count = tail.getShort(end + 10) & 0xffff;
				ByteBuffer directory = read(zip, tail.getInt(end + 16) & 0xffffffffL, tail.getInt(end + 12));
				for (int i = 0, p = 0; i < count; i++)
				{
					int nameLength = directory.getShort(p + 28) & 0xffff;
					String name = new String(directory.array(), p + 46, nameLength, "UTF-8");
					// The library keeps compressed entries and refuses them only on lookup. This
					// stub drops them here instead, so a compressed entry in a later zip hides a
					// stored one of the same name; lookups of it give null either way.
					if (directory.getShort(p + 10) == 0)
					{
						Entry entry = new Entry();
						long header = directory.getInt(p + 42) & 0xffffffffL;
						ByteBuffer local = read(zip, header, 30);
						entry.mFile = file;
						entry.mOffset = header + 30 + (local.getShort(26) & 0xffff) + (local.getShort(28) & 0xffff);
						entry.mLength = directory.getInt(p + 24) & 0xffffffffL;
						mEntries.put(name, entry);
					}
					else
						mEntries.remove(name);
					p += 46 + nameLength + (directory.getShort(p + 30) & 0xffff) + (directory.getShort(p + 32) & 0xffff);
				}
			}
			finally
			{
				zip.close();
			}
		}
	}

	private static ByteBuffer read(RandomAccessFile zip, long offset, int length) throws IOException
	{
		byte[] bytes = new byte[length];
		zip.seek(offset);
		zip.readFully(bytes);
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	public AssetFileDescriptor getAssetFileDescriptor(String assetPath) throws IOException
	{
		Entry entry = mEntries.get(assetPath);
		if (entry == null)
			return null;
		return new AssetFileDescriptor(ParcelFileDescriptor.open(entry.mFile, ParcelFileDescriptor.MODE_READ_ONLY), entry.mOffset, entry.mLength);
	}
}
