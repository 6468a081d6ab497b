/*
 * A fixed value for one row of the downloaded-song table. Only the local file path can be read
 * back, and that path is the kind PlayerService.playUrl takes for a downloaded song.
 */
package com.dramevik.baobei.dao;

/**
 * One downloaded song as mediaBean stores it. The constructor takes path before time, unlike the
 * table's column order: (id, name, path, time, img).
 */
public class MediaDBDao {
	private int    id;
	private String name;
	private String path;
	private String time;
	private String img;
	public MediaDBDao(int id, String name, String path, String time, String img) {
		super();
		this.id = id;
		this.name = name;
		this.path = path;
		this.time = time;
		this.img = img;
	}
	public String getPath() {
		return path;
	}
}
