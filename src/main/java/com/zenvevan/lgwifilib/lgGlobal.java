/*
 * Static helpers: one classifies a device as a tablet from its screen-size configuration, and the
 * other reports whether a path exists, treating any exception as absent.
 */
package com.zenvevan.lgwifilib;

import android.content.Context;
import android.content.res.Configuration;

import java.io.File;

public class lgGlobal
{
	// 判断是否是pad
	public static boolean isPad(Context context)
	{
		// The size buckets are ordered, so both large and xlarge screens count as a pad.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	// 判断文件是否存在
	public static boolean fileIsExists(String strFile)
	{
		try
		{
			File f =new  File(strFile);
			if(!f.exists())
			{
				return false;
			}
			
		}
		catch (Exception e)
		{
			return false;
		}
		
		return true;
	}

}
