/*
 * Holds the app's fixed storage paths and its built-in disease catalogue. All directory paths sit
 * under one folder on external storage, and each mkdir method creates that folder before its
 * subfolder. getdiseases returns the display names for one department index. getdiseasespath turns
 * a disease name and a number into a relative text file path. The two tables have to be kept in
 * step, with the map keys being the display names without padding spaces or line breaks.
 */
package com.dramevik.baobei.utility;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Data {
	/**
	 * Not final, so any code can reassign this base address at runtime.
	 */
	public static String firstUrl = "http://server.example";
	/**
	 * These values are read once when the class is initialized, so they keep the storage root that
	 * was current at that moment.
	 */
	public static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	public static final String Directory = Environment
			.getExternalStorageDirectory()
			+ "/Android/data/com.dramevik.yuandongbaby";
	public static final String DiaryDirectory = Environment
			.getExternalStorageDirectory()
			+ "/Android/data/com.dramevik.yuandongbaby" + "/diaryimg";
	public static final String MediaDirectory = Environment
			.getExternalStorageDirectory()
			+ "/Android/data/com.dramevik.yuandongbaby" + "/media";
	public static final String PostDirectory = Environment
			.getExternalStorageDirectory()
			+ "/Android/data/com.dramevik.yuandongbaby" + "/post";

	/**
	 * File.mkdir makes only the last path level, so the parent Directory is created first; if
	 * either call fails, nothing reports it and the method just returns.
	 */
	public static void mkdirPost() {
		File file = new File(Directory);
		if (!file.exists()) {
			file.mkdir();
		}
		File file1 = new File(PostDirectory);
		if (!file1.exists()) {
			file1.mkdir();
		}

	}

	/**
	 * Same two-step creation as mkdirPost, here for the diary image folder.
	 */
	public static void mkdirDiay() {
		File file = new File(Directory);
		if (!file.exists()) {
			file.mkdir();
		}
		File file1 = new File(DiaryDirectory);
		if (!file1.exists()) {
			file1.mkdir();
		}

	}

	/**
	 * Same two-step creation as mkdirPost, here for the media folder.
	 */
	public static void mkdirMeida() {
		File file = new File(Directory);
		if (!file.exists()) {
			file.mkdir();
		}
		File file1 = new File(MediaDirectory);
		if (!file1.exists()) {
			file1.mkdir();
		}

	}

	/**
	 * Indexes 0 to 7 each yield a new list; any other index returns null, so callers must check.
	 * Embedded spaces and newlines lay some names out on two lines for display, e.g. index 4 gives
	 * three wrapped names.
	 */
	public static List<String> getdiseases(int keshi) {
		List<String> diseases = null;
		switch (keshi) {
		case 0:
			diseases = new ArrayList<String>();
			diseases.add("感冒");
			diseases.add("咳嗽");
			diseases.add("哮喘");
			diseases.add("肺炎");
			diseases.add("腹泻");
			diseases.add("胃炎");
			diseases.add("厌食");
			diseases.add("便秘");
			diseases.add("  急性\n脑膜炎");
			diseases.add("热惊厥");
			break;
		case 1:
			diseases = new ArrayList<String>();
			diseases.add("小儿疝气");
			diseases.add("鞘膜积液");
			diseases.add("阑尾炎");
			diseases.add("包皮包茎");
			diseases.add("肠套叠");
			diseases.add("小儿隐睾");
			break;
		case 2:
			diseases = new ArrayList<String>();
			diseases.add("消化溃疡");
			diseases.add("  幽门\n螺杆菌");
			diseases.add("腹痛");
			diseases.add("消化不良");
			diseases.add("肠易激");
			diseases.add("食物过敏");
			break;
		case 3:
			diseases = new ArrayList<String>();
			diseases.add("多动症");
			diseases.add("自闭症");
			diseases.add("矮小症");
			diseases.add("性早熟");
			diseases.add("肥胖症");
			diseases.add("高危儿");
			diseases.add("脑瘫康复");
			break;
		case 4:
			diseases = new ArrayList<String>();
			diseases.add("支气管\n  哮喘");
			diseases.add("咳嗽变异\n 性哮喘");
			diseases.add("上气道咳\n嗽综合症");
			break;
		case 5:
			diseases = new ArrayList<String>();
			diseases.add("过敏性\n  哮喘");
			diseases.add("过敏性\n  鼻炎");
			diseases.add("过敏性\n  咳嗽");
			diseases.add("过敏性\n源检查");
			break;
		case 6:
			diseases = new ArrayList<String>();
			diseases.add("过敏性\n  紫癜");
			diseases.add("  肾病\n综合症");
			diseases.add("红斑\n狼疮");
			diseases.add("皮肤炎");
			diseases.add("川崎病");
			diseases.add("急性肾炎");
			diseases.add("尿路感染");
			break;
		case 7:
			diseases = new ArrayList<String>();
			diseases.add("败血症");
			diseases.add("窒息");
			diseases.add("呼吸窘迫");
			diseases.add("颅内出血");
			diseases.add("早产儿");
			diseases.add("黄疸");
			diseases.add("ICU肺炎");
			diseases.add("溶血");

			break;
		}

		return diseases;
	}

	/**
	 * The map is rebuilt on each call. A name is looked up exactly as given, so a wrapped display
	 * name such as "  急性\n脑膜炎" must have its spaces and newline removed first to match "急性脑膜炎".
	 * Example: ("感冒", 2) gives "jibing/xenk/gm/gm2.txt". For an unknown name map.get returns null,
	 * and string concatenation then gives "null2.txt".
	 */
	public static String getdiseasespath(String name, int no) {
		String sen = "";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("感冒", "jibing/xenk/gm/gm");
		map.put("咳嗽", "jibing/xenk/ks/ks");
		map.put("哮喘", "jibing/xenk/xc/xc");
		map.put("肺炎", "jibing/xenk/fy/fy");
		map.put("腹泻", "jibing/xenk/fx/fx");
		map.put("胃炎", "jibing/xenk/wy/wy");
		map.put("厌食", "jibing/xenk/ys/ys");
		map.put("便秘", "jibing/xenk/bm/bm");
		map.put("急性脑膜炎", "jibing/xenk/jxnmy/jxnmy");
		map.put("热惊厥", "jibing/xenk/rjj/rjj");

		map.put("小儿疝气", "jibing/xewk/xexq/xexq");
		map.put("鞘膜积液", "jibing/xewk/xmjy/xmjy");
		map.put("阑尾炎", "jibing/xewk/lwy/lwy");
		map.put("包皮包茎", "jibing/xewk/bpbj/bpbj");
		map.put("肠套叠", "jibing/xewk/ctd/ctd");
		map.put("小儿隐睾", "jibing/xewk/yw/yw");
		map.put("消化溃疡", "jibing/xhk/xhky/xhky");
		map.put("幽门螺杆菌", "jibing/xhk/ymlgj/ymlgj");
		map.put("腹痛", "jibing/xhk/ft/ft");
		map.put("消化不良", "jibing/xhk/xhbl/xhbl");
		map.put("肠易激", "jibing/xhk/cyj/cyj");
		map.put("食物过敏", "jibing/xhk/swgm/swgm");
		map.put("多动症", "jibing/etbj/ddz/ddz");
		map.put("自闭症", "jibing/etbj/zbz/zbz");
		map.put("矮小症", "jibing/etbj/axz/axz");
		map.put("性早熟", "jibing/etbj/xzs/xzs");
		map.put("肥胖症", "jibing/etbj/fpz/fpz");
		map.put("高危儿", "jibing/etbj/gwe/gwe");
		map.put("脑瘫康复", "jibing/etbj/ntkf/ntkf");

		map.put("支气管哮喘", "jibing/xczx/zqgxc/zqgxc");
		map.put("咳嗽变异性哮喘", "jibing/xczx/ksbyxxc/ksbyxxc");
		map.put("上气道咳嗽综合症", "jibing/xczx/sqdkszhz/sqdkszhz");
		map.put("过敏性哮喘", "jibing/xetm/gmxxc/gmxxc");
		map.put("过敏性鼻炎", "jibing/xetm/gmxby/gmxby");
		map.put("过敏性咳嗽", "jibing/xetm/gmxks/gmxks");
		map.put("过敏性源检查", "jibing/xetm/gmxyjc/gmxyjc");
		map.put("过敏性紫癜", "jibing/smy/gmxzd/gmxzd");
		map.put("肾病综合症", "jibing/smy/sbzhz/sbzhz");
		map.put("红斑狼疮", "jibing/smy/hblc/hblc");
		map.put("皮肤炎", "jibing/smy/pjy/pjy");
		map.put("川崎病", "jibing/smy/cqb/cqb");
		map.put("急性肾炎", "jibing/smy/jxsy/jxsy");
		map.put("尿路感染", "jibing/smy/nlgr/nlgr");
		map.put("败血症", "jibing/ICU/bxz/bxz");
		map.put("窒息", "jibing/ICU/zx/zx");
		map.put("呼吸窘迫", "jibing/ICU/hxjp/hxjp");
		map.put("颅内出血", "jibing/ICU/lncx/lncx");
		map.put("早产儿", "jibing/ICU/zce/zce");
		map.put("黄疸", "jibing/ICU/hh/hh");
		map.put("ICU肺炎", "jibing/ICU/fy/fy");
		map.put("溶血", "jibing/ICU/rx/rx");
		sen = map.get(name) + no + ".txt";
		return sen;
	}
}
