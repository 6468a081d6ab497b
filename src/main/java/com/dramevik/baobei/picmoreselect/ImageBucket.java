/*
 * Holds one folder of media-library photos: its name, photo count and photo list.
 */
package com.dramevik.baobei.picmoreselect;

import java.util.List;

/**
 * 媒体库照片的文件夹及列表和ID封装类
 * 
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
