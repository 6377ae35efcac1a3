/*
 * Samples system-wide CPU usage on a background thread that starts itself when constructed. About
 * once a second, after a memory-info query and two half-second sleeps, getCpuUsage compares the
 * aggregate /proc/stat line with the last reading held in static fields. It stores the resulting
 * percentage, clamped to 0..100, in GameUtility.cpuUsage. An interrupt during either sleep ends
 * the loop.
 */
package com.tencent.tmgp;

import android.os.Debug;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class GetPssTotalThread extends Thread{

	/**
	 * Busy and idle jiffy totals from the previous /proc/stat read; the next call subtracts them
	 * to get this interval's deltas.
	 */
	private static double s_cpu;
	private static double s_idle;
	private static boolean s_initCpu = true;
	
	GetPssTotalThread(){
		super("GetDeviceInfo");
		start();
	}
	
	public void run(){
		while (true) 
		{
			try {
				Debug.MemoryInfo mem = new Debug.MemoryInfo();
				Debug.getMemoryInfo(mem);
				mem.getTotalPss();
				Thread.sleep(500);
				
				//get cpu usage
				getCpuUsage();
				
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return; 
			}
		}
	}
	
	public static void getCpuUsage(){
	    // The first call only stores a baseline, so no usage is published until the second call.
	    if (s_initCpu) {
	    	s_initCpu = false;
	    	try {
		    	  RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
		    	  // The aggregate line begins with "cpu" and two spaces, so index 1 is empty and
		    	  // 2..8 are user, nice, system, idle, iowait, irq and softirq; all but idle count
		    	  // as busy.
		    	  String[] cpuInfos = reader.readLine().split(" ");
		    	  s_idle = Double.parseDouble(cpuInfos[5]);
		    	  s_cpu = Double.parseDouble(cpuInfos[2])  
		    		      + Double.parseDouble(cpuInfos[3]) + Double.parseDouble(cpuInfos[4])
		    		      + Double.parseDouble(cpuInfos[6]) + Double.parseDouble(cpuInfos[8])
		    		      + Double.parseDouble(cpuInfos[7]);
		    	  reader.close();
		    } 
	    	catch (IOException ex)
		    {
		    	ex.printStackTrace();
		    }
		}
		else
	    {
	      try
	      {
	    	  RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
		      String[] cpuInfos = reader.readLine().split(" ");
		      double idle = Double.parseDouble(cpuInfos[5]);
		      double cpu = Double.parseDouble(cpuInfos[2])  
		        	  + Double.parseDouble(cpuInfos[3]) + Double.parseDouble(cpuInfos[4])
		        	  + Double.parseDouble(cpuInfos[6]) + Double.parseDouble(cpuInfos[8])
		        	  + Double.parseDouble(cpuInfos[7]);
		      double total = cpu + idle;
		      // Skips the update when no jiffies elapsed, which avoids a zero divisor. For
		      // example, a busy delta of 60 over a total delta of 200 gives 6000/200 = 30.00
		      // percent.
		      if (0 != (total - (s_cpu + s_idle)))
		      {
		    	  double dtotal = total - (s_cpu + s_idle);
		    	  double dcpu = cpu - s_cpu;
		    	  GameUtility.cpuUsage = div(dcpu * 100.0, dtotal, 2);
		    	  if(GameUtility.cpuUsage < 0)
		    		  GameUtility.cpuUsage = 0;
		    	  else if(GameUtility.cpuUsage > 100)
		    		  GameUtility.cpuUsage = 100;
		    	  Log.d("CPU", "usage: " + GameUtility.cpuUsage);
		      }
		      s_cpu = cpu;
		      s_idle = idle;
		      reader.close();
	      }
	      catch (IOException ex)
	      {
	    	  ex.printStackTrace();
	      }
	    }
	}

	/**
	 * Converts through Double.toString so BigDecimal divides the printed decimal values; any
	 * exception, such as a zero divisor, yields 0.0.
	 */
	static double div(double dividend, double divisor, int scale)
	{
	  BigDecimal bigDividend = new BigDecimal(Double.toString(dividend));
	  BigDecimal bigDivisor = new BigDecimal(Double.toString(divisor));
	  try
	  {
	    // The result is truncated to scale decimal places.
	    return bigDividend.divide(bigDivisor, scale, RoundingMode.DOWN).doubleValue();
	  }
	  catch (Exception e)
	  {
		  e.printStackTrace();
	  }
	  return 0.0D;
	}

}
