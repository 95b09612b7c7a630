// Stand-in for the native engine's Java side: where a data pack's bytes lie, handed to the engine.
package com.azakh.zge;

import java.io.FileDescriptor;

public class AssetsFileDescriptorData
{
	public FileDescriptor FD;
	public long Offset;
	public long Length;
}
