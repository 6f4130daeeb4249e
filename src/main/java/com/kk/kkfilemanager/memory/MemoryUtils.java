/*
 * Static helpers for freeing and measuring device memory. killBackgroundApps asks the system to
 * stop background processes of other apps and uses isKillable to spare non-updated system apps.
 * getAvailableMemory reports free RAM in bytes from the ActivityManager, and getTotalMemory
 * reports total RAM in bytes from /proc/meminfo.
 */
package com.kk.kkfilemanager.memory;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class MemoryUtils {
	/**
	 * kill all background apps
	 * @param context
	 */
	public static void killBackgroundApps(Context context) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			PackageManager pm = context.getPackageManager();
			List<RunningAppProcessInfo> list = ProcessListProvider.getRunningProcesses(context);
			if (list == null || list.size() == 0)
				return;

			for (RunningAppProcessInfo info : list) {
				// Processes whose name starts with this app's package name are skipped, so the app
				// does not stop itself or its own sub-processes.
				if (info == null || info.processName.startsWith(context.getPackageName()))
					continue;

				if (info.pkgList == null)
					continue;

				// A process with an empty package list is killed by its process name instead.
				if (info.pkgList.length == 0) {
					am.killBackgroundProcesses(info.processName);
					continue;
				}
				for (String pkg : info.pkgList) {
					// One hard-coded package is always left running.
					if (pkg == null || TextUtils.equals("com.sand.airdroid", pkg))
						continue;
					// killable starts true, so a package whose info cannot be looked up is still
					// killed.
					boolean killable = true;
					try {
						killable = isKillable(pm.getApplicationInfo(pkg, 0));
					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}
					if (killable) {
						am.killBackgroundProcesses(pkg);
					}
				}
			}
			// From API 23 the running-service list is also walked, asking for at most 64 entries.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				List<RunningServiceInfo> services = am.getRunningServices(64);
				if (services != null) {
					for (RunningServiceInfo service : services) {
						if (service.service == null) {
							continue;
						}
						String pkg = service.service.getPackageName();
						if (pkg.startsWith(context.getPackageName()) || TextUtils.equals("com.sand.airdroid", pkg))
							continue;
						// Unlike the process loop, a failed lookup here leaves kill false, so that
						// package is spared.
						boolean kill = false;
						try {
							kill = isKillable(pm.getApplicationInfo(service.service.getPackageName(), 0));
						} catch (NameNotFoundException e) {
							e.printStackTrace();
						}
						if (kill) {
							am.killBackgroundProcesses(pkg);
						}

					}
				}

			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * updated system apps and non-system apps may be killed
	 */
	public static boolean isKillable(ApplicationInfo applicationInfo) {
			// Checked first so that an updated system app is killable whatever its FLAG_SYSTEM
			// bit; any other app is killable only when FLAG_SYSTEM is clear.
			if((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0){
				return true;
			}else if((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0){
				return true;
			}
		return false;
	}
	
	/**
	 * get the available memory size on the system, in bytes.
	 * @param context context
	 * @return memory size
	 */
	public static long getAvailableMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memoryInfo);
		return memoryInfo.availMem;
	}
	/**
	 * get total memory of the device
	 * @return the total memory, in bytes
	 */
	public static long getTotalMemory() {
		long totalMem = 0;
		try {
			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader reader = new BufferedReader(fileReader,
					8192);
			String line = reader.readLine();
			// The first line has the form "MemTotal: <n> kB", so splitting on whitespace puts the
			// kB count at index 1.
			String[] spl = line.split("\\s+");
			
			int L = spl.length;
	         for(int i=0;i<L;i++)
	        {
	        	Log.i(line, spl[i] + "\t");
	        }
			// Converts kB to bytes; for example 3915000 kB × 1024 = 4008960000 bytes. The long
			// cast keeps the product from overflowing int.
			totalMem = Integer.parseInt(spl[1]) * ((long)1024);
			reader.close();
		} catch (IOException e) {
		}
		
		// Stays 0 if the file could not be read.
		return totalMem;
	}
	

}
