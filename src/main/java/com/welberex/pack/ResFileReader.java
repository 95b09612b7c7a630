/*
 * Streams a zip archive once, from start to end. ExtructResource skips forward to the entry named
 * by id and copies it to a file. The stream cannot rewind, so a later call searches only past the
 * entries already read. Close ends the stream.
 */
package com.welberex.pack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads an .afgpack: a zip archive whose entries are named by resource id.
 */
public class ResFileReader
{
	private ZipInputStream mZipStream;

	public ResFileReader(InputStream stream)
	{
		mZipStream = new ZipInputStream(stream);
	}

	public void ExtructResource(String id, File out)
	{
		try
		{
			ZipEntry entry;
			while ((entry = mZipStream.getNextEntry()) != null)
			{
				if (entry.getName().equals(id))
				{
					FileOutputStream output = new FileOutputStream(out);
					byte[] buffer = new byte[8192];
					int count;
					// ZipInputStream.read stops at the end of the current entry, so only this
					// entry is copied.
					while ((count = mZipStream.read(buffer)) > 0)
						output.write(buffer, 0, count);
					output.close();
					return;
				}
			}
		}
		catch (IOException e)
		{
			// Errors are only logged. An id that is not in the archive also returns quietly, with
			// no file written.
			e.printStackTrace();
		}
	}

	public void Close()
	{
		try
		{
			mZipStream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
