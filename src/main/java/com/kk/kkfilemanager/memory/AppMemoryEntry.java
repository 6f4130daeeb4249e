/*
 * Holds one application and its running processes for a memory list. The label and icon load once
 * in the constructor, and the kill methods stop each listed process by name. getMemoryText sums
 * the processes' PSS into a megabyte string and caches it. Entries start selected.
 */
package com.kk.kkfilemanager.memory;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Debug;

import java.text.DecimalFormat;
import java.util.List;

public class AppMemoryEntry {
	private ApplicationInfo appInfo;
	private List<RunningAppProcessInfo> processes;
	private boolean system;
	private boolean selected;
	private ActivityManager am;

	private String label;
	private Drawable icon;
	public String memoryText;
	private long totalPss;

	public AppMemoryEntry(ApplicationInfo appInfo, List<RunningAppProcessInfo> processes, boolean system,
			ActivityManager am, PackageManager pm) {
		this.appInfo = appInfo;
		this.processes = processes;
		this.system = system;
		this.selected = true;
		this.am = am;
		this.label = appInfo.loadLabel(pm).toString();
		this.icon = appInfo.loadIcon(pm);
		// getMemoryText recomputes only while the text is still this marker.
		memoryText = "loading"; //default memory size
	}

	public void killProcesses() {
		for (RunningAppProcessInfo pInfo : processes) {
			am.killBackgroundProcesses(pInfo.processName);
		}
	}

	/**
	 * kill the processes and add it to record list.
	 */
	public void killProcessesWithRecord() {
		for (RunningAppProcessInfo pInfo : processes) {
			KillRecord.add(pInfo.processName);
			am.killBackgroundProcesses(pInfo.processName);
		}
	}

	public String formatTotalMemory() {
		int totalPSS = 0;
		DecimalFormat df1 = new DecimalFormat("0.00");
		for (RunningAppProcessInfo pInfo : processes) {
			int[] pidSingle = new int[] { pInfo.pid };
			// Each query passes a single pid, so the result's only entry is at index 0.
			Debug.MemoryInfo[] memInfo = am.getProcessMemoryInfo(pidSingle);
			totalPSS += memInfo[0].getTotalPss();
			totalPss += memInfo[0].getTotalPss();
		}
		// PSS is in kB; for example 10240 + 5120 kB = 15360 kB, which formats as "15.00MB".
		return df1.format(totalPSS / 1024.00) + "MB";
	}

	public String getMemoryText() {
		// Only the first call runs the per-process queries; later calls return the cached string.
		if (memoryText.equals("loading")) {
			memoryText = formatTotalMemory();
		}
		return memoryText;
	}

	/**
	 * detail memory size information 
	 * @return memory size, in kB
	 */
	public long getTotalPss() {
		// Stays 0 until formatTotalMemory has run, which getMemoryText triggers.
		return totalPss;
	}

	public String getLabel() {
		return label;
	}

	public Drawable getIcon() {
		return icon;
	}

	public boolean isSelected() {
		return this.selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
