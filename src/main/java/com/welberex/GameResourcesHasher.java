package com.welberex;

public class GameResourcesHasher
{
	/** True when the asset list names a data pack. */
	public static boolean IsRawDataIncludedInProject(String[] list)
	{
		if (list != null)
		{
			for (String name : list)
			{
				if (name.endsWith(".afgpack"))
					return true;
			}
		}
		return false;
	}
}
