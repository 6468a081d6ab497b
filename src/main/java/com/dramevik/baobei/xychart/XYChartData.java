/*
 * Static lookup tables for a growth chart: x-axis labels, matching day offsets from birth, and
 * four banded series for each of two height tables and two weight tables. getListType bundles the
 * four bands of one measure into a list in type order -2, -1, 1, 2, so list index 0 holds the
 * lowest band. At birth, getChildHigh gives 46.4, 48.0, 51.4 and 53.2 for those four types.
 * Everything is indexed by x position: index 0 is the "出生" label, day 0 and the first value of
 * every series. Every call builds new lists and arrays, so callers may change them without
 * affecting later calls.
 */
package com.dramevik.baobei.xychart;

import java.util.ArrayList;
import java.util.List;

public class XYChartData {
	/**
	 * Labels step by months up to "21月", then by half years from "2岁" to "17岁", then jump straight
	 * to "18岁". getDayToX gives the day offset for each label at the same index.
	 */
	public static List<String> getXTextLabel(){
		List<String> XTextLabel=new ArrayList<String>();
		XTextLabel.add("出生");
		XTextLabel.add("2月");
		XTextLabel.add("4月");
		XTextLabel.add("6月");
		XTextLabel.add("9月");
		XTextLabel.add("12月");
		XTextLabel.add("15月");
		XTextLabel.add("18月");
		XTextLabel.add("21月");
		XTextLabel.add("2岁");
		XTextLabel.add("2.5岁");
		XTextLabel.add("3岁");
		XTextLabel.add("3.5岁");
		XTextLabel.add("4岁");
		XTextLabel.add("4.5岁");
		XTextLabel.add("5岁");
		XTextLabel.add("5.5岁");
		XTextLabel.add("6岁");
		XTextLabel.add("6.5岁");
		XTextLabel.add("7岁");
		XTextLabel.add("7.5岁");
		XTextLabel.add("8岁");
		XTextLabel.add("8.5岁");
		XTextLabel.add("9岁");
		XTextLabel.add("9.5岁");
		XTextLabel.add("10岁");
		XTextLabel.add("10.5岁");
		XTextLabel.add("11岁");
		XTextLabel.add("11.5岁");
		XTextLabel.add("12岁");
		XTextLabel.add("12.5岁");
		XTextLabel.add("13岁");
		XTextLabel.add("13.5岁");
		XTextLabel.add("14岁");
		XTextLabel.add("14.5岁");
		XTextLabel.add("15岁");
		XTextLabel.add("15.5岁");
		XTextLabel.add("16岁");
		XTextLabel.add("16.5岁");
		XTextLabel.add("17岁");
		XTextLabel.add("18岁");
		return XTextLabel;
		}
	/**
	 * The bands rise with type at each index. At index 9 ("2岁") the four types read 80.5, 83.8,
	 * 90.7 and 94.3.
	 */
	public static double[] getChildHigh(int type){
		// Stays null unless type is -2, -1, 1 or 2, so any other code returns null to the caller.
		double[] Data=null;
		if(type==-2){
						Data= new double[]{
				        46.4,53.2,58.8,62.3,66.1,69.7,72.9,75.6,78.1,80.5,84.8,88.2,91.9,95.4,98.7,101.8,104.9,107.6,110.1,112.7,115.4,
				        117.9,120.3,122.3,125.0,127.6,130.3,133.4,136.5,139.5,142.1,144.2,146.0,147.2,148.2,148.8,149.2,149.2,149.3,149.5,149.8};
		}else if(type==-1){
						Data=new double[]{
						48.0,55.3,61.0,64.5,68.5,72.3,75.6,78.5,81.2,83.8,88.4,91.8,95.6,99.2,102.7,106.0,109.2,112.0,114.7,117.6,120.4,
						123.1,125.8,128.3,131.0,133.8,136.8,140.0,143.1,145.9,148.4,150.3,151.8,152.9,153.8,154.3,154.7,154.7,154.7,154.9,155.2};

		}else if(type==1){
						Data=new double[]{
						51.4,59.6,65.4,69.1,73.6,77.7,81.4,84.6,87.7,90.7,95.9,99.4,103.3,107.0,110.9,114.5,118.0,121.2,124.3,127.6,130.8,
						133.9,136.9,139.9,143.1,146.4,149.8,153.3,156.3,158.8,160.8,162.3,163.4,164.3,164.9,165.3,165.6,165.6,165.6,165.7,165.9};
		}else if(type==2){
						Data=new double[]{
						53.2,61.8,67.7,71.5,76.2,80.5,84.3,87.7,91.1,94.3,99.8,103.4,107.2,111.1,115.2,118.9,122.6,126.0,129.2,132.7,136.1,
						139.4,142.6,145.8,149.2,152.8,156.3,160.0,162.9,165.3,167.1,168.3,169.2,169.9,170.4,170.8,171.1,171.0,171.0,171.0,171.3};
		}
		return Data;
	}
	/**
	 * Uses the same type scheme and null result as getChildHigh, with values to two decimals. At
	 * birth the four types run from 2.54 up to 4.10.
	 */
	public static double[] getChildWight(int type){
		double[] Data=null;
		if(type==-2){
						Data=new double[]{
						2.54,4.15,5.48,6.26,7.03,7.61,8.12,8.63,9.15,9.64,10.52,11.36,12.16,12.93,13.71,14.44,15.18,15.87,16.55,17.31,18.1,
						18.88,19.71,20.56,21.49,22.54,23.74,25.23,26.89,28.77,30.64,32.5,34.23,35.8,37.13,38.16,38.94,39.39,39.72,39.88,40.15};
		}else if(type==-1){
						Data=new double[]{
						2.85,4.65,6.11,6.96,7.81,8.45,9.01,9.57,10.15,10.7,11.7,12.65,13.55,14.44,15.33,16.2,17.09,17.94,18.78,19.74,20.74,
						21.75,22.83,23.96,25.21,26.6,28.16,29.99,31.93,34.04,36.04,37.94,39.66,41.18,42.25,43.42,44.15,44.56,44.87,45.01,45.26};

		}else if(type==1){
						Data=new double[]{
						3.63,5.86,7.65,8.68,9.7,10.48,11.18,11.88,12.61,13.31,14.6,15.83,17.01,18.19,19.42,20.66,21.98,23.27,24.61,26.16,
						27.83,29.56,31.45,33.51,35.82,38.41,41.15,44.09,46.87,49.54,51.75,53.55,54.99,56.16,57.06,57.72,58.19,58.45,58.64,
						58.73,58.88};
		}else if(type==2){
						Data=new double[]{
						4.10,6.60,8.59,9.73,10.86,11.73,12.50,13.29,14.12,14.92,16.39,17.81,19.17,20.54,22.00,23.50,25.12,26.74,28.46,30.45,
						32.64,34.94,37.49,40.32,43.54,47.15,50.92,54.78,58.21,61.22,63.44,64.99,66.03,66.77,67.28,67.61,67.82,67.93,68.00,
						68.04,68.10};
		}
		return Data;
	}
	
	/**
	 * Uses the same lookup as getChildHigh over a separate table, and also returns null for other
	 * codes. At index 0 the bands run 46.9, 48.6, 52.2 and 54.0.
	 */
	public static double[] getManChildHigh(int type){
		double[] Data=null;
		if(type==-2){
						Data=new double[]
						{46.9,54.3,60.1,63.7,67.6,71.2,74.0,76.6,79.1,81.6,85.9,89.3,93.0,96.3,99.5,102.8,105.9,108.6,111.1,114.0,116.8,119.3,
						121.6,123.9,126.0,127.9,130.0,132.1,134.5,137.2,140.2,144.0,147.9,151.5,154.5,156.7,158.3,159.1,159.7,160.1,160.5};
		}else if(type==-1){
						Data=new double[]{
						48.6,56.5,62.3,66.0,70.1,73.8,76.9,79.6,82.3,85.1,89.6,93.0,96.7,100.2,103.6,107.0,110.2,113.1,115.8,119.0,121.9,124.6,
						127.1,129.6,131.9,134.0,136.3,138.7,141.4,144.6,147.9,151.8,155.4,158.7,161.3,163.3,164.7,165.4,165.9,166.3,166.6};

		}else if(type==1){
						Data=new double[]{
						52.2,61.0,66.9,70.8,75.2,79.3,82.8,85.8,89.0,92.1,97.1,100.7,104.5,108.2,111.9,115.7,119.2,122.4,125.6,129.1,132.4,
						135.5,138.4,141.2,144.0,146.4,149.1,152.1,155.4,159.4,163.3,167.3,170.5,173.1,175.0,176.3,177.3,177.8,178.2,178.4,178.7};
		}else if(type==2){
						Data=new double[]{
						54.0,63.3,69.3,73.3,77.8,82.1,85.8,89.1,92.4,95.8,101.0,104.6,108.6,112.3,116.2,120.1,123.8,127.2,130.5,134.3,137.8,
						141.1,144.2,147.2,150.1,152.7,155.7,158.9,162.6,166.9,171.1,175.1,178.1,180.2,181.8,182.8,183.6,184.0,184.3,184.5,184.7 
					};
		}
		return Data;
	}

	/**
	 * Weight counterpart of getManChildHigh. Index 0 runs 2.58, 2.93, 3.73 and 4.18, and any type
	 * outside the four codes gives null.
	 */
	public static double[] getManChildWight(int type){
		double[] Data=null;
		if(type==-2){
						Data=new double[]{
						2.58,4.47,5.91,6.70,7.46,8.06,8.57,9.07,9.59,10.09,10.97,11.79,12.57,13.35,14.18,15.06,15.87,16.56,17.27,18.20,19.11,
						19.97,20.79,21.62,22.50,23.40,24.43,25.64,26.96,28.41,30.01,32.04,34.22,36.54,38.71,40.63,42.26,43.51,44.54,45.28,46.27};
		}else if(type==-1){
						Data=new double[]{
						2.93,5.05,6.64,7.51,8.35,9.00,9.57,10.12,10.69,11.24,12.22,13.13,14.00,14.88,15.84,16.87,17.85,18.71,19.62,20.83,22.06,23.23,
						24.37,25.50,26.70,27.93,29.33,30.95,32.73,34.67,36.76,39.22,41.67,44.08,46.20,48.00,49.49,50.62,51.53,52.20,53.08};

		}else if(type==1){
						Data=new double[]{
						3.73,6.38,8.34,9.41,10.42,11.23,11.93,12.61,13.33,14.01,15.24,16.39,17.50,18.67,19.98,21.46,22.94,24.32,25.98,28.05,
						30.33,32.57,34.78,36.92,39.12,41.31,43.69,46.33,49.19,52.31,55.54,59.04,62.16,64.84,66.86,68.35,69.44,70.20,70.79,71.20,71.73};
		}else if(type==2){
						Data=new double[]{
					4.18,7.14,9.32,10.50,11.64,12.54,13.32,14.09,14.90,15.67,17.06,18.37,19.65,21.01,22.57,24.38,26.24,28.03,30.13,33.08,
					36.24,39.41,42.54,45.52,48.51,51.38,54.37,57.58,60.96,64.68,68.51,72.60,76.16,79.07,81.11,82.45,83.32,83.85,84.21,84.45,84.72	
					};
		}
		return Data;
	}
	
	/**
	 * Day offsets from birth for the x positions. The entries line up with getXTextLabel by
	 * index. Index 9 is 730 days for "2岁", and index 13 is 1461 (4 × 365.25) for "4岁". A half
	 * year adds about 182 days, so 730 + 182 = 912 for "2.5岁". Values strictly increase.
	 */
	public static List<Integer> getDayToX(){
		List<Integer> daytox=new ArrayList<Integer>();
		daytox.add(0);
		daytox.add(60);
		daytox.add(120);
		daytox.add(180);
		daytox.add(270);
		daytox.add(365);
		daytox.add(455);
		daytox.add(545);
		daytox.add(635);
		daytox.add(730);
		daytox.add(912);
		daytox.add(1096);
		daytox.add(1277);
		daytox.add(1461);
		daytox.add(1642);
		daytox.add(1826);
		daytox.add(2007);
		daytox.add(2191);
		daytox.add(2372);
		daytox.add(2556);
		daytox.add(2737);
		daytox.add(2921);
		daytox.add(3102);
		daytox.add(3286);
		daytox.add(3467);
		daytox.add(3651);
		daytox.add(3832);
		daytox.add(4016);
		daytox.add(4197);
		daytox.add(4381);
		daytox.add(4562);
		daytox.add(4746);
		daytox.add(4927);
		daytox.add(5111);
		daytox.add(5292);
		daytox.add(5476);
		daytox.add(5657);
		daytox.add(5841);
		daytox.add(6022);
		daytox.add(6206);
		// The last step is a full 365 days (6206 to 6571), matching the one-year jump from the
		// "17岁" label to "18岁". The steps before it are about 182 days.
		daytox.add(6571);
		return daytox;
	}
	/**
	 * Types 1 and 2 select getManChildHigh and getManChildWight, and types 3 and 4 select
	 * getChildHigh and getChildWight. Any other type leaves the list null. Each of the four arrays
	 * comes from a fresh call, so the list shares nothing with other callers.
	 */
	public static List<double[]> getListType(int type){
		List<double[]> list=null;
		if(type==1){
			list=new ArrayList<double[]>();
			list.add(getManChildHigh(-2));
			list.add(getManChildHigh(-1));
			list.add(getManChildHigh(1));
			list.add(getManChildHigh(2));
		}else if(type==2){
			list=new ArrayList<double[]>();
			list.add(getManChildWight(-2));
			list.add(getManChildWight(-1));
			list.add(getManChildWight(1));
			list.add(getManChildWight(2));
		}else if(type==3){
			list=new ArrayList<double[]>();
			list.add(getChildHigh(-2));
			list.add(getChildHigh(-1));
			list.add(getChildHigh(1));
			list.add(getChildHigh(2));
		}else if(type==4){
			list=new ArrayList<double[]>();
			list.add(getChildWight(-2));
			list.add(getChildWight(-1));
			list.add(getChildWight(1));
			list.add(getChildWight(2));
		}
		return list;
	}
}
